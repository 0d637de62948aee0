/*
 * Shows the current WiFi name and connection status, fixed signal and quality panels, and links to
 * a network-detail web page and a speed-test web page. initView registers a page lifecycle
 * listener plus three status listeners with WifiStateManager and EventHub, keeping each one in a
 * field so that onDestroy can remove the same instances. Each status callback switches to the UI
 * thread through the activity and ends in updateConnectionInfo, which does nothing once the
 * fragment is detached or destroyed. Becoming visible refreshes the location-granted flag from
 * PermissionManager.
 */
package vip.qufenqian.crayfish.wifi.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import java.util.Random;

import core.common.base.manager.AppLifecycleHub;
import app.netflow.core.event.hub.EventHub;
import app.netflow.core.event.callback.StatusCallback;
import core.common.base.lifecycle.AppLifecycleListener;
import core.common.base.page.listener.PageListener;
import app.common.common.lib.ClickBinder;
import app.netflow.core.util.GpsUtil;
import common.app.core.util.ToastUtil;
import app.netflow.core.wifi.manager.WifiStateManager;
import netkit.common.device.DeviceInfoProvider;
import netkit.common.helper.util.JsonUtil;
import app.common.common.data.data.WebPageParams;
import app.module.module.config.UrlConfig;
import app.common.common.lib.WebPageLauncher;

import core.common.base.util.Prefs;

import vip.qufenqian.crayfish.function.base_abstract.BaseFragment;
import vip.qufenqian.crayfish.permission.PermissionManager;
import vip.qufenqian.crayfish.view.netflow.NetflowRealWifiView;
import vip.qufenqian.netflowlibrary.R;

public class NormalWifiFragment extends BaseFragment {

    public TextView speedTitleTv;
    /**
     * These fields hold the exact objects registered in initView. A method reference created again
     * later is not guaranteed to be the same object, so removal uses these stored ones.
     */
    public AppLifecycleListener lifecycleListener;
    public WifiStateManager.WifiStatusListener wifiStatusListener;
    public WifiStateManager.LocationStatusListener locationListener;
    public StatusCallback statusCallback;

    /**
     * Runs on the UI thread via onGpsStatusChanged. After the text is updated, a toast follows:
     * granted with GPS off asks to turn on GPS, not granted asks for the location permission, and
     * granted with GPS on shows nothing.
     */
    private void handleWifiConnectResult(byte wifiStatus, String wifiName, boolean granted) {
        if (isDetachedOrDestroyed()) {
            return;
        }

        boolean connected = 4 == wifiStatus;
        updateConnectionInfo(connected, wifiName);
        if (granted) {
            if (!GpsUtil.isGpsEnabled(getActivity())) {
                ToastUtil.show(getActivity(), "请打开GPS");
            }
        } else {
            ToastUtil.show(getActivity(), "请打开位置授权权限");
        }
    }

    /**
     * The listener's arguments arrive with granted first; they are reordered when passed to
     * handleWifiConnectResult.
     */
    private void onGpsStatusChanged(boolean granted, byte wifiStatus, String wifiName){
        getActivity().runOnUiThread(() -> handleWifiConnectResult(wifiStatus, wifiName, granted));
    }

    private void onConnectStateChanged(boolean wifiEnabled, byte wifiStatus, String wifiName) {
        getActivity().runOnUiThread(() -> onWifiConnectedUi(wifiStatus, wifiName));
    }

    private void onWifiConnectedUi(byte wifiStatus, String wifiName) {
        boolean connected = 4 == wifiStatus;
        updateConnectionInfo(connected, wifiName);
    }

