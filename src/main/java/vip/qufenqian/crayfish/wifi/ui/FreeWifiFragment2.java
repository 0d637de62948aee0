/*
 * Smaller free Wi-Fi screen with only the status panel and the real Wi-Fi list, with no tool row.
 * newInstance creates it with an empty arguments bundle. The base class listeners deliver Wi-Fi,
 * location and connection events here on the UI thread, and net state 4 is the only value shown as
 * connected. Location events also update the status text and show toasts about GPS or permission.
 */
package vip.qufenqian.crayfish.wifi.ui;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import common.ui.base.util.DimenUtil;
import app.netflow.core.tool.ToolLauncher;
import app.common.common.lib.ClickBinder;
import app.netflow.core.util.GpsUtil;
import app.netflow.core.util.OverlaySettingsHelper;
import common.app.core.util.ToastUtil;

import vip.qufenqian.crayfish.view.netflow.NetflowRealWifiView;
import vip.qufenqian.netflowlibrary.R;

public class FreeWifiFragment2 extends BaseFreeWifiFragment {

    public static FreeWifiFragment2 newInstance() {
        // An empty bundle is set so the fragment has an arguments object even though nothing is
        // passed in.
        Bundle args = new Bundle();
        FreeWifiFragment2 fragment = new FreeWifiFragment2();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.wifi_fragment_free_wifi2;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        setupTitle("免费上网", null, 0);

        // The views are set up before registerListeners so its callbacks find statusTv and the
        // other panel views in place.
        setupViews();

        realWifiView = (NetflowRealWifiView) findView(R.id.wifiRecyclerView);
        registerListeners();
    }

    public final void setupViews() {
        //增强信号
        ClickBinder.bind(findView(R.id.enhancedSignalTv), this::onEnhancedSignalClick);
        ClickBinder.bind(findView(R.id.connectTv), this::onConnectClick);

        //状态面板背景
        float radius = DimenUtil.dp(getActivity(), 8);
        GradientDrawable bgDrawable = new GradientDrawable();
        bgDrawable.setShape(GradientDrawable.RECTANGLE);
        bgDrawable.setColor(Color.parseColor("#ffffffff"));
        // Each pair is the x and y radius of one corner, clockwise from top-left, so only the top
        // two corners are rounded.
        bgDrawable.setCornerRadii(new float[]{radius, radius, radius, radius, 0, 0, 0, 0});
        findView(R.id.netflowStatePnl).setBackground(bgDrawable);
    }

    //连接Wifi
    private void onConnectClick(Object view) {
        OverlaySettingsHelper.openSettings(getActivity());
    }

    //增强信号
    private void onEnhancedSignalClick(Object view) {
        ToolLauncher.launchEnhancedSignal(getActivity());
    }

    @Override
    public void onWifiStatus(boolean isWifiEnabled, byte netState, String name) {
        TextView statusTv = (TextView) findView(R.id.statusTv);
        String contentText = "WiFi未连接";
        // Only state 4 puts the name on the status line; any other state shows the not-connected
        // text, whatever isWifiEnabled is.
        switch (netState) {
            case 4:
                contentText = name;
                break;
        }
        statusTv.setText(contentText);
    }

    @Override
    public void onLocationStatus(boolean enabled, byte netState, String name) {
        //定位权限相关
        TextView statusTv = (TextView) findView(R.id.statusTv);
        String contentText = "WiFi未连接";
        switch (netState) {
            // Only net state 4 shows the name; every other state shows the not-connected
            // text.
            case 4:
                contentText = name;
                break;
        }
        statusTv.setText(contentText);

        // With location granted, a toast appears only if GPS is off; with location not granted,
        // the permission toast always appears.
        if (enabled) {
            if (!GpsUtil.isGpsEnabled(getActivity())) {
                ToastUtil.show(getActivity(), "请打开GPS");
            }
        } else {
            ToastUtil.show(getActivity(), "请打开位置授权权限");
        }

    }

    @Override
    public void onConnectionInfo(byte netState, String name) {
        // State 4 alone counts as connected. For example, state 4 with name "Office" gives the
        // success icon, "Office" as status, the protected description and the enhance signal
        // button; state 0 gives the error icon, the not-connected text and the connect button.
        boolean isConnected = false;
        if (4 == netState) {
            isConnected = true;
        }

        ImageView stateIv = (ImageView) findView(R.id.wifiStateIv);
        stateIv.setImageResource(isConnected ? R.drawable.wifi_icon_conn_success : R.drawable.wifi_icon_conn_error);

        TextView netFlowStateTv = (TextView) findView(R.id.statusTv);
        netFlowStateTv.setText(isConnected ? name : "WiFi未连接");
        // A connected network reported as <unknown ssid>, compared ignoring case, hides the status
        // line instead of showing that placeholder.
        netFlowStateTv.setVisibility((isConnected && "<unknown ssid>".equalsIgnoreCase(name)) ? View.GONE : View.VISIBLE);

        TextView netFlowDescTv = (TextView) findView(R.id.descTv);
        netFlowDescTv.setText(isConnected ? "WiFi连接成功，安全保护中" : "连接WiFi获得更多服务");

        // Exactly one of the two buttons is visible: enhance signal when connected, connect
        // otherwise.
        findView(R.id.enhancedSignalTv).setVisibility(isConnected ? View.VISIBLE : View.GONE);
        findView(R.id.connectTv).setVisibility(isConnected ? View.GONE : View.VISIBLE);
    }
}
