package app.netflow.core.wifi.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.ArrayList;
import java.util.List;

import app.netflow.core.event.callback.StatusCallback;
import app.netflow.core.event.hub.EventHub;
import core.common.base.manager.AppLifecycleHub;
import core.common.base.page.listener.PageListener;
import core.common.base.util.NetworkUtil;
import vip.qufenqian.crayfish.wifi.ui.FreeWifiActivity;
import vip.qufenqian.netflowlibrary.R;

/** The state byte, what the monitor hands on, and the foreground hand-on through PageListener. */
@RunWith(RobolectricTestRunner.class)
public class NetworkStateTest {
    final Context app = RuntimeEnvironment.getApplication();
    final List<String> seen = new ArrayList<>();

    /** Sets the shadows to no network (-1), mobile (1) or Wi-Fi "home" (4), without telling the app. */
    void network(int type) {
        NetworkInfo info = type < 0 ? null : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
        WifiInfo wifiInfo = ShadowWifiInfo.newInstance();
        shadowOf(wifiInfo).setSSID("home");
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifiInfo);
    }

    @Test
    public void stateByteIsMinusOneFourOrMobile() {
        network(-1);
        assertEquals(-1, NetworkUtil.getNetworkLevel(app));
        assertFalse(NetworkUtil.isNetworkReady(app));
        network(ConnectivityManager.TYPE_WIFI);
        assertEquals(4, NetworkUtil.getNetworkLevel(app));
        network(ConnectivityManager.TYPE_MOBILE);
        byte mobile = NetworkUtil.getNetworkLevel(app);
        assertTrue(mobile != -1 && mobile != 4 && NetworkUtil.isNetworkReady(app));
    }

    @Test
    public void monitorHandsStateAndSsidToTheHubAndListeners() {
        StatusCallback hub = (state, name) -> seen.add("hub " + state + " " + name);
        WifiStateManager.WifiStatusListener wifi = (on, state, name) -> seen.add("wifi " + on + " " + state + " " + name);
        WifiStateManager.LocationStatusListener location = (granted, state, name) -> seen.add("location " + granted + " " + state + " " + name);
        EventHub.getInstance().register(hub);
        WifiStateManager.getInstance().addWifiListener(wifi);
        WifiStateManager.getInstance().addLocationListener(location);
        network(ConnectivityManager.TYPE_WIFI);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        WifiStateManager.getInstance().setLocationGranted(false);
        EventHub.getInstance().unregister(hub);
        WifiStateManager.getInstance().removeWifiListener(wifi);
        WifiStateManager.getInstance().removeLocationListener(location);
        network(-1);
        NetworkStateMonitor.getInstance().refresh();
        // The first entry is the latest state handed to a new callback.
        assertEquals("[hub 1 , hub 4 home, wifi true 4 home, location false 4 home]", seen.toString());
    }

    @Test
    public void backInTheForegroundThePageGetsTheStateAgain() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        network(ConnectivityManager.TYPE_MOBILE);
        NetworkStateMonitor.getInstance().refresh();
        ActivityController<FreeWifiActivity> c = Robolectric.buildActivity(FreeWifiActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        PageListener listener = new PageListener(c.get().getSupportFragmentManager().findFragmentById(R.id.freeWifiFragment));
        AppLifecycleHub.getInstance().addListener(listener);
        c.pause().stop();
        network(ConnectivityManager.TYPE_WIFI);
        TextView status = c.get().findViewById(R.id.statusTv);
        assertEquals("WiFi未连接", status.getText().toString());
        c.start().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("home", status.getText().toString());
        AppLifecycleHub.getInstance().removeListener(listener);
        c.pause().stop().destroy();
    }
}
