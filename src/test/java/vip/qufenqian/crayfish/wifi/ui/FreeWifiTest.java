/*
 * Robolectric tests for FreeWifiActivity and FreeWifiActivity2. Location, Wi-Fi, scan results and
 * the active network are faked through shadows, and then the system broadcast each screen listens
 * for is sent. open() records every controller so tearDown can destroy it, and open() idles the
 * main looper so posted work runs. The rows, text and started helpers read the screen back as
 * plain strings and class names. setUp starts each test with GPS on and Wi-Fi enabled. tearDown
 * restores freeTrafficEnabled because the AdManager singleton outlives a test.
 */
package vip.qufenqian.crayfish.wifi.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ad.sdk.core.base.manager.AdManager;
import common.app.core.event.TabJumpEvent;
import vip.qqf.component.ad.QfqAdLoaderUtil;
import vip.qufenqian.crayfish.constant.BottomTabEnum;
import vip.qufenqian.cleaner.boost.ScanRamActivity;
import vip.qufenqian.cleaner.junk.JunkActivity;
import vip.qufenqian.crayfish.wifi.ui.optimize.WiFiOptimizeActivity;
import vip.qufenqian.netflowlibrary.R;

/** Free WiFi 1 and 2 as started, with permissions, Wi-Fi and connectivity driven through shadows. */
@RunWith(RobolectricTestRunner.class)
public class FreeWifiTest {
    static final String FINE = Manifest.permission.ACCESS_FINE_LOCATION;
    final Application app = RuntimeEnvironment.getApplication();
    final WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
    /**
     * Controllers opened during one test, paused, stopped and destroyed in tearDown so no screen
     * keeps receiving broadcasts in the next test.
     */
    final List<ActivityController<?>> screens = new ArrayList<>();

    @Before
    public void setUp() {
        gps(true);
        wifi.setWifiEnabled(true);
    }

    @After
    public void tearDown() {
        for (ActivityController<?> c : screens) {
            c.pause().stop().destroy();
        }
        // A test that turns free traffic off would otherwise leak that setting into later tests
        // through the shared singleton.
        AdManager.getInstance().freeTrafficEnabled = true;
    }

    static void idle() {
        // Runs only the main-looper tasks due within the next 100 ms; work posted with a longer
        // delay stays pending.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    <T extends Activity> T open(Class<T> screen) {
        // setup() drives the activity through create, start and resume before the test touches it.
        ActivityController<T> c = Robolectric.buildActivity(screen).setup();
        screens.add(c);
        idle();
        return c.get();
    }

