/*
 * Tests FreeWifiFragmentV4 as the WiFi tab of MainActivity, started from the launcher intent, and
 * FreeWifiFragment3 hosted in a bare Host activity. Connectivity is faked with FreeWifiTest's
 * helpers; idle and text are static imports, and connect and gps are called on throwaway instances
 * because they are instance methods acting on the shared application shadows. Every started
 * controller goes into the static hosts list, and tearDown destroys and clears it. tearDown also
 * resets featureEnabled on the AdManager singleton. started() here tolerates implicit intents and
 * an empty queue, unlike FreeWifiTest's version.
 */
package vip.qufenqian.crayfish.wifi.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static vip.qufenqian.crayfish.wifi.ui.FreeWifiTest.idle;
import static vip.qufenqian.crayfish.wifi.ui.FreeWifiTest.text;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import ad.sdk.core.base.manager.AdManager;
import vip.qufenqian.cleaner.boost.ScanRamActivity;
import vip.qufenqian.cleaner.junk.JunkActivity;
import common.app.core.event.TabJumpEvent;
import vip.qufenqian.crayfish.constant.BottomTabEnum;
import vip.qufenqian.crayfish.function.main.MainActivity;
import vip.qufenqian.crayfish.function.phone.PhoneLostProtectionActivity;
import vip.qufenqian.crayfish.function.usercenter.NetflowSettingActivity;
import vip.qufenqian.crayfish.wifi.ui.optimize.WiFiOptimizeActivity;
import vip.qufenqian.crayfish.wifi.ui.risk.WifiRiskActivity;
import vip.qufenqian.netflowlibrary.R;

/** Free WiFi V4 as the WiFi tab of MainActivity, 3 in a plain host activity; connectivity through shadows and the system's broadcast. */
@RunWith(RobolectricTestRunner.class)
public class FreeWifiV4Test {
    /**
     * Array form, as onRequestPermissionsResult takes it.
     */
    static final String[] FINE = {FreeWifiTest.FINE};
    /**
     * Static so the static helpers can register controllers; tearDown clears it after each test.
     */
    static final List<ActivityController<?>> hosts = new ArrayList<>();

