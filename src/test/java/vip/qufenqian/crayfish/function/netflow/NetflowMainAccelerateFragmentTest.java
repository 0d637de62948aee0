/*
 * Exercises NetflowMainAccelerateFragment as MainActivity's native_netflow tab: the network panel,
 * the speed-up button and its one-hour window, the chain of guide dialogs, the tool grid and the
 * ad panel. setUp fixes the network shadows before openTab starts the activity, opens the tab from
 * the bottom bar and keeps its root view in page. network() then changes the connection mid-test
 * and lets the broadcast reach the page. Guides are tracked as Prefs flags under
 * netflow_show_guide_ keys, so skipGuides keeps the tests that don't cover guides free of dialogs.
 * Screens started by clicks are read back one per call with started().
 */
package vip.qufenqian.crayfish.function.netflow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.ShadowWifiManager;

import java.time.Duration;

import ad.sdk.core.base.manager.AdManager;
import app.netflow.core.event.hub.EventHub;
import common.app.core.dialog.GuideDialog;
import core.common.base.util.Prefs;
import vip.qqf.component.web.QfqCommonWebActivity;
import vip.qufenqian.cleaner.boost.ScanRamActivity;
import vip.qufenqian.cleaner.junk.JunkActivity;
import vip.qufenqian.crayfish.constant.BottomTabEnum;
import vip.qufenqian.crayfish.function.main.MainActivity;
import vip.qufenqian.netflowlibrary.R;

/** The speed-up tab as MainActivity shows it, the network driven through the shadows. */
@RunWith(RobolectricTestRunner.class)
public class NetflowMainAccelerateFragmentTest {
    final Context app = RuntimeEnvironment.getApplication();
    ActivityController<MainActivity> controller;
    MainActivity main;
    View page;

