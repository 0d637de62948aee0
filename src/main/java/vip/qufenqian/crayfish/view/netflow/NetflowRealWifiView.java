/*
 * On each refresh the view decides what the list holds by checking, in order, location permission,
 * the location service, Wi-Fi state and scan results. Only the first failing check shows its
 * message row. Both listener fields just call refresh, and they are kept as fields so the
 * instances removed on detach are the ones added on attach. The adapter is built in the
 * constructor with getItemLayoutId, which a subclass overrides to change the row layout.
 */
package vip.qufenqian.crayfish.view.netflow;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import app.netflow.core.model.wifi.WifiItem;
import app.netflow.core.model.wifi.WifiMessageItem;
import app.netflow.core.util.GpsUtil;
import app.netflow.core.wifi.manager.WifiStateManager;
import vip.qufenqian.crayfish.permission.PermissionManager;
import vip.qufenqian.crayfish.wifi.adapter.FreeWifiActivityAdapter;
import vip.qufenqian.healthstepbao.R;

/**
 * The scanned networks, the connected one marked, or one message row when there is no permission,
 * location is off, Wi-Fi is off or nothing was found. Rebuilt on every WifiStateManager event
 * while attached.
 */
public class NetflowRealWifiView extends RecyclerView {
    public final FreeWifiActivityAdapter adapter;
    public final WifiStateManager.WifiStatusListener wifiListener = (enabled, state, name) -> refresh();
    public final WifiStateManager.LocationStatusListener locationListener = (granted, state, name) -> refresh();

    public NetflowRealWifiView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutManager(new LinearLayoutManager(context));
        // getItemLayoutId runs during construction, before a subclass's own fields are set, so an
        // override must return a constant, as NetflowFakeWifiView does.
        adapter = new FreeWifiActivityAdapter(new ArrayList<>(), getItemLayoutId());
        setAdapter(adapter);
    }

    public int getItemLayoutId() {
        return R.layout.wifi_layout_real_wifi_item;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        WifiStateManager.getInstance().addWifiListener(wifiListener);
        WifiStateManager.getInstance().addLocationListener(locationListener);
        // Also refreshes on attach, since the state may have changed while detached, when no
        // events were received.
        refresh();
    }

    @Override
    protected void onDetachedFromWindow() {
        WifiStateManager.getInstance().removeWifiListener(wifiListener);
        WifiStateManager.getInstance().removeLocationListener(locationListener);
        super.onDetachedFromWindow();
    }

    public void refresh() {
        Context context = getContext();
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        List<MultiItemEntity> items = new ArrayList<>();
        if (!PermissionManager.hasPermission(context)) {
            items.add(new WifiMessageItem(WifiMessageItem.NO_PERMISSION));
        } else if (!GpsUtil.isGpsEnabled(context)) {
            items.add(new WifiMessageItem(WifiMessageItem.LOCATION_OFF));
        } else if (!wifiManager.isWifiEnabled()) {
            items.add(new WifiMessageItem(WifiMessageItem.WIFI_OFF));
        } else {
            // getSSID wraps a known name in double quotes, for example "Home"; stripping them lets
            // the bare scan names compare equal to it.
            String connected = wifiManager.getConnectionInfo().getSSID().replace("\"", "");
            Set<String> seen = new HashSet<>();
            List<ScanResult> results = wifiManager.getScanResults();
            // Older systems answer null instead of an empty list.
            for (ScanResult result : results == null ? new ArrayList<ScanResult>() : results) {
                // One row per network name; hidden networks have none.
                if (!TextUtils.isEmpty(result.SSID) && seen.add(result.SSID)) {
                    // Only the first scan result with a given name makes the row, and the
                    // connected flag matches by name, not by access point.
                    items.add(new WifiItem(result.SSID, result.SSID.equals(connected)));
                }
            }
            // Reached with no rows when the scan list was null, empty, or held only nameless
            // networks.
            if (items.isEmpty()) {
                items.add(new WifiMessageItem(WifiMessageItem.NO_WIFI));
            }
        }
        // The whole row list is replaced on every refresh, message rows included.
        adapter.setList(items);
    }
}
