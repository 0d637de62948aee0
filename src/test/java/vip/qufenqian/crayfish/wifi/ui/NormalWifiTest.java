/*
 * Tests NormalWifiActivity as opened by buildActivity: its location request and answer toasts,
 * connection fields updated by the broadcasts that wifi() sends, a refresh when brought back to
 * the foreground, and panels opening QfqCommonWebActivity. Each test opens one activity through
 * open(), which stores the controller for tearDown to destroy. Speed-test and phone-info pages are
 * identified by the URL in the WebPageParams extra.
 */
package vip.qufenqian.crayfish.wifi.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static vip.qufenqian.crayfish.wifi.ui.FreeWifiTest.idle;
import static vip.qufenqian.crayfish.wifi.ui.FreeWifiTest.text;
import static vip.qufenqian.crayfish.wifi.ui.FreeWifiV4Test.wifi;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.content.pm.PackageManager;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import app.common.common.data.data.WebPageParams;
import app.netflow.core.wifi.manager.NetworkStateTest;
import core.common.base.util.Prefs;
import vip.qqf.component.web.QfqCommonWebActivity;
import vip.qufenqian.netflowlibrary.R;

/** NormalWifiActivity as the start command opens it; connectivity and permissions through shadows. */
@RunWith(RobolectricTestRunner.class)
public class NormalWifiTest {
    static final String[] FINE = FreeWifiV4Test.FINE;
    final Application app = RuntimeEnvironment.getApplication();
    ActivityController<NormalWifiActivity> controller;

    NormalWifiActivity open() {
        controller = Robolectric.buildActivity(NormalWifiActivity.class).setup();
        idle();
        return controller.get();
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
    }

    static String openedUrl(NormalWifiActivity a) {
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(QfqCommonWebActivity.class.getName(), next.getComponent().getClassName());
        // The target page travels as a serialized WebPageParams extra; its URL tells the panels
        // apart.
        return ((WebPageParams) next.getSerializableExtra(QfqCommonWebActivity.EXTRA_PARAMS)).getUrl();
    }

    @Test
    public void asksForLocationWithoutToolbarAndToastsTheAnswer() {
        NormalWifiActivity a = open();
        assertEquals(123, shadowOf(a).getLastRequestedPermission().requestCode);
        // The page runs with no action bar and without the base title view.
        assertNull(a.getSupportActionBar());
        assertNull(a.findViewById(vip.qufenqian.healthstepbao.R.id.base_title_tv));

        int toasts = ShadowToast.shownToastCount();
        // Denial with code 123 adds exactly one toast, the location-permission message.
        a.onRequestPermissionsResult(123, FINE, new int[]{PackageManager.PERMISSION_DENIED});
        idle();
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        assertEquals("请打开位置授权权限", ShadowToast.getTextOfLatestToast());

        new FreeWifiTest().gps(false);
        a.onRequestPermissionsResult(123, FINE, new int[]{PackageManager.PERMISSION_GRANTED});
        idle();
        assertEquals("请打开GPS", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void showsTheConnectionAndTiles() {
        shadowOf(app).grantPermissions(FINE);
        NormalWifiActivity a = open();
        assertNull(shadowOf(a).getLastRequestedPermission());
        assertEquals("--", text(a, R.id.ssidTv));
        assertEquals("WiFi未连接", text(a, R.id.statusTv));
        // The signal figure is random in 95 to 100 percent, so only its range is checked.
        String signal = ((TextView) a.findViewById(R.id.signalPnl).findViewById(R.id.titleTv)).getText().toString();
        int percent = Integer.parseInt(signal.replace("%", ""));
        assertTrue(signal, percent >= 95 && percent <= 100);
        assertEquals("良好", ((TextView) a.findViewById(R.id.qualityPnl).findViewById(R.id.titleTv)).getText().toString());

        wifi("home");
        assertEquals("home", text(a, R.id.ssidTv));
        assertEquals("已连接", text(a, R.id.statusTv));
        wifi(null);
        assertEquals("--", text(a, R.id.ssidTv));
        assertEquals("WiFi未连接", text(a, R.id.statusTv));
    }

    @Test
    public void backInTheForegroundThePageGetsTheStateAgain() {
        shadowOf(app).grantPermissions(FINE);
        NormalWifiActivity a = open();
        controller.pause().stop();
        // While the page is stopped it must keep its old SSID.
        new NetworkStateTest().network(ConnectivityManager.TYPE_WIFI); // no broadcast reaches the page
        assertEquals("--", text(a, R.id.ssidTv));
        // Coming back to the foreground re-reads the state and shows the new SSID without any
        // broadcast.
        controller.start().resume();
        idle();
        assertEquals("home", text(a, R.id.ssidTv));
    }

    @Test
    public void panelsOpenSpeedTestAndPhoneInfoPages() throws Exception {
        shadowOf(app).grantPermissions(FINE);
        NormalWifiActivity a = open();
        a.findViewById(R.id.wifiSpeedPnl).performClick();
        // The speed panel opens a fixed loopback address.
        assertEquals("http://127.0.0.1:8080/speedtest2", openedUrl(a));

        a.findViewById(R.id.networkDetailPnl).performClick();
        assertTrue(openedUrl(a).endsWith("/phoneinfo"));
        // Before opening the phone-info page, device details are saved as JSON under the phoneinfo
        // key; "{}" is the fallback when nothing was stored.
        JSONObject info = new JSONObject(Prefs.getString(a, "phoneinfo", "{}"));
        assertEquals(android.os.Build.MODEL, info.getString("model"));
        assertTrue(info.getInt("screenWidth") > 0);
    }

    @Test
    public void becomingVisibleRefreshesTheGrantedFlag() {
        NormalWifiActivity a = open();
        // The permission is granted while paused; on resume the page rechecks it and, with GPS
        // off, shows the GPS toast.
        controller.pause();
        shadowOf(app).grantPermissions(FINE);
        new FreeWifiTest().gps(false);
        controller.resume();
        idle();
        assertEquals("请打开GPS", ShadowToast.getTextOfLatestToast());
        // With GPS back on, a further pause and resume must not add any toast.
        new FreeWifiTest().gps(true);
        int toasts = ShadowToast.shownToastCount();
        controller.pause().resume();
        idle();
        assertEquals(toasts, ShadowToast.shownToastCount());
    }
}
