/*
 * Keeps two listener lists plus the last state and name from dispatch. dispatch stores these
 * before notifying, so a later setLocationGranted reports the latest network state along with the
 * permission result.
 */
package app.netflow.core.wifi.manager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Wi-Fi and location-permission listeners; fed by NetworkStateMonitor and setLocationGranted. */
public class WifiStateManager {
    private static final WifiStateManager INSTANCE = new WifiStateManager();
    /**
     * Copy-on-write lists, so a listener may remove itself while it is being notified.
     */
    public final List<WifiStatusListener> wifiListeners = new CopyOnWriteArrayList<>();
    public final List<LocationStatusListener> locationListeners = new CopyOnWriteArrayList<>();
    /**
     * Stays -1 with an empty name until the first dispatch, and that is what setLocationGranted
     * passes before then.
     */
    public byte state = -1;
    public String name = "";

    public interface WifiStatusListener {
        void onWifiStatus(boolean wifiEnabled, byte state, String name);
    }

    public interface LocationStatusListener {
        void onLocationStatus(boolean granted, byte state, String name);
    }

    public static WifiStateManager getInstance() {
        return INSTANCE;
    }

    public void addWifiListener(WifiStatusListener listener) {
        // Adding a listener delivers nothing at once; it only hears the next dispatch.
        wifiListeners.add(listener);
    }

    public void removeWifiListener(WifiStatusListener listener) {
        wifiListeners.remove(listener);
    }

    public void addLocationListener(LocationStatusListener listener) {
        locationListeners.add(listener);
    }

    public void removeLocationListener(LocationStatusListener listener) {
        locationListeners.remove(listener);
    }

    public void setLocationGranted(boolean granted) {
        // The granted flag is not stored; only the location listeners registered right now hear
        // it.
        for (LocationStatusListener listener : locationListeners) {
            listener.onLocationStatus(granted, state, name);
        }
    }

    public void dispatch(boolean wifiEnabled, byte state, String name) {
        this.state = state;
        this.name = name;
        for (WifiStatusListener listener : wifiListeners) {
            listener.onWifiStatus(wifiEnabled, state, name);
        }
    }
}
