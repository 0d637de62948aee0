/*
 * Runs MainActivity under Robolectric and covers several behaviours: the one-time splash, tab
 * switching by tap and by EventBus, the web tabs' pages and JavaScript bridges, step data for the
 * walk tab, and the netflow tab's network, usage and permission callbacks. start() builds the
 * activity from the launcher intent and keeps the controller in a field, so tearDown can finish
 * its lifecycle after each test; a test that destroys it itself sets the field to null. The
 * singletons ActivityRecognitionHelper and AdManager keep flags between tests, and setUp resets
 * them. What the app sends to a page is read back as the last URL the WebView shadow loaded,
 * because results arrive as javascript: URLs.
 */
package vip.qufenqian.crayfish.function.main;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.usage.UsageStatsManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowUsageStatsManager;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadows.ShadowWifiInfo;

import java.time.Duration;

import ad.sdk.core.base.manager.AdManager;
import app.module.module.config.UrlConfig;
import app.netflow.core.event.hub.EventHub;
import app.netflow.core.wifi.manager.WifiStateManager;
import common.app.core.event.TabJumpEvent;
import sdk.app.common.bridge.JsBridge;
import sdk.app.common.bridge.PageJsBridge;
import sdk.app.common.util.ActivityRecognitionHelper;
import sdk.app.common.util.FeedAdLoader;
import sdk.app.common.util.NavigationStateHolder;
import vip.qufenqian.crayfish.constant.BottomTabEnum;
import vip.qufenqian.crayfish.function.qfq.MyQfqWebViewFragment;
import vip.qufenqian.crayfish.function.splash.SplashActivity;
import vip.qufenqian.healthstepbao.R;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<MainActivity> controller;

    @Before
    public void setUp() {
        // One test sets requestBlocked to true and the walk tab depends on tracking, so both flags
        // are cleared before every test.
        ActivityRecognitionHelper.getInstance().tracking = false;
        AdManager.getInstance().requestBlocked = false;
        // so the app's own location request at start leaves the tabs' requests alone
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @After
    public void tearDown() {
        if (controller != null) {
            // This finishes the lifecycle so the next test starts from a fresh MainActivity. It is
            // skipped when the test already destroyed the activity and cleared controller.
            controller.pause().stop().destroy();
        }
    }

    private MainActivity start() {
        // PackageManager's launch intent carries ACTION_MAIN and CATEGORY_LAUNCHER, as a start
        // from the home screen would.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        controller = Robolectric.buildActivity(MainActivity.class, launch).setup();
        return controller.get();
    }

    private MyQfqWebViewFragment web(BottomTabEnum tab) {
        return (MyQfqWebViewFragment) tab(tab);
    }

    private Fragment tab(BottomTabEnum tab) {
        // Tab fragments are tagged with their enum constant's name, so renaming a constant changes
        // the tag as well.
        return controller.get().getSupportFragmentManager().findFragmentByTag(tab.name());
    }

    private static void idle() {
        // Runs every task now queued on the main looper, such as broadcast receivers and posted
        // callbacks, without moving the clock.
        shadowOf(getMainLooper()).idle();
    }

    private void connectWifi(String ssid) {
        // Marks a connected Wi-Fi network with the given SSID on the shadows. It then sends
        // CONNECTIVITY_ACTION and drains the looper, so listeners have reacted before the caller
        // asserts.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(app.getSystemService(WifiManager.class)).setConnectionInfo(info);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
    }

    @Test
    public void launchShowsSplashOnceThenTabsThatSwitchByTapAndEvent() {
        MainActivity activity = start();
        // The first start launches SplashActivity. After the recreate at the end,
        // getNextStartedActivity is null, so the splash is not started again for the new instance.
        assertEquals(SplashActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        BottomTabEnum[] tabs = BottomTabEnum.values();
        LinearLayout bar = activity.findViewById(R.id.bottomBar);
        // The bar holds one child per BottomTabEnum value, and each child is found by its enum
        // constant as view tag.
        assertEquals(tabs.length, bar.getChildCount());
        assertTrue(tab(tabs[0]).isVisible());

        bar.findViewWithTag(tabs[1]).performClick();
        assertTrue(tab(tabs[1]).isVisible());
        assertTrue(tab(tabs[0]).isHidden());

        // The assertions follow with no idle, so the TabJumpEvent is handled during post. It both
        // shows the tab and marks its bar item selected, just as a tap would.
        EventBus.getDefault().post(new TabJumpEvent(BottomTabEnum.qfq_web_scrapcard));
        assertTrue(tab(BottomTabEnum.qfq_web_scrapcard).isVisible());
        assertTrue(bar.findViewWithTag(BottomTabEnum.qfq_web_scrapcard).isSelected());

        controller.recreate();
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
        assertTrue(tab(BottomTabEnum.qfq_web_scrapcard).isVisible());
    }

    @Test
    public void splashClosesWhenItsAdEndsAndBackDoesNothing() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // onKeyDown returns true for Back, so the key is consumed and the splash stays open.
        assertTrue(splash.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertFalse(splash.isFinishing());
        // Advancing the clock by exactly FeedAdLoader.showMillis is enough for the splash to
        // finish.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(FeedAdLoader.showMillis));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void splashClosesAfterFiveSecondsWhenTheAdDoesNotEnd() {
        long showMillis = FeedAdLoader.showMillis;
        // showMillis is static: 60 s keeps the ad from ending before the 5 s fallback. The finally
        // block restores it, so later tests see the original value.
        FeedAdLoader.showMillis = 60_000;
        try {
            SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            // After 4900 ms the splash is still open; 100 ms more, 5000 ms in total, finishes it.
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(4900));
            assertFalse(splash.isFinishing());
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
            assertTrue(splash.isFinishing());
        } finally {
            FeedAdLoader.showMillis = showMillis;
        }
    }

    @Test
    public void webTabLoadsItsPageWithBothBridgesAndKeepsItsNameOnRecreate() {
        start().switchTab(BottomTabEnum.qfq_web_idiom);
        ShadowWebView page = shadowOf(web(BottomTabEnum.qfq_web_idiom).getWebView());
        // The loaded URL is UrlConfig's base URL followed by the tab's path field.
        assertEquals(UrlConfig.getBaseUrl() + BottomTabEnum.qfq_web_idiom.path, page.getLastLoadedUrl());
        // Two JavaScript interfaces are registered: QFQ_SYSTEM backed by JsBridge and DRQFQ backed
        // by PageJsBridge.
        assertTrue(page.getJavascriptInterface("QFQ_SYSTEM") instanceof JsBridge);
        assertTrue(page.getJavascriptInterface("DRQFQ") instanceof PageJsBridge);

        controller.recreate();
        // tabName on the fragment that the FragmentManager recreated still holds the enum name, so
        // it survives the state restore.
        assertEquals(BottomTabEnum.qfq_web_idiom.name(), web(BottomTabEnum.qfq_web_idiom).tabName);
    }

    @Test
    @Config(qualifiers = "de") // a locale that writes decimals with a comma
    public void walkTabAsksForRecognitionTracksStepsAndPushesStepData() {
        // Under the German locale the onSteps line below must still print 2.000000 with a dot, so
        // the step figures are formatted the same in every locale.
        SensorManager sensors = app.getSystemService(SensorManager.class);
        Sensor counter = ShadowSensor.newInstance(Sensor.TYPE_STEP_COUNTER);
        shadowOf(sensors).addSensor(counter);
        // Recognition is denied so that opening the walk tab must ask for it.
        shadowOf(app).denyPermissions(Manifest.permission.ACTIVITY_RECOGNITION);
        MainActivity activity = start();
        activity.switchTab(BottomTabEnum.qfq_web_walk);
        MyQfqWebViewFragment walk = web(BottomTabEnum.qfq_web_walk);
        ShadowWebView page = shadowOf(walk.getWebView());

        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.ACTIVITY_RECOGNITION, request.requestedPermissions[0]);
        shadowOf(app).grantPermissions(Manifest.permission.ACTIVITY_RECOGNITION);
        // The result is handed straight to the activity because Robolectric shows no permission
        // dialog. After the looper drains, the page gets permissionChange with RECOGNITION and 1
        // for granted.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        idle();
        assertEquals("javascript:permissionChange(\"RECOGNITION\", 1)", page.getLastLoadedUrl());
        // After the grant, the ActivityRecognitionHelper singleton is registered as a listener on
        // the sensor manager.
        assertTrue(shadowOf(sensors).hasListener(ActivityRecognitionHelper.getInstance()));

        // Two counter readings, 5000 then 5120, are sent. The page gets 5120 - 5000 = 120 steps,
        // so the first reading acts as the baseline, and the helper's date string is passed along.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(counter, new float[]{5000}).build());
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(counter, new float[]{5120}).build());
        String date = ActivityRecognitionHelper.getInstance().date;
        assertEquals("javascript:setSetpCount(\"" + date + "\",120)", page.getLastLoadedUrl());

        // the page is not ready yet: the data waits until the tab shows again
        ((JsBridge) page.getJavascriptInterface("QFQ_SYSTEM")).getStepData("onSteps", 6000, 0);
        // The call with callback onSteps and 6000 leaves the last URL unchanged even after idling,
        // so it is held rather than run.
        idle();
        assertEquals("javascript:setSetpCount(\"" + date + "\",120)", page.getLastLoadedUrl());
        // onPageFinished marks the page as loaded. Switching away and back then delivers the held
        // onSteps call with the 120 steps, the 6000 passed in and the helper's date.
        page.getWebViewClient().onPageFinished(walk.getWebView(), "");
        activity.switchTab(BottomTabEnum.qfq_web_idiom);
        activity.switchTab(BottomTabEnum.qfq_web_walk);
        idle();
        assertEquals("javascript:onSteps(120,6000,60,2.000000,1,\"" + date + "\",0,0.1)", page.getLastLoadedUrl());
    }

    @Test
    public void walkTabDoesNotAskWhenRequestsAreBlocked() {
        shadowOf(app.getSystemService(SensorManager.class)).addSensor(ShadowSensor.newInstance(Sensor.TYPE_STEP_COUNTER));
        shadowOf(app).denyPermissions(Manifest.permission.ACTIVITY_RECOGNITION);
        // With requestBlocked set, opening the walk tab requests no permission and leaves tracking
        // off, even though a step counter exists.
        AdManager.getInstance().requestBlocked = true;
        MainActivity activity = start();
        activity.switchTab(BottomTabEnum.qfq_web_walk);
        assertNull(shadowOf(activity).getLastRequestedPermission());
        assertFalse(ActivityRecognitionHelper.getInstance().tracking);
    }

    @Test
    public void netflowTabFollowsNetworkUsageAndPermissionsAndLetsGoOnDestroy() throws Exception {
        MainActivity activity = start();
        // The netflow fragment is fetched without switching to it, so it already exists once the
        // activity has started.
        MyQfqWebViewFragment netflow = web(BottomTabEnum.qfq_web_netflow);
        WebView webView = netflow.getWebView();
        ShadowWebView page = shadowOf(webView);
        assertFalse(NavigationStateHolder.getInstance().visible);

        connectWifi("Cafe");
        // getNetworkState gets 4 for Wi-Fi and the SSID as a quoted string.
        assertEquals("javascript:getNetworkState(4,\"Cafe\")", page.getLastLoadedUrl());
        // about:blank replaces the last URL. Granting location then pushes getNetworkState again,
        // so a location change makes the tab resend the Wi-Fi state.
        webView.loadUrl("about:blank");
        WifiStateManager.getInstance().setLocationGranted(true);
        assertEquals("javascript:getNetworkState(4,\"Cafe\")", page.getLastLoadedUrl());

        // A single usage record: 60 s in the foreground, last used at 1000 ms, inside a window
        // from 0 to 2000 ms.
        shadowOf(app.getSystemService(UsageStatsManager.class)).addUsageStats(UsageStatsManager.INTERVAL_BEST,
                ShadowUsageStatsManager.UsageStatsBuilder.newBuilder().setPackageName("com.example")
                        .setTotalTimeInForeground(60_000).setLastTimeUsed(1000).setFirstTimeStamp(0).setLastTimeStamp(2000).build());
        PageJsBridge bridge = (PageJsBridge) page.getJavascriptInterface("DRQFQ");
        bridge.getAppUsageList("com.example", 0);
        // A second request made while the first is still pending keeps the same usageListTask, so
        // requests do not pile up.
        Object running = netflow.usageListTask;
        bridge.getAppUsageList("com.example", 0);
        assertSame(running, netflow.usageListTask);
        // The loop sleeps and drains the main looper in turn, at most 200 × 10 ms = 2 s, until the
        // fragment clears usageListTask.
        for (int i = 0; i < 200 && netflow.usageListTask != null; i++) {
            Thread.sleep(10);
            idle();
        }
        // The result is a JSON array with packageName, foregroundTime and lastTimeUsed for each
        // app.
        assertEquals("javascript:getAppUsageListDataBack([{\"packageName\":\"com.example\",\"foregroundTime\":60000,\"lastTimeUsed\":1000}])",
                page.getLastLoadedUrl());

        // setUp granted fine location, so checkPermission reports 1.
        bridge.checkPermission(Manifest.permission.ACCESS_FINE_LOCATION);
        idle();
        assertEquals("javascript:permissionChange(\"" + Manifest.permission.ACCESS_FINE_LOCATION + "\", 1)", page.getLastLoadedUrl());

        activity.switchTab(BottomTabEnum.qfq_web_walk);
        // NavigationStateHolder.visible, false at start, turns true once the walk tab is shown.
        assertTrue(NavigationStateHolder.getInstance().visible);

        // The controller is destroyed here and nulled so that tearDown does not destroy it a
        // second time. Afterwards the fragment's connection, Wi-Fi and location listeners must be
        // gone from EventHub and WifiStateManager.
        controller.pause().stop().destroy();
        controller = null;
        assertFalse(EventHub.getInstance().callbacks.contains(netflow.connectionStateCallback));
        assertFalse(WifiStateManager.getInstance().wifiListeners.contains(netflow.wifiStatusListener));
        assertFalse(WifiStateManager.getInstance().locationListeners.contains(netflow.locationStatusListener));
    }
}
