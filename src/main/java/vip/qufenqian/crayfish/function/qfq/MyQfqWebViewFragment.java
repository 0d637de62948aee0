/*
 * Hosts a web page for one bottom tab and feeds it native data by running JavaScript calls in its
 * WebView. The tab name, read in onCreate from saved state or arguments, decides which features
 * are active. The walk tab handles the activity-recognition permission and step events. The
 * netflow tab registers app-lifecycle, connection, Wi-Fi and location listeners and answers
 * app-usage and permission events, all delivered by EventBus on the main thread. Step data that
 * arrives before the page is ready is held in pendingStepData and pushed when the fragment becomes
 * visible again.
 */
package vip.qufenqian.crayfish.function.qfq;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import sdk.app.common.task.UsageListTask;
import sdk.app.common.task.AsyncTaskFactory;
import sdk.app.common.bridge.PageJsBridge;
import sdk.app.common.bridge.AppUsageEvent;
import sdk.app.common.bridge.JsBridge;
import sdk.app.common.bridge.StepEvent;
import sdk.app.common.bridge.PermissionEvent;
import app.netflow.core.event.callback.StatusCallback;
import app.netflow.core.event.hub.EventHub;
import core.common.base.lifecycle.AppLifecycleListener;
import app.netflow.core.wifi.manager.WifiStateManager;
import core.common.base.manager.AppLifecycleHub;
import sdk.app.common.util.AppUsageUtil;
import sdk.app.common.util.NavigationStateHolder;
import sdk.app.common.util.ActivityRecognitionHelper;
import core.common.base.page.listener.PageListener;
import sdk.base.device.compat.DeviceUtil;
import sdk.base.web.page.StepData;
import sdk.base.web.page.WebPageListener;
import netkit.common.helper.util.JsonUtil;

import ad.sdk.core.base.manager.AdManager;

import vip.qqf.common.dto.QfqModuleConfig;
import vip.qqf.component.web.QfqCommonWebFragment;
import vip.qufenqian.crayfish.constant.BottomTabEnum;

/**
 * <pre>
 *     desc   : 展示网页界面
 * </pre>
 */
public class MyQfqWebViewFragment extends QfqCommonWebFragment implements WebPageListener {

    /**
     * Background job that resolves app usage; it is non-null while a lookup runs, so further
     * AppUsageEvents are dropped until callbackAppUsageList clears it or onDestroy cancels it.
     */
    public UsageListTask usageListTask;
    /**
     * Compared against BottomTabEnum names to pick walk or netflow behaviour.
     */
    public String tabName;
    public AppLifecycleListener netflowListener;
    /**
     * Guards initListeners so the netflow listeners are registered at most once per instance.
     */
    public boolean initialized;
    public JsBridge jsBridge;
    public WifiStateManager.LocationStatusListener locationStatusListener;
    public WifiStateManager.WifiStatusListener wifiStatusListener;
    public StatusCallback connectionStateCallback;
    /**
     * Latest step data received while pageReady was false; each new value overwrites the last, and
     * it is cleared once pushed.
     */
    public StepData pendingStepData;


