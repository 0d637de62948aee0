/*
 * Abstract fragment base that turns Wi-Fi, location and connection events into UI callbacks for
 * subclasses. registerListeners creates three listeners and registers them with WifiStateManager
 * and EventHub. Each listener posts its event to the activity's UI thread, or drops it when the
 * activity is null, finishing or destroyed, and onDestroy removes them again. Subclasses implement
 * onWifiStatus, onLocationStatus and onConnectionInfo and call registerListeners at the end of
 * initView. Becoming visible re-reads the permission and pushes it to WifiStateManager.
 */
package vip.qufenqian.crayfish.wifi.ui;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import app.netflow.core.event.callback.StatusCallback;
import app.netflow.core.event.hub.EventHub;
import app.netflow.core.util.GpsUtil;
import common.app.core.util.ToastUtil;
import app.netflow.core.wifi.manager.WifiStateManager;

import vip.qufenqian.crayfish.function.base_abstract.BaseFragment;
import vip.qufenqian.crayfish.permission.PermissionManager;
import vip.qufenqian.crayfish.view.netflow.NetflowFakeWifiView;
import vip.qufenqian.crayfish.view.netflow.NetflowRealWifiView;

public abstract class BaseFreeWifiFragment extends BaseFragment {
    public NetflowRealWifiView realWifiView;
    public NetflowFakeWifiView fakeWifiView;

    /**
     * Kept in fields so onDestroy can remove the same instances that were registered; a fresh
     * lambda would not match them.
     */
    public WifiStateManager.WifiStatusListener wifiStatusListener;
    public WifiStateManager.LocationStatusListener locationStatusListener;
    public StatusCallback connectionListener;

    private void dispatchStatus(boolean isWifiEnabled, byte netState, String name) {
        onWifiStatus(isWifiEnabled, netState, name);
    }

    private void postStatus(boolean isWifiEnabled, byte netState, String name) {
        // A null activity means the fragment is detached, and a finishing or destroyed one should
        // not get UI work, so the event is dropped rather than posted.
        if (getActivity() == null || getActivity().isFinishing() || getActivity().isDestroyed()) {
            return;
        }

        getActivity().runOnUiThread(() -> dispatchStatus(isWifiEnabled, netState, name));
    }

    private void postLocationStatus(boolean enabled, byte netState, String name) {
        // Unlike the other two posts, this one also requires isAdded(), since handleLocationStatus
        // shows toasts and reads GPS state through the activity.
        if (getActivity() == null || getActivity().isFinishing() || getActivity().isDestroyed() || !isAdded()) {
            return;
        }

        getActivity().runOnUiThread(() -> handleLocationStatus(enabled, netState, name));
    }

    private void postConnectionInfo(byte netState, String name) {
        if (getActivity() == null || getActivity().isFinishing() || getActivity().isDestroyed()) {
            return;
        }

        getActivity().runOnUiThread(() -> dispatchConnectionInfo(netState, name));
    }

    private void dispatchConnectionInfo(byte netState, String name) {
        onConnectionInfo(netState, name);
    }

    /**
     * Runs on the UI thread. The subclass callback comes first, then a toast: when location is
     * granted but GPS is off, or whenever location is not granted.
     */
    private void handleLocationStatus(boolean enabled, byte netState, String name) {

        onLocationStatus(enabled, netState, name);

        if (enabled) {
            if (!GpsUtil.isGpsEnabled(getActivity())) {
                ToastUtil.show(getActivity(), "\u8bf7\u6253\u5f00GPS");
            }
        } else {
            ToastUtil.show(getActivity(), "\u8bf7\u6253\u5f00\u4f4d\u7f6e\u6388\u6743\u6743\u9650");
        }
    }

    @Override
    public void onDestroy() {
        // Each removal is guarded because onDestroy can run without registerListeners ever having
        // been called, leaving these fields null.
        if (wifiStatusListener != null) {
            WifiStateManager.getInstance().removeWifiListener(wifiStatusListener);
        }

        if (connectionListener != null) {
            EventHub.getInstance().unregister(connectionListener);
        }

        if (locationStatusListener != null) {
            WifiStateManager.getInstance().removeLocationListener(locationStatusListener);
        }
        super.onDestroy();
    }

    public void registerListeners() {
        // Meant to run once per instance: a second call would overwrite the fields, and onDestroy
        // would then remove only the latest set.
        connectionListener = (netState, name) -> postConnectionInfo(netState, name);
        wifiStatusListener = ((isWifiEnabled, netState, name) -> postStatus(isWifiEnabled, netState, name));
        locationStatusListener = ((enabled, netState, name) -> postLocationStatus(enabled, netState, name));

        WifiStateManager.getInstance().addLocationListener(locationStatusListener);
        WifiStateManager.getInstance().addWifiListener(wifiStatusListener);
        EventHub.getInstance().register(connectionListener);
    }

    public TextView createTipView(String title, int iconResId) {
        Drawable drawable = getResources().getDrawable(iconResId);
        // setCompoundDrawables draws nothing unless bounds are set, so the drawable's minimum size
        // is used as its bounds.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());

        TextView tipTv = new TextView(getFragmentContext());
        tipTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        tipTv.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        tipTv.setText(title);
        tipTv.setTextColor(Color.parseColor("#575757"));

        // The icon goes in the top slot, so it sits above the centered title.
        tipTv.setCompoundDrawables(null, drawable, null, null);
        return tipTv;
    }

    @Override
    public void onVisibleChanged(boolean isVisibleToUser) {
        super.onVisibleChanged(isVisibleToUser);

        // The permission is re-read only when the fragment becomes visible, and the result is
        // passed to WifiStateManager.
        if (isVisibleToUser) {
            boolean hasPermission = PermissionManager.hasPermission(getFragmentContext());
            WifiStateManager.getInstance().setLocationGranted(hasPermission);
        }
    }

    public abstract void onLocationStatus(boolean enabled, byte netState, String name);

    public abstract void onWifiStatus(boolean isWifiEnabled, byte netState, String name);

    public abstract void onConnectionInfo(byte netState, String name);
}