    @Before
    public void setUp() {
        ShadowChoreographer.setPaused(true); // frames only as the clock moves: the page's animations never end
        // hasAd lives on a singleton and is false here, so tests that need the red-packet guide or
        // the ad panel set it to true themselves.
        AdManager.getInstance().hasAd = false;
        // Full signal gives Wi-Fi level 4 of 0..4, which the page shows as 优秀 (excellent).
        ShadowWifiManager.setSignalLevelInPercent(1f);
        // The SSID includes its quotes as WifiInfo reports them, yet the page shows home without
        // them.
        network(ConnectivityManager.TYPE_WIFI, "\"home\"");
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    /** Sets the shadows (type -1 = no network) and sends the broadcast the app listens for. */
    void network(int type, String ssid) {
        NetworkInfo info = type < 0 ? null : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
        WifiInfo wifiInfo = ShadowWifiInfo.newInstance();
        shadowOf(wifiInfo).setSSID(ssid);
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifiInfo);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // 20 ms of clock lets the broadcast and anything the page posts in response run before the
        // caller asserts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    /** Starts the app and opens the speed-up tab from the bottom bar. */
    void openTab() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); // first frame: the window attaches
        shadowOf(main).clearNextStartedActivities(); // the splash and the location request
        // The tab is opened by a tap on the bar, and the fragment's view is then found by the tag
        // native_netflow.
        tab(BottomTabEnum.native_netflow);
        page = main.getSupportFragmentManager().findFragmentByTag("native_netflow").getView();
    }

    void tab(BottomTabEnum tab) {
        main.bottomBar.findViewWithTag(tab).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    String started() {
        Intent next = shadowOf(main).getNextStartedActivity();
        // Gives the component's class name, or the action for an intent without a component such
        // as a Settings screen, or null when nothing more was started. Each call consumes one
        // intent.
        return next == null ? null : next.getComponent() != null ? next.getComponent().getClassName() : next.getAction();
    }

    GuideDialog guide() {
        GuideDialog dialog = (GuideDialog) ShadowDialog.getLatestDialog();
        // Only a dialog that is still showing counts, so a dismissed guide reads as null.
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    void skipGuides() {
        for (String key : new String[]{"acceleration", "cleaner", "redpacket"}) {
            // A value of 1 under a key marks that guide as done, the same value a cancelled guide
            // leaves behind.
            Prefs.putInt(app, "netflow_show_guide_" + key, 1);
        }
    }

    @Test
    public void networkPanelFollowsTheConnectionAlsoInTheOpenGuide() {
        openTab();
        // With no flags set, the first guide opens by itself once the tab shows. Its dialogRoot
        // holds a second network panel that updates along with the page.
        View guide = guide().findViewById(R.id.dialogRoot);
        assertEquals("home", text(page, R.id.networkNameTv));
        assertEquals("WiFi已连接", text(page, R.id.networkStatusTv));
        assertEquals("优秀", text(page, R.id.networkLevelTv));
        assertEquals("WiFi已连接", text(guide, R.id.networkStatusTv));
        ImageView waveIv = page.findViewById(R.id.waveIv);
        AnimationDrawable wave = (AnimationDrawable) waveIv.getDrawable();
        assertTrue(wave.isRunning());
        // the art shows on the panel's blue
        int blue = app.getColor(R.color.netflow_color_blue_2a89ff) & 0xFFFFFF;
        for (Drawable art : new Drawable[]{wave.getFrame(0), wave.getFrame(1), ((ImageView) page.findViewById(R.id.rotateIv)).getDrawable(),
                ((ImageView) page.findViewById(R.id.networkStatusIv)).getDrawable()}) {
            assertNotEquals(blue, ((GradientDrawable) art).getColor().getDefaultColor() & 0xFFFFFF);
        }

        // On a mobile network the name field shows the TelephonyManager operator name, in the page
        // and in the guide alike.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkOperatorName("中国移动");
        network(ConnectivityManager.TYPE_MOBILE, "");
        assertEquals("中国移动", text(page, R.id.networkNameTv));
        assertEquals("移动网络已连接", text(page, R.id.networkStatusTv));
        assertEquals("中国移动", text(guide, R.id.networkNameTv));

        // With no network, name, status and level switch to their offline texts, with the level at
        // the lowest, 差 (poor). The wave is hidden and its animation stopped.
        network(-1, "");
        assertEquals("请检查网络", text(page, R.id.networkNameTv));
        assertEquals("无网络连接", text(page, R.id.networkStatusTv));
        assertEquals("差", text(page, R.id.networkLevelTv));
        assertEquals(View.GONE, waveIv.getVisibility());
        assertFalse(((AnimationDrawable) waveIv.getDrawable()).isRunning());
        assertEquals("无网络连接", text(guide, R.id.networkStatusTv));
    }

    @Test
    public void wifiLevelTextsAndSsidRules() {
        skipGuides();
        openTab();
        String[] levels = {"差", "较差", "一般", "良好", "优秀"};
        for (int i = 0; i < levels.length; i++) {
            // The broadcast is sent each round so the page rereads the level, which walks the five
            // texts from poor to excellent in order.
            ShadowWifiManager.setSignalLevelInPercent(i / 4f); // signal level i of 0..4
            network(ConnectivityManager.TYPE_WIFI, "<unknown ssid>");
            assertEquals(levels[i], text(page, R.id.networkLevelTv));
        }
        // An SSID of <unknown ssid> is shown as -- followed by a space, not as the raw string.
        assertEquals("-- ", text(page, R.id.networkNameTv));
    }

    @Test
    public void accelerateStoresTheClickAndOpensPhoneAccelerate() {
        skipGuides();
        openTab();
        TextView accelerateTv = page.findViewById(R.id.accelerateTv);
        assertEquals("网络延迟点击优化", accelerateTv.getText().toString());
        // The click opens ScanRamActivity and stores a click time above 0 in Prefs. The text then
        // turns to 一键加速 (one-tap speed-up).
        accelerateTv.performClick();
        assertEquals(ScanRamActivity.class.getName(), started());
        assertTrue(Prefs.getLong(app, "netflow_accelerate_lastClicked", 0) > 0);
        assertEquals("一键加速", accelerateTv.getText().toString());

        // Without a network the button reads 无法加速 (cannot speed up), and a click starts nothing.
        network(-1, "");
        assertEquals("无法加速", accelerateTv.getText().toString());
        accelerateTv.performClick();
        assertNull(started());
    }

    @Test
    public void givenButtonTextOnlyWithinAnHourOfTheLastAcceleration() {
        skipGuides();
        // A click 59 minutes ago is inside the one-hour window, so the post-click text shows. At
        // 61 minutes the broadcast makes the page reread the stored time and fall back to the
        // default text.
        Prefs.putLong(app, "netflow_accelerate_lastClicked", System.currentTimeMillis() - 59 * 60_000L);
        openTab();
        assertEquals("一键加速", text(page, R.id.accelerateTv));
        Prefs.putLong(app, "netflow_accelerate_lastClicked", System.currentTimeMillis() - 61 * 60_000L);
        network(ConnectivityManager.TYPE_WIFI, "\"home\"");
        assertEquals("网络延迟点击优化", text(page, R.id.accelerateTv));
    }

    @Test
    public void guidesConfirmInOrderEachOnce() {
        // With an ad, three guides run in order: phone acceleration, garbage clean, then red
        // packet, which switches to the qfq_web_netflow tab.
        AdManager.getInstance().hasAd = true;
        openTab();
        // Clicking the content panel opens that guide's tool and closes the dialog.
        guide().findViewById(R.id.contentPnl).performClick();
        assertEquals(ScanRamActivity.class.getName(), started());
        assertNull(guide());
        controller.pause().resume(); // back from the tool: the next guide
        guide().findViewById(R.id.contentPnl).performClick();
        assertEquals(JunkActivity.class.getName(), started());
        controller.pause().resume();
        guide().findViewById(R.id.contentPnl).performClick();
        assertEquals(BottomTabEnum.qfq_web_netflow, main.currentTab);
        tab(BottomTabEnum.native_netflow);
        // Once all three are confirmed, a later resume shows no guide, so each guide appears only
        // once.
        controller.pause().resume();
        assertNull(guide());
    }

    @Test
    public void cancellingAGuideShowsTheNextAndRedPacketNeedsAnAd() {
        openTab();
        assertNotNull(guide().findViewById(R.id.dialogRoot));
        // Cancelling the first guide brings up the cleaner guide at once. That guide has no
        // dialogRoot network panel, and its content text is the dark 333333 colour.
        guide().findViewById(R.id.cancelIv).performClick();
        GuideDialog cleaner = guide();
        assertNull(cleaner.findViewById(R.id.dialogRoot));
        int dark = app.getColor(R.color.netflow_color_black_333333);
        assertEquals(dark, ((TextView) cleaner.findViewById(R.id.contentPnl)).getCurrentTextColor());
        cleaner.findViewById(R.id.cancelIv).performClick();
        assertNull(guide());
        // Cancelling stores 1 under the guide's key, and without an ad no red-packet guide
        // follows.
        assertEquals(1, Prefs.getInt(app, "netflow_show_guide_cleaner"));

        // Once hasAd is true, a resume brings up the red-packet guide. Cancelling it leaves the
        // current tab on native_netflow and still stores its flag.
        AdManager.getInstance().hasAd = true;
        controller.pause().resume();
        assertEquals(dark, ((TextView) guide().findViewById(R.id.contentPnl)).getCurrentTextColor());
        guide().findViewById(R.id.cancelIv).performClick();
        assertNull(guide());
        assertEquals(BottomTabEnum.native_netflow, main.currentTab);
        assertEquals(1, Prefs.getInt(app, "netflow_show_guide_redpacket"));
    }

    @Test
    public void toolGridOpensTheFiveTools() {
        skipGuides();
        openTab();
        // The four panels in the loop and freeNetflowPnl below make up the five tools. Software
        // management opens a Settings action that has no component.
        int[] pnls = {R.id.phoneAccelerationPnl, R.id.garbageCleanPnl, R.id.speedMeasurementPnl, R.id.softwareManagePnl};
        String[] opened = {ScanRamActivity.class.getName(), JunkActivity.class.getName(),
                QfqCommonWebActivity.class.getName(), Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS};
        for (int i = 0; i < pnls.length; i++) {
            page.findViewById(pnls[i]).performClick();
            assertEquals(opened[i], started());
        }
        // The speed-test panel's infoTv reads 网络测速 (network speed test).
        assertEquals("网络测速", text(page.findViewById(R.id.speedMeasurementPnl), R.id.infoTv));
        page.findViewById(R.id.freeNetflowPnl).performClick();
        assertEquals(BottomTabEnum.qfq_web_netflow, main.currentTab);
    }

    @Test
    public void adPanelHiddenWithoutAds() {
        skipGuides();
        openTab();
        // Without ads, all three entries and the feed container are GONE.
        for (int id : new int[]{R.id.turntableIv, R.id.drawPacketTv, R.id.qfqMergedTv, R.id.ad_container}) {
            assertEquals(View.GONE, page.findViewById(id).getVisibility());
        }
    }

    @Test
    public void adPanelJumpsToTabsAndLoadsTheFeedAtMostEvery5s() {
        skipGuides();
        AdManager.getInstance().hasAd = true;
        openTab();
        ViewGroup ad = page.findViewById(R.id.ad_container);
        View first = ad.getChildAt(0);
        // A resume within 5 s of the first load keeps the same feed view.
        controller.pause().resume();
        assertSame(first, ad.getChildAt(0));
        ((NetflowMainAccelerateFragment) main.getSupportFragmentManager().findFragmentByTag("native_netflow")).lastAdLoadTime -= 5000;
        // lastAdLoadTime was moved 5000 ms back on the line above, so this resume counts as at
        // least 5 s after the last load and swaps in a new feed view.
        controller.pause().resume();
        assertFalse(first == ad.getChildAt(0));

        int[] entries = {R.id.turntableIv, R.id.drawPacketTv, R.id.qfqMergedTv};
        BottomTabEnum[] tabs = {BottomTabEnum.qfq_web_lucky_turntable, BottomTabEnum.qfq_web_draw_packet, BottomTabEnum.qfq_web_netflow};
        for (int i = 0; i < entries.length; i++) {
            // Each entry is tapped from the netflow tab, because the previous click switched away
            // from it.
            tab(BottomTabEnum.native_netflow);
            page.findViewById(entries[i]).performClick();
            assertEquals(tabs[i], main.currentTab);
        }
    }
}
