/*
 * Holds the application context and turns each system network broadcast into one refresh. refresh
 * reads the connection level and SSID and passes them first to EventHub, then to WifiStateManager.
 * start must run before refresh, since refresh reads the context that start stores.
 */
package app.netflow.core.wifi.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;

import app.netflow.core.event.hub.EventHub;
import core.common.base.util.NetworkUtil;

/**
 * Started by the Application: on every connectivity, Wi-Fi, scan or location-provider broadcast it
 * hands the state byte and SSID to EventHub and to WifiStateManager's Wi-Fi listeners.
 */
public class NetworkStateMonitor extends BroadcastReceiver {
    private static final NetworkStateMonitor INSTANCE = new NetworkStateMonitor();
    public Context context;

    public static NetworkStateMonitor getInstance() {
        return INSTANCE;
    }

    public void start(Context context) {
        // The application context outlives any activity that calls start.
        this.context = context.getApplicationContext();
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        filter.addAction(LocationManager.PROVIDERS_CHANGED_ACTION);
        this.context.registerReceiver(this, filter);
        // Sends the current state right away instead of waiting for the first broadcast.
        refresh();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        refresh();
    }

    public void refresh() {
        byte state = NetworkUtil.getNetworkLevel(context);
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        // State 4 is Wi-Fi, whose SSID arrives wrapped in double quotes that are stripped here;
        // every other state gives an empty name.
        String name = state == 4 ? wifiManager.getConnectionInfo().getSSID().replace("\"", "") : "";
        EventHub.getInstance().dispatch(state, name);
        WifiStateManager.getInstance().dispatch(wifiManager.isWifiEnabled(), state, name);
    }
}