    public static class Host extends AppCompatActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            // The theme must be set before super.onCreate for AppCompat to build its window with
            // it.
            setTheme(vip.qufenqian.healthstepbao.R.style.AppTheme);
            super.onCreate(savedInstanceState);
            FrameLayout root = new FrameLayout(this);
            // A fragment container needs an id; generateViewId supplies a unique one.
            root.setId(View.generateViewId());
            setContentView(root);
        }
    }

    @After
    public void tearDown() {
        for (ActivityController<?> c : hosts) {
            c.pause().stop().destroy();
        }
        hosts.clear();
        AdManager.getInstance().featureEnabled = true;
    }

    static Activity host(Fragment fragment) {
        ActivityController<Host> c = Robolectric.buildActivity(Host.class).setup();
        hosts.add(c);
        Host a = c.get();
        a.getSupportFragmentManager().beginTransaction()
                .add(((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0).getId(), fragment).commitNow();
        idle();
        return a;
    }

    /** The app started from the launcher, on its WiFi tab (the splash it starts is dropped). */
    static MainActivity v4Tab() {
        Application app = RuntimeEnvironment.getApplication();
        // The launch intent makes MainActivity start as it does from the launcher.
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
        hosts.add(c);
        // The tab-jump event switches MainActivity to the WiFi tab.
        EventBus.getDefault().post(new TabJumpEvent(BottomTabEnum.native_free_wifi));
        // Drops activities started during launch, such as the splash, so started() sees only what
        // the test triggers.
        shadowOf(c.get()).clearNextStartedActivities();
        idle();
        return c.get();
    }

    static FreeWifiFragmentV4 v4(Activity a) {
        // The tab fragment is found by a tag equal to the enum constant's name.
        return (FreeWifiFragmentV4) ((MainActivity) a).getSupportFragmentManager().findFragmentByTag(BottomTabEnum.native_free_wifi.name());
    }

    /** Wi-Fi with that SSID, or no network for null, through FreeWifiTest's helpers. */
    static void wifi(String ssid) {
        // connect is an instance method; a new FreeWifiTest looks up the same application's
        // services, so the fake state and broadcast reach the open tab.
        new FreeWifiTest().connect(ssid);
    }

    static int color(Drawable d) {
        // Header backgrounds, the state icon and tile icons are GradientDrawables; their solid
        // colour identifies each state.
        return ((GradientDrawable) d).getColor().getDefaultColor();
    }

    static int icon(Activity a) {
        return color(((ImageView) a.findViewById(R.id.wifiStateIv)).getDrawable());
    }

    static String started(Activity a) {
        Intent next = shadowOf(a).getNextStartedActivity();
        // Gives the component class name, or the action for an implicit intent such as Wi-Fi
        // settings, or null when nothing was started.
        return next == null ? null : next.getComponent() == null ? next.getAction() : next.getComponent().getClassName();
    }

    static List<String> tiles(Activity a) {
        ViewGroup tools = a.findViewById(R.id.netflowToolPnl);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < tools.getChildCount(); i++) {
            names.add(((TextView) tools.getChildAt(i)).getText().toString());
        }
        return names;
    }

    static void menu(Activity a, int id) {
        ((Toolbar) a.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(id, 0);
    }

    @Test
    public void tabsSwitchTheListsAndStyles() {
        Activity a = v4Tab();
        TextView real = a.findViewById(R.id.real_wifi_tab_tv);
        TextView fake = a.findViewById(R.id.fake_wifi_tab_tv);
        View realList = a.findViewById(R.id.wifiRecyclerView);
        View fakeList = a.findViewById(R.id.fakeWifiRecyclerView);
        int selected = a.getColor(R.color.free_wifi_v4_tab_name_selected);
        int unselected = a.getColor(R.color.free_wifi_v4_tab_name_unselected);

        // Selecting the fake tab shows only its list and swaps the two text colours.
        fake.performClick();
        assertEquals(Arrays.asList(View.GONE, View.VISIBLE, selected, unselected), Arrays.asList(realList.getVisibility(),
                fakeList.getVisibility(), fake.getCurrentTextColor(), real.getCurrentTextColor()));

        // Tapping the tab that is already selected must not restyle it, so the hand-set black
        // survives.
        fake.setTextColor(0xFF000000);
        fake.performClick();
        assertEquals(0xFF000000, fake.getCurrentTextColor());

        real.performClick();
        assertEquals(Arrays.asList(View.VISIBLE, View.GONE, selected, unselected), Arrays.asList(realList.getVisibility(),
                fakeList.getVisibility(), real.getCurrentTextColor(), fake.getCurrentTextColor()));
    }

    @Test
    public void menuOpensItsScreensAndDropsASecondTapWithin800ms() {
        Activity a = v4Tab();
        // The second menu tap follows the first within 800 ms, so it is dropped and nothing
        // starts.
        menu(a, R.id.warn_menu);
        assertEquals(PhoneLostProtectionActivity.class.getName(), started(a));
        menu(a, R.id.setting_menu);
        assertNull(started(a));

        FreeWifiFragmentV4 f = v4(a);
        // Moving the last click time 800 ms into the past puts the next tap outside the window, so
        // it opens settings.
        f.lastClickTime -= 800;
        menu(a, R.id.setting_menu);
        assertEquals(NetflowSettingActivity.class.getName(), started(a));
    }

    @Test
    public void speedAndRiskTilesOnlyWhenTheFeatureIsOn() {
        AdManager.getInstance().featureEnabled = false;
        // With the feature off, the speed and risk tiles are missing and only two tiles remain.
        assertEquals(Arrays.asList("手机优化", "清理垃圾"), tiles(v4Tab()));

        AdManager.getInstance().featureEnabled = true;
        Activity a = v4Tab();
        assertEquals(Arrays.asList("网络测速", "安全检测", "手机优化", "清理垃圾"), tiles(a));
        ViewGroup tools = a.findViewById(R.id.netflowToolPnl);
        Set<Integer> icons = new HashSet<>();
        for (int i = 0; i < 4; i++) {
            icons.add(color(((TextView) tools.getChildAt(i)).getCompoundDrawables()[1]));
        }
        assertEquals(4, icons.size()); // each tile its own placeholder
        List<String> opened = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            tools.getChildAt(i).performClick();
            opened.add(started(a));
        }
        // The web screen is named by string; the other three are checked against their classes.
        assertEquals(Arrays.asList("vip.qqf.component.web.QfqCommonWebActivity", WifiRiskActivity.class.getName(),
                ScanRamActivity.class.getName(), JunkActivity.class.getName()), opened);
    }

    @Test
    public void headerFollowsTheConnection() {
        Activity a = v4Tab();
        wifi("home");
        // Once connected, the header and state icon take the connected colours.
        assertEquals(0xFF90CAF9, color(a.findViewById(R.id.toolbarRoot).getBackground()));
        assertEquals(0xFF43A047, icon(a));
        assertEquals("WiFi已连接", text(a, R.id.statusTv));
        assertEquals("正在使用免费流量", text(a, R.id.descTv));
        // Delay and optimize figures are random; after stripping the unit they must fall within 25
        // to 85 ms and 12 to 38 percent.
        int delay = Integer.parseInt(text(a, R.id.speedDelayTv).replace("ms", ""));
        int optimize = Integer.parseInt(text(a, R.id.speedDelayOptimizeTv).replace("%", ""));
        assertTrue(delay + "ms", delay >= 25 && delay <= 85);
        assertTrue(optimize + "%", optimize >= 12 && optimize <= 38);
        assertEquals(View.GONE, a.findViewById(R.id.connectTv).getVisibility());
        a.findViewById(R.id.enhancedSignalTv).performClick();
        assertEquals(WiFiOptimizeActivity.class.getName(), started(a));

        // null removes the network: grey header and icon, unconnected texts and "--" in place of
        // both figures.
        wifi(null);
        assertEquals(0xFFE0E0E0, color(a.findViewById(R.id.toolbarRoot).getBackground()));
        assertEquals(0xFF9E9E9E, icon(a));
        assertEquals(Arrays.asList("WiFi未连接", "连接WiFi获取免费流量", "--", "--"), Arrays.asList(text(a, R.id.statusTv),
                text(a, R.id.descTv), text(a, R.id.speedDelayTv), text(a, R.id.speedDelayOptimizeTv)));
        assertEquals(View.GONE, a.findViewById(R.id.enhancedSignalTv).getVisibility());
        a.findViewById(R.id.connectTv).performClick();
        assertEquals(Settings.ACTION_WIFI_SETTINGS, started(a));
    }

    @Test
    public void appAsksForLocationAndTheAnswerReachesTheTab() {
        MainActivity a = v4Tab();
        // MainActivity makes the request, with code 123; the answer must reach the tab, which
        // shows the toast.
        assertEquals(Arrays.asList(123, FINE[0]), Arrays.asList(shadowOf(a).getLastRequestedPermission().requestCode,
                shadowOf(a).getLastRequestedPermission().requestedPermissions[0]));
        int toasts = ShadowToast.shownToastCount();
        a.onRequestPermissionsResult(123, FINE, new int[]{PackageManager.PERMISSION_DENIED});
        idle();
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        assertEquals("请打开位置授权权限", ShadowToast.getTextOfLatestToast());

        new FreeWifiTest().gps(false);
        // Code 7 is ignored even when granted, so the count stays at one new toast.
        a.onRequestPermissionsResult(7, FINE, new int[]{PackageManager.PERMISSION_GRANTED});
        idle();
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        a.onRequestPermissionsResult(123, FINE, new int[]{PackageManager.PERMISSION_GRANTED});
        idle();
        assertEquals("请打开GPS", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void freeWifi3HasWarnMenuTilesAndHeader() {
        // Fragment 3 runs in the plain Host activity with three tiles and a single warn menu item.
        Activity a = host(FreeWifiFragment3.newInstance());
        assertEquals(Arrays.asList("网络测速", "手机优化", "清理垃圾"), tiles(a));
        menu(a, R.id.warn);
        assertEquals(PhoneLostProtectionActivity.class.getName(), started(a));
        // A repeat tap right after the first is dropped, as on the V4 tab.
        menu(a, R.id.warn);
        assertNull(started(a));

        wifi("home");
        TextView status = a.findViewById(R.id.statusTv);
        assertEquals("WiFi已连接", status.getText().toString());
        // Status text colour follows the connection as well as the wording.
        assertEquals(a.getColor(R.color.wifi_v3_4_status_connected), status.getCurrentTextColor());
        wifi(null);
        assertEquals("WiFi未连接", status.getText().toString());
        assertEquals(a.getColor(R.color.wifi_v3_4_status_unconnected), status.getCurrentTextColor());
        assertEquals("--", text(a, R.id.speedDelayOptimizeTv));
    }
}