    /**
     * Packs the page URL, the module's extra config as JSON (left out when that JSON is empty) and
     * the tab name into the arguments that onCreate reads back.
     */
    public static MyQfqWebViewFragment newInstance(QfqModuleConfig config, String tabName) {
        Bundle args = new Bundle();
        args.putString("ext_webView_from_url", config.getUrl());
        String extJson = JsonUtil.toJson(config.getExt());
        if (!TextUtils.isEmpty(extJson)) {
            args.putString("ext_webView_pageconfig", extJson);
        }
        // 底部类型
        args.putString("bottomTabName", tabName);
        MyQfqWebViewFragment fragment = new MyQfqWebViewFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state takes priority over arguments, so the tab name survives recreation;
        // onSaveInstanceState writes it under the same key.
        if (savedInstanceState != null) {
            tabName = savedInstanceState.getString("bottomTabName");
        } else {
            tabName = getArguments().getString("bottomTabName");
        }//end

        // Only the netflow tab registers lifecycle and network listeners.
        if (isNetflowTab()) {
            initListeners();
        }

        if (BottomTabEnum.qfq_web_walk.name().equals(tabName)) {
            // 运动页申请权限
            if (DeviceUtil.isStepCounterAvailable()
                    && ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACTIVITY_RECOGNITION) != PackageManager.PERMISSION_GRANTED) {
                // When AdManager reports requests as blocked, no prompt is shown and tracking is
                // not started here either.
                if (!AdManager.getInstance().isRequestBlocked()) {
                    // Request code 123 is matched again in onRequestPermissionsResult.
                    requestPermissions(new String[]{Manifest.permission.ACTIVITY_RECOGNITION}, 123);
                }
            } else {
                // Reached when there is no step counter or the permission is already granted, so
                // tracking starts at once.
                ActivityRecognitionHelper.getInstance().startTracking(getActivity());
            }//end if
        }//end if
        // Registered for every tab; each subscriber below does its own tab check.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result means the request was interrupted, so nothing is reported to the page.
        if (permissions.length == 0) {
            return;
        }
        if (requestCode == 123) {
            for (int i = 0; i < permissions.length; i++) {
                String permission = permissions[i];
                boolean granted = false;
                if (Manifest.permission.ACTIVITY_RECOGNITION.equals(permission)) {
                    granted = grantResults[i] == PackageManager.PERMISSION_GRANTED;
                    if (granted) {
                        ActivityRecognitionHelper.getInstance().startTracking(getActivity());
                    }
                    // The page learns the outcome either way: permissionChange("RECOGNITION", 1)
                    // when granted, 0 when denied.
                    loadJs("javascript:permissionChange(\"%s\", %d)", "RECOGNITION", granted ? 1 : 0);
                }//end if
            }//end for
        }//end if
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        try {
            if (usageListTask != null) {
                // Cancelling with interruption stops a lookup still in progress; any exception is
                // swallowed so the listener cleanup below still runs.
                usageListTask.cancel(true);
            }
            usageListTask = null;
        } catch (Exception ignored) {
        }
        // 移除
        if (netflowListener != null) {
            AppLifecycleHub.getInstance().removeListener(netflowListener);
        }
        if (connectionStateCallback != null) {
            EventHub.getInstance().unregister(connectionStateCallback);
        }
        // 网络状态变化
        if (wifiStatusListener != null) {
            WifiStateManager.getInstance().removeWifiListener(wifiStatusListener);
        }
        if (locationStatusListener != null) {
            WifiStateManager.getInstance().removeLocationListener(locationStatusListener);
        }
        super.onDestroy();
    }//end

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(StepEvent event) {
        // Events can arrive after detach or before the WebView exists; both cases are ignored.
        if (!isAdded() || getWebView() == null) {
            return;
        }
        if (BottomTabEnum.qfq_web_walk.name().equalsIgnoreCase(tabName)) {
            // The date is quoted and the count inserted as a bare number.
            getWebView().loadUrl("javascript:setSetpCount(\"" + event.date + "\"," + event.count + ")");
        }
    }

    @Override
    public void onVisibilityChanged(boolean isVisible) {
        super.onVisibilityChanged(isVisible);
        // 修改标记
        if (isAdded()) {
            // The flag is false only when this is the netflow tab and it has just become visible;
            // any other tab, or a hidden netflow tab, sets it true.
            NavigationStateHolder.getInstance().setVisible(!isNetflowTab() || !isVisible);
        }
        // 回到该页面时推送缓存的数据
        if (isVisible && jsBridge != null && pendingStepData != null) {
            // 立即推送
            pushStepData(pendingStepData);
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        if (!TextUtils.isEmpty(tabName)) {
            outState.putString("bottomTabName", tabName);
        }//end if
        super.onSaveInstanceState(outState);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(AppUsageEvent event) {
        // 非流量页面，直接忽略
        if (!isNetflowTab() || getActivity() == null || getActivity().isFinishing() || getActivity().isDestroyed()) {
            return;
        }
        // 避免重复执行
        if (usageListTask != null) {
            return;
        }
        // Takes an empty first step, a step that produces the usage string, and a step that hands
        // that string to the page.
        usageListTask = AsyncTaskFactory.create(() -> {

        }, () -> {
            return resolveAppUsage(event);
        }, data -> {
            this.callbackAppUsageList(data);
        });
    }

    /**
     * 网络连接状态变化
     */
    private void notifyNetworkState(boolean enable, byte status, String name) {
        // Skips the update when the WebView or host activity is gone, and posts the JavaScript
        // call to the UI thread; the enable flag is not passed on.
        if (getWebView() == null || isActivityGone()) {
            return;
        }
        getActivity().runOnUiThread(() -> evaluateNetworkState(status, name));
    }

    private void evaluateNetworkState(byte status, String name) {
        // Example: status 2 and name "home" give javascript:getNetworkState(2,"home"); the byte is
        // printed as a decimal number.
        String js = String.format("javascript:getNetworkState(%d,\"%s\")", status, name);
        getWebView().loadUrl(js);
    }

    private void callbackAppUsageList(String data) {
        // Clearing the task first lets the next AppUsageEvent start a new lookup.
        this.usageListTask = null;
        if (getWebView() != null) {
            // The data is inserted without quotes, so the page receives it as a JavaScript literal
            // rather than a string.
            getWebView().loadUrl("javascript:getAppUsageListDataBack(" + data + ")");
        }
    }

    public void initListeners() {
        if (initialized) {
            return;
        }
        initialized = true;
        // app前后台
        this.netflowListener = new PageListener(this);
        AppLifecycleHub.getInstance().addListener(netflowListener);
        // 网络状态
        this.connectionStateCallback = (state, name) -> notifyConnectionState(state, name);
        // The Wi-Fi and location callbacks share notifyNetworkState; only their state and name
        // reach the page.
        this.wifiStatusListener = (enabled, state, name) -> notifyNetworkState(enabled, state, name);
        this.locationStatusListener = (granted, state, name) -> notifyNetworkState(granted, state, name);
        EventHub.getInstance().register(connectionStateCallback);
        WifiStateManager.getInstance().addLocationListener(locationStatusListener);
        WifiStateManager.getInstance().addWifiListener(wifiStatusListener);
    }

    /**
     * Same guard and UI-thread hop as notifyNetworkState, for connection events from EventHub.
     */
    private void notifyConnectionState(byte status, String name) {
        if (getWebView() == null || isActivityGone()) {
            return;
        }
        getActivity().runOnUiThread(() -> evaluateNetworkState(status, name));
    }

    /**
     * 应用使用情况
     */
    private String resolveAppUsage(AppUsageEvent event) throws Exception {
        // Looks up usage for event.packageName from event.startTime, using the activity as
        // context.
        return AppUsageUtil.getAppUsage(getActivity(), event.packageName, event.startTime);
    }//end

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(PermissionEvent event) {
        if (!isNetflowTab() || getActivity() == null || getActivity().isFinishing() || getActivity().isDestroyed() || getWebView() == null) {
            return;
        }
        // Example: a granted event gives permissionChange("<permission>", 1); a denial sends 0.
        String js = String.format("javascript:permissionChange(\"%s\", %d)", event.permission, (event.granted ? 1 : 0));
        getWebView().loadUrl(js);
    }//end

    @Override
    public void pushStepData(StepData data) {
        // pageReady is inherited; while it is false the data is only cached, and
        // onVisibilityChanged retries the push.
        if (!pageReady) {
            // 页面未就绪时先缓存，回到该页面后再推送
            this.pendingStepData = data;
            return;
        }
        this.pendingStepData = null;
        // Example: 1200 steps, target 6000, 600 s, speed 2.0, status 1, date d, type 0, distance
        // 0.84 gives fn(1200,6000,600,2.000000,1,"d",0,0.8). Speed is printed with six decimals,
        // and distance is rounded to one, both with a dot whatever the device's locale.
        String js = String.format(Locale.US,
                "javascript:%s(%d,%d,%d,%f,%d,\"%s\",%d,%.1f)",
                jsBridge.getFunctionName(),
                data.getStepCount(),
                data.getTargetSteps(),
                data.getDurationSeconds(),
                data.getSpeed(),
                data.getStatus(),
                data.getDate(),
                data.getType(),
                data.getDistance());
        // runJs posts the call onto the WebView's message queue.
        runJs(js);
    }

    public final boolean isNetflowTab() {
        // Case-insensitive, unlike the exact walk-tab check in onCreate.
        return BottomTabEnum.qfq_web_netflow.name().equalsIgnoreCase(tabName);
    }

    public final boolean isActivityGone() {
        // True when the fragment is detached or its activity is missing, destroyed or finishing;
        // the network notifiers use it to skip updates.
        return isDetached() || !isAdded() || getActivity() == null || getActivity().isDestroyed() || getActivity().isFinishing();
    }

    @Override
    public void setupWebView() {
        super.setupWebView();
        // 初始化网页交互接口
        this.jsBridge = new JsBridge(this);
        // The page reaches these objects as window.DRQFQ and window.QFQ_SYSTEM.
        getWebView().addJavascriptInterface(new PageJsBridge(this), "DRQFQ");
        getWebView().addJavascriptInterface(jsBridge, "QFQ_SYSTEM");
    }

    public final void runJs(String js) {
        // Null, empty or non-javascript: strings are ignored.
        if (TextUtils.isEmpty(js) || !js.startsWith("javascript:")) {
            return;
        }
        WebView webView = getWebView();
        if (webView != null) {
            // Posting defers loadUrl to the WebView's own thread, so callers need not be on the UI
            // thread.
            webView.post(() -> webView.loadUrl(js));
        }
    }

    /**
     * Same as runJs, but formats the template with params in the device locale first, e.g.
     * ("javascript:f(%d)", 1) runs javascript:f(1).
     */
    public final void loadJs(String js, Object... params) {
        if (TextUtils.isEmpty(js) || !js.startsWith("javascript:")) {
            return;
        }
        WebView webView = getWebView();
        if (webView != null) {
            webView.post(() -> webView.loadUrl(String.format(Locale.getDefault(), js,params)));
        }
    }//end
}