    void gps(boolean on) {
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, on);
    }

    /** ssid null: no network; "": a mobile network; else Wi-Fi with that name. Then the system's broadcast. */
    void connect(String ssid) {
        // null clears the active network, an empty string gives a connected mobile network, and
        // any other value gives connected Wi-Fi.
        NetworkInfo info = ssid == null ? null : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ssid.isEmpty() ? ConnectivityManager.TYPE_MOBILE : ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
        WifiInfo wifiInfo = ShadowWifiInfo.newInstance();
        // Without a Wi-Fi name the connection info reports "<unknown ssid>", the placeholder
        // Android uses for an unknown SSID.
        shadowOf(wifiInfo).setSSID(ssid == null || ssid.isEmpty() ? "<unknown ssid>" : ssid);
        shadowOf(wifi).setConnectionInfo(wifiInfo);
        // Screens only react once the connectivity broadcast arrives and the looper has idled.
        broadcast(ConnectivityManager.CONNECTIVITY_ACTION);
    }

    void broadcast(String action) {
        app.sendBroadcast(new Intent(action));
        idle();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The rows on screen: each network's name (+"*" when marked connected) or the message. */
    static List<String> rows(Activity a, int listId) {
        RecyclerView list = a.findViewById(listId);
        List<String> rows = new ArrayList<>();
        // Only attached children are read, so the result lists just the rows laid out on screen.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView name = row.findViewById(R.id.nameTv);
            // Message rows have no nameTv and are themselves a TextView; network rows get "*" when
            // their status view is visible.
            rows.add(name == null ? ((TextView) row).getText().toString()
                    : name.getText() + (row.findViewById(R.id.statusTv).getVisibility() == View.VISIBLE ? "*" : ""));
        }
        return rows;
    }

    static ScanResult scan(String ssid) {
        ScanResult result = new ScanResult();
        result.SSID = ssid;
        return result;
    }

    static String started(Activity a) {
        // Pops the next started intent, so each call returns the following one; it expects that an
        // activity was started.
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    static void back(Activity a) {
        Toolbar toolbar = a.findViewById(R.id.toolbar);
        // The toolbar's navigation button is its ImageButton child; clicking it must finish the
        // activity.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof android.widget.ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        assertTrue(a.isFinishing());
    }

    @Test
    public void asksForLocationAndHandsTheAnswerOn() {
        FreeWifiActivity a = open(FreeWifiActivity.class);
        // Without the permission the screen requests it with code 123 on open, and the list shows
        // only the no-permission message.
        assertEquals(123, shadowOf(a).getLastRequestedPermission().requestCode);
        assertEquals(Arrays.asList("没有权限"), rows(a, R.id.wifiRecyclerView));

        a.onRequestPermissionsResult(123, new String[]{FINE}, new int[]{PackageManager.PERMISSION_DENIED});
        idle();
        assertEquals("请打开位置授权权限", ShadowToast.getTextOfLatestToast());

        int toasts = ShadowToast.shownToastCount();
        // A result with any other request code is ignored, so the toast count must not change.
        a.onRequestPermissionsResult(7, new String[]{FINE}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(toasts, ShadowToast.shownToastCount());

        // Permission granted but GPS off: the answer yields the GPS toast and the list asks for
        // location to be turned on.
        shadowOf(app).grantPermissions(FINE);
        gps(false);
        a.onRequestPermissionsResult(123, new String[]{FINE}, new int[]{PackageManager.PERMISSION_GRANTED});
        idle();
        assertEquals("请打开GPS", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("请打开定位"), rows(a, R.id.wifiRecyclerView));
    }

    @Test
    public void statusPanelFollowsTheConnection() {
        shadowOf(app).grantPermissions(FINE);
        // The connection is set before opening, so the screen reads it at start; the granted
        // permission means no request is made.
        connect("home");
        FreeWifiActivity a = open(FreeWifiActivity.class);
        assertNull(shadowOf(a).getLastRequestedPermission());
        assertEquals("home", text(a, R.id.statusTv));
        assertEquals("WiFi连接成功，安全保护中", text(a, R.id.descTv));
        assertEquals(View.VISIBLE, a.findViewById(R.id.enhancedSignalTv).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.connectTv).getVisibility());

        // A mobile network counts as not connected: the unconnected texts appear and the connect
        // button replaces the signal button.
        connect("");
        assertEquals("WiFi未连接", text(a, R.id.statusTv));
        assertEquals("连接WiFi获得更多服务", text(a, R.id.descTv));
        assertEquals(View.GONE, a.findViewById(R.id.enhancedSignalTv).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.connectTv).getVisibility());

        // Wi-Fi is up but its name is the unknown placeholder, so the status text is hidden.
        connect("<unknown ssid>");
        assertEquals(View.GONE, a.findViewById(R.id.statusTv).getVisibility());
        back(a);
    }

    @Test
    public void tilesAndButtonsOpenTheirTools() {
        // With free traffic off, the fourth tile is left out and the panel has three children.
        AdManager.getInstance().freeTrafficEnabled = false;
        assertEquals(3, ((LinearLayout) open(FreeWifiActivity.class).findViewById(R.id.netflowToolPnl)).getChildCount());

        AdManager.getInstance().freeTrafficEnabled = true;
        FreeWifiActivity a = open(FreeWifiActivity.class);
        ViewGroup tools = a.findViewById(R.id.netflowToolPnl);
        String[] tiles = {"网络测速", "手机优化", "清理垃圾", "免费流量"};
        for (int i = 0; i < 4; i++) {
            assertEquals(tiles[i], ((TextView) tools.getChildAt(i)).getText().toString());
        }
        tools.getChildAt(0).performClick();
        assertTrue(started(a).endsWith("QfqCommonWebActivity"));
        tools.getChildAt(1).performClick();
        assertEquals(ScanRamActivity.class.getName(), started(a));
        tools.getChildAt(2).performClick();
        assertEquals(JunkActivity.class.getName(), started(a));
        // Tabs records the tab-jump event that the fourth tile posts; EventBus delivers it during
        // the click, and unregistering right after keeps later posts out.
        Tabs tabs = new Tabs();
        EventBus.getDefault().register(tabs);
        tools.getChildAt(3).performClick();
        EventBus.getDefault().unregister(tabs);
        assertEquals(Arrays.asList(BottomTabEnum.qfq_web_netflow), tabs.got);
        assertTrue(QfqAdLoaderUtil.shown.contains("freenet_interaction"));
        buttonsOpenSettingsAndOptimize(a);
    }

    /**
     * Public and static so EventBus can reach its subscriber method and so JUnit doesn't treat it
     * as test state.
     */
    public static class Tabs {
        public final List<BottomTabEnum> got = new ArrayList<>();

        @Subscribe
        public void on(TabJumpEvent event) {
            got.add(event.tab);
        }
    }

    /**
     * Shared by both screens: the connect button opens system Wi-Fi settings and the signal button
     * opens the optimize screen.
     */
    void buttonsOpenSettingsAndOptimize(Activity a) {
        a.findViewById(R.id.connectTv).performClick();
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(a).getNextStartedActivity().getAction());
        a.findViewById(R.id.enhancedSignalTv).performClick();
        assertEquals(WiFiOptimizeActivity.class.getName(), started(a));
    }

    @Test
    public void freeWifi2ShowsThePanelWithoutTiles() {
        shadowOf(app).grantPermissions(FINE);
        connect("office");
        FreeWifiActivity2 a = open(FreeWifiActivity2.class);
        assertEquals("office", text(a, R.id.statusTv));
        assertEquals("WiFi连接成功，安全保护中", text(a, R.id.descTv));
        // The second screen's layout has no tool panel at all.
        assertNull(a.findViewById(R.id.netflowToolPnl));
        buttonsOpenSettingsAndOptimize(a);

        a.onRequestPermissionsResult(123, new String[]{FINE}, new int[]{PackageManager.PERMISSION_DENIED});
        idle();
        assertEquals("请打开位置授权权限", ShadowToast.getTextOfLatestToast());
        back(a);
    }

    @Test
    public void wifiListsShowTheScanAndFollowChanges() {
        shadowOf(app).grantPermissions(FINE);
        // Duplicate and empty SSIDs are dropped: a, a, "", b becomes a, b, and b is marked because
        // it is the connected network.
        shadowOf(wifi).setScanResults(Arrays.asList(scan("a"), scan("a"), scan(""), scan("b")));
        connect("b");
        FreeWifiActivity a = open(FreeWifiActivity.class);
        assertEquals(Arrays.asList("a", "b*"), rows(a, R.id.wifiRecyclerView));
        assertEquals(Arrays.asList("a", "b*"), rows(a, R.id.fakeWifiRecyclerView));

        // Turning Wi-Fi off and sending the state broadcast replaces the list with the
        // turn-on-Wi-Fi message.
        wifi.setWifiEnabled(false);
        broadcast(WifiManager.WIFI_STATE_CHANGED_ACTION);
        assertEquals(Arrays.asList("请打开WiFi"), rows(a, R.id.wifiRecyclerView));

        wifi.setWifiEnabled(true);
        // An empty scan with Wi-Fi on yields the no-Wi-Fi-available message row.
        shadowOf(wifi).setScanResults(new ArrayList<>());
        broadcast(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        assertEquals(Arrays.asList("暂无可用WiFi"), rows(a, R.id.fakeWifiRecyclerView));

        // The second screen is opened while the first is still alive; the providers broadcast with
        // GPS off updates its list to the location message.
        FreeWifiActivity2 a2 = open(FreeWifiActivity2.class);
        gps(false);
        broadcast(LocationManager.PROVIDERS_CHANGED_ACTION);
        assertEquals(Arrays.asList("请打开定位"), rows(a2, R.id.wifiRecyclerView));
    }
}
