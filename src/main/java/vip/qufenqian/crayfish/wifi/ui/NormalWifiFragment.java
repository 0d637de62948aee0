package vip.qufenqian.crayfish.wifi.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import java.util.Random;

import netkit.base.lib.app.AppLifecycleHub;
import netkit.base.lib.event.hub.EventHub;
import netkit.base.lib.event.listener.StatusCallback;
import netkit.base.lib.lifecycle.AppLifecycleListener;
import netkit.base.lib.ui.callback.WifiFragmentLifecycleListener;
import netkit.base.lib.util.ClickBinder;
import netkit.base.lib.util.GpsUtil;
import netkit.base.lib.util.ToastUtil;
import netkit.base.lib.wifi.state.WifiManager;
import netkit.common.device.DeviceInfoProvider;
import netkit.common.helper.util.JsonUtil;
import netkit.common.support.model.web.WebPageParams;
import netkit.common.support.util.ApiConfig;
import netkit.common.support.web.WebLauncher;

import sdk.base.core.manager.storage.LocalCache;

import vip.qqf.common.base.QfqBaseFragment2;
import vip.qufenqian.crayfish.permission.PermissionManager;
import vip.qufenqian.crayfish.view.netflow.NetflowRealWifiView;
import vip.qufenqian.netflowlibrary.R;

/**
 * Shows the current SSID and connection state, fixed signal and quality tiles, and links to the
 * speed test and device info pages. Listeners registered in initView are released in onDestroy.
 */
public class NormalWifiFragment extends QfqBaseFragment2 {

    public TextView speedTitleTv;
    public AppLifecycleListener wifiCallback;
    public WifiManager.ConnectionListener connectionListener;
    public WifiManager.LocationListener locationListener;
    public StatusCallback wifiStateListener;

    /**
     * Runs as a task posted to the UI thread. The view check covers the case where the view is
     * gone by the time the task runs. Connection info is updated before any GPS or permission
     * toast.
     */
    private void handleWifiConnectResult(byte wifiStatus, String wifiName, boolean openLocation) {
        if (isViewDestroyed()) {
            return;
        }

        boolean connected = 4 == wifiStatus;
        updateConnectionInfo(connected, wifiName);
        if (openLocation) {
            if (!GpsUtil.isGpsEnabled(getActivity())) {
                ToastUtil.show(getActivity(), "请打开GPS");
            }
        } else {
            ToastUtil.show(getActivity(), "请打开位置授权权限");
        }
    }

    private void onGpsStatusChanged(boolean openLocation, byte wifiStatus, String wifiName){
        // Listener callbacks are posted to the UI thread before they touch any views.
        getActivity().runOnUiThread(() -> handleWifiConnectResult(wifiStatus, wifiName, openLocation));
    }

    private void onConnectStateChanged(boolean hasGranted, byte wifiStatus, String wifiName) {
        getActivity().runOnUiThread(() -> onWifiConnectedUi(wifiStatus, wifiName));
    }

    private void onWifiConnectedUi(byte wifiStatus, String wifiName) {
        boolean connected = 4 == wifiStatus;
        updateConnectionInfo(connected, wifiName);
    }

    private void onWifiInfoChanged(byte wifiStatus, String wifiName) {
        getActivity().runOnUiThread(() -> onWifiStateUi(wifiStatus, wifiName));
    }

    public static NormalWifiFragment newInstance() {
        Bundle args = new Bundle();
        NormalWifiFragment fragment = new NormalWifiFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private void onWifiSpeedTestClick(Object param) {
        FragmentActivity activity = getActivity();
        WebPageParams params = new WebPageParams();
        params.setUrl(ApiConfig.getBaseUrl() + "speedtest2");
        WebLauncher.open(activity, params);
    }

    private void onNetworkDetailClick(Object param) {
        // Device info is cached as JSON under "phoneinfo" before the page with the same name is
        // opened.
        LocalCache.put(getActivity(), "phoneinfo", JsonUtil.toJson(DeviceInfoProvider.getInstance().getDeviceInfo(getContext())));
        FragmentActivity activity = getActivity();
        WebPageParams params = new WebPageParams();
        params.setUrl(ApiConfig.getBaseUrl() + "phoneinfo");
        WebLauncher.open(activity, params);
    }

    private void onWifiStateUi(byte wifiStatus, String wifiName) {
        boolean connected = 4 == wifiStatus;
        updateConnectionInfo(connected, wifiName);
    }

    @Override
    public void onDestroy() {
        // Each listener is unregistered only if initView created it. All of them are removed
        // before super.onDestroy.
        if (wifiCallback != null) {
            AppLifecycleHub.getInstance().unregister(wifiCallback);
        }
        if (connectionListener != null) {
            WifiManager.getInstance().removeConnectionListener(connectionListener);
        }
        if (wifiStateListener != null) {
            EventHub.getInstance().unregister(wifiStateListener);
        }
        if (locationListener != null) {
            WifiManager.getInstance().removeLocationListener(locationListener);
        }
        super.onDestroy();
    }

    public final void updateConnectionInfo(boolean connected, String ssid) {
        if (isViewDestroyed()) {
            return;
        }

        // A null or empty SSID shows "--".
        setViewText(R.id.ssidTv, TextUtils.isEmpty(ssid) ? "--" : ssid);
        setViewText(R.id.statusTv, connected ? "已连接" : "WiFi未连接");
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        NetflowRealWifiView wifiListView = (NetflowRealWifiView) findView(R.id.normalWifiListView);

        // The signal tile text is random: 95 + nextInt(6) gives 95 to 100 percent. The quality
        // tile always shows "良好".
        speedTitleTv = (TextView) findView(R.id.speedPnl).findViewById(R.id.titleTv);
        ((TextView) findView(R.id.signalPnl).findViewById(R.id.titleTv)).setText((95 + new Random().nextInt(6)) + "%");

        ((TextView) findView(R.id.signalPnl).findViewById(R.id.descTv)).setText("信号强度");
        ((TextView) findView(R.id.speedPnl).findViewById(R.id.descTv)).setText("当前网速");

        ((TextView) findView(R.id.qualityPnl).findViewById(R.id.titleTv)).setText("良好");
        ((TextView) findView(R.id.qualityPnl).findViewById(R.id.descTv)).setText("wifi质量");

        ClickBinder.bind(findView(R.id.networkDetailPnl), this::onNetworkDetailClick);
        ClickBinder.bind(findView(R.id.wifiSpeedPnl), this::onWifiSpeedTestClick);

        // Listeners are kept in fields so that onDestroy removes the same instances that were
        // registered.
        wifiCallback = new WifiFragmentLifecycleListener(this);
        AppLifecycleHub.getInstance().register(wifiCallback);
        wifiStateListener = this::onWifiInfoChanged;
        connectionListener = this::onConnectStateChanged;
        locationListener = this::onGpsStatusChanged;
        WifiManager.getInstance().addLocationListener(locationListener);
        WifiManager.getInstance().addConnectionListener(connectionListener);
        EventHub.getInstance().register(wifiStateListener);
    }

    @Override
    public int getLayoutId() {
        return R.layout.wifi_fragment_normal_wifi;
    }

    @Override
    public void onUserVisbleChanged(boolean userVisble) {
        super.onUserVisbleChanged(userVisble);
        // Each time the fragment becomes visible, the permission flag in WifiManager is refreshed,
        // since the permission may have changed while the fragment was hidden.
        if (userVisble) {
            if (!isViewDestroyed()) {
                WifiManager.getInstance().setPermissionGranted(PermissionManager.hasPermission(getHostContext()));
            }
        }
    }
}
