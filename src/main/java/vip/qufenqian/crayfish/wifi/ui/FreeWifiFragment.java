/*
 * Free Wi-Fi screen that builds a status panel and a row of tool shortcuts, then keeps the panel
 * in step with the current connection. initView sets the title and builds the views, finds the two
 * Wi-Fi list views and registers the base class listeners, whose events reach the three overrides
 * here on the UI thread. Tool taps launch the speed test, phone accelerate, garbage clean and
 * enhanced signal tools through ToolLauncher. A free traffic tile is added only when AdManager
 * allows it, and it requests an interaction ad before launching. Net state 4 is the only value
 * treated as connected.
 */
package vip.qufenqian.crayfish.wifi.ui;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ad.sdk.core.base.manager.AdManager;
import common.ui.base.util.DimenUtil;
import app.netflow.core.tool.ToolLauncher;
import app.common.common.lib.ClickBinder;
import app.netflow.core.util.OverlaySettingsHelper;

import vip.qqf.component.ad.QfqAdLoaderUtil;
import vip.qufenqian.crayfish.view.netflow.NetflowFakeWifiView;
import vip.qufenqian.crayfish.view.netflow.NetflowRealWifiView;
import vip.qufenqian.netflowlibrary.R;

public class FreeWifiFragment extends BaseFreeWifiFragment {

    @Override
    public int getLayoutId() {
        return R.layout.wifi_fragment_free_wifi;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        setupTitle("免费上网", null, 0);

        // registerListeners comes last, after the views exist, because its callbacks update
        // statusTv and the other panel views.
        setupViews();

        fakeWifiView = (NetflowFakeWifiView) findView(R.id.fakeWifiRecyclerView);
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
        // Radii are x/y pairs for top-left, top-right, bottom-right and bottom-left, so only the
        // top corners are rounded; the tool panel's drawable below rounds only the bottom corners.
        bgDrawable.setCornerRadii(new float[]{radius, radius, radius, radius, 0, 0, 0, 0});
        findView(R.id.netflowStatePnl).setBackground(bgDrawable);

        //网络TOOL面板
        TextView netSpeedTestTv = createTipView("网络测速", R.drawable.wifi_icon_speed_measurement); //网络测速
        TextView phoneAccelerateTv = createTipView("手机优化", R.drawable.wifi_icon_phone_acceleration); //手机加速
        TextView garbageCleanTv = createTipView("清理垃圾", R.drawable.wifi_icon_garbage_clean); //清理垃圾

        ClickBinder.bind(netSpeedTestTv, this::onSpeedTestClick);
        ClickBinder.bind(phoneAccelerateTv, this::onPhoneAccelerateClick);
        ClickBinder.bind(garbageCleanTv, this::onGarbageCleanClick);

        GradientDrawable bg2Drawable = new GradientDrawable();
        bg2Drawable.setShape(GradientDrawable.RECTANGLE);
        bg2Drawable.setColor(Color.parseColor("#ffffffff"));
        bg2Drawable.setCornerRadii(new float[]{0, 0, 0, 0, radius, radius, radius, radius});

        // Width 0 with weight 1 gives each tile an equal share of the row: a third each for three
        // tiles, a quarter each when free traffic is added.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1);
        LinearLayout toolPnl = (LinearLayout) findView(R.id.netflowToolPnl);
        toolPnl.setBackground(bg2Drawable);
        toolPnl.addView(netSpeedTestTv, params);
        toolPnl.addView(phoneAccelerateTv, params);
        toolPnl.addView(garbageCleanTv, params);

        // Checked once during setup, so a later change to the flag does not add or remove the
        // tile.
        if (AdManager.getInstance().isFreeTrafficEnabled()) {
            //免费流量
            TextView freeTrafficTv = createTipView("免费流量", R.drawable.wifi_icon_free);

            ClickBinder.bind(freeTrafficTv, this::onFreeTrafficClick);
            toolPnl.addView(freeTrafficTv, params);
        }
    }

    //打开网络测速
    private void onSpeedTestClick(Object view) {
        ToolLauncher.launchSpeedTest(getActivity());
    }

    //手机加速
    private void onPhoneAccelerateClick(Object view) {
        ToolLauncher.launchPhoneAccelerate(getActivity());
    }

    //垃圾清理
    private void onGarbageCleanClick(Object view) {
        ToolLauncher.launchGarbageClean(getActivity());
    }

    //免费流量
    private void onFreeTrafficClick(Object view) {
        // Requests the freenet_interaction interaction ad first, then launches the free traffic
        // tool.
        QfqAdLoaderUtil.loadInteractionAd(getActivity(), 2, "freenet_interaction", false);

        ToolLauncher.launchFreeTraffic(getActivity());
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
        // Only state 4 shows the name; every other state shows the not-connected text, and
        // isWifiEnabled does not affect the result.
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
    }

    @Override
    public void onConnectionInfo(byte netState, String name) {
        // State 4 alone counts as connected. For example, state 4 with name "Home" shows the
        // success icon, "Home", the protected description and the enhance signal button; any other
        // state shows the error icon, the not-connected text and the connect button.
        boolean isConnected = false;
        if (4 == netState) {
            isConnected = true;
        }

        ImageView stateIv = (ImageView) findView(R.id.wifiStateIv);
        stateIv.setImageResource(isConnected ? R.drawable.wifi_icon_conn_success : R.drawable.wifi_icon_conn_error);

        TextView netFlowStateTv = (TextView) findView(R.id.statusTv);
        netFlowStateTv.setText(isConnected ? name : "WiFi未连接");
        // When connected but the name equals <unknown ssid> in any letter case, the status line is
        // hidden rather than showing that placeholder; in every other case it is visible.
        netFlowStateTv.setVisibility((isConnected && "<unknown ssid>".equalsIgnoreCase(name)) ? View.GONE : View.VISIBLE);

        TextView netFlowDescTv = (TextView) findView(R.id.descTv);
        netFlowDescTv.setText(isConnected ? "WiFi连接成功，安全保护中" : "连接WiFi获得更多服务");

        // The two buttons are mutually exclusive: enhance signal while connected, and connect,
        // which opens settings through OverlaySettingsHelper, otherwise.
        findView(R.id.enhancedSignalTv).setVisibility(isConnected ? View.VISIBLE : View.GONE);
        findView(R.id.connectTv).setVisibility(isConnected ? View.GONE : View.VISIBLE);
    }
}
