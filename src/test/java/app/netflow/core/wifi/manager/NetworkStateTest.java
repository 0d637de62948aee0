/*
 * Checks the byte that NetworkUtil.getNetworkLevel returns for three connection states, and that
 * NetworkUtil.isNetworkReady agrees with it. The states are written straight into Robolectric's
 * ConnectivityManager and WifiManager shadows by network(), which must run before each assertion
 * it sets up.
 */
package app.netflow.core.wifi.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import core.common.base.util.NetworkUtil;

/** The state byte: -1 with no network, 4 on Wi-Fi, another value on a mobile network. */
@RunWith(RobolectricTestRunner.class)
public class NetworkStateTest {
    final Context app = RuntimeEnvironment.getApplication();

    /** Sets the shadows to no network (-1), mobile (1) or Wi-Fi "home" (4), without telling the app. */
    public void network(int type) {
        // A negative type leaves the active NetworkInfo null, which is how no network is modelled.
        // Any other value becomes a connected NetworkInfo of that ConnectivityManager type, such
        // as TYPE_WIFI or TYPE_MOBILE.
        NetworkInfo info = type < 0 ? null : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
        // The Wi-Fi connection info with SSID home is set on every call, also for mobile and no
        // network. So the level has to come from the active network type, not from whether an SSID
        // is present.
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
        // The mobile value only has to differ from -1 and 4, so any level the util derives for a
        // mobile network passes.
        byte mobile = NetworkUtil.getNetworkLevel(app);
        assertTrue(mobile != -1 && mobile != 4 && NetworkUtil.isNetworkReady(app));
    }
}