    /**
     * EventHub status callback; it ends in the same text update as the WiFi listener.
     */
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
        // The speed-test page is the configured base URL with a fixed path appended.
        params.setUrl(UrlConfig.getBaseUrl() + "speedtest2");
        WebPageLauncher.launch(activity, params);
    }

    private void onNetworkDetailClick(Object param) {
        // The device info is serialised to JSON and stored under the key "phoneinfo" before the
        // page with the same path is launched.
        Prefs.putString(getActivity(), "phoneinfo", JsonUtil.toJson(DeviceInfoProvider.getInstance().getDeviceInfo(getContext())));
        FragmentActivity activity = getActivity();
        WebPageParams params = new WebPageParams();
        params.setUrl(UrlConfig.getBaseUrl() + "phoneinfo");
        WebPageLauncher.launch(activity, params);
    }

    private void onWifiStateUi(byte wifiStatus, String wifiName) {
        boolean connected = 4 == wifiStatus;
        updateConnectionInfo(connected, wifiName);
    }

    @Override
    public void onDestroy() {
        // Each listener is removed only if initView created it. Destroying the fragment before
        // initView therefore never passes null to the hubs.
        if (lifecycleListener != null) {
            AppLifecycleHub.getInstance().removeListener(lifecycleListener);
        }
        if (wifiStatusListener != null) {
            WifiStateManager.getInstance().removeWifiListener(wifiStatusListener);
        }
        if (statusCallback != null) {
            EventHub.getInstance().unregister(statusCallback);
        }
        if (locationListener != null) {
            WifiStateManager.getInstance().removeLocationListener(locationListener);
        }
        super.onDestroy();
    }

    public final void updateConnectionInfo(boolean connected, String ssid) {
        if (isDetachedOrDestroyed()) {
            return;
        }

        // An empty or null SSID is shown as "--".
        setViewText(R.id.ssidTv, TextUtils.isEmpty(ssid) ? "--" : ssid);
        setViewText(R.id.statusTv, connected ? "已连接" : "WiFi未连接");
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        NetflowRealWifiView wifiListView = (NetflowRealWifiView) findView(R.id.normalWifiListView);

        // speedTitleTv is kept as a field, while the other panel labels are set once below. The
        // signal value is a random 95 to 100 percent, because nextInt(6) yields 0..5.
        speedTitleTv = (TextView) findView(R.id.speedPnl).findViewById(R.id.titleTv);
        ((TextView) findView(R.id.signalPnl).findViewById(R.id.titleTv)).setText((95 + new Random().nextInt(6)) + "%");

        ((TextView) findView(R.id.signalPnl).findViewById(R.id.descTv)).setText("信号强度");
        ((TextView) findView(R.id.speedPnl).findViewById(R.id.descTv)).setText("当前网速");

        ((TextView) findView(R.id.qualityPnl).findViewById(R.id.titleTv)).setText("良好");
        ((TextView) findView(R.id.qualityPnl).findViewById(R.id.descTv)).setText("wifi质量");

        ClickBinder.bind(findView(R.id.networkDetailPnl), this::onNetworkDetailClick);
        ClickBinder.bind(findView(R.id.wifiSpeedPnl), this::onWifiSpeedTestClick);

        // Four registrations in all: the page lifecycle listener, then the location, WiFi and
        // EventHub callbacks. onDestroy removes each of them.
        lifecycleListener = new PageListener(this);
        AppLifecycleHub.getInstance().addListener(lifecycleListener);
        statusCallback = this::onWifiInfoChanged;
        wifiStatusListener = this::onConnectStateChanged;
        locationListener = this::onGpsStatusChanged;
        WifiStateManager.getInstance().addLocationListener(locationListener);
        WifiStateManager.getInstance().addWifiListener(wifiStatusListener);
        EventHub.getInstance().register(statusCallback);
    }

    @Override
    public int getLayoutId() {
        return R.layout.wifi_fragment_normal_wifi;
    }

    @Override
    public void onVisibleChanged(boolean isVisibleToUser) {
        super.onVisibleChanged(isVisibleToUser);
        // Each time the fragment becomes visible, the permission flag in WifiStateManager is refreshed,
        // since the permission may have changed while the fragment was hidden.
        if (isVisibleToUser) {
            // This guard keeps getFragmentContext from being called after the fragment is detached
            // or destroyed.
            if (!isDetachedOrDestroyed()) {
                WifiStateManager.getInstance().setLocationGranted(PermissionManager.hasPermission(getFragmentContext()));
            }
        }
    }
}
