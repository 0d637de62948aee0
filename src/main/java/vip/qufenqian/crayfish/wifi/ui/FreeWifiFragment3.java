/*
 * Builds a free-WiFi home screen. initView sets the toolbar and its menu handler, fills the tool
 * panel, looks up the fake and real WiFi list views held by the base class, and then calls
 * registerListeners. Connection updates arrive through onConnectionInfo, which swaps the icon,
 * texts and colours and picks which action button is shown. The random field is created in
 * initView and read by onConnectionInfo, so initView has to run first. Each tool button passes its
 * click, together with the hosting activity, to ToolLauncher or OverlaySettingsHelper.
 */
package vip.qufenqian.crayfish.wifi.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Random;

import app.netflow.core.tool.ToolLauncher;
import app.common.common.lib.ClickBinder;
import app.netflow.core.util.OverlaySettingsHelper;
import app.common.common.lib.ImageLoader;

import vip.qufenqian.crayfish.function.phone.PhoneLostProtectionActivity;
import vip.qufenqian.crayfish.view.netflow.NetflowFakeWifiView;
import vip.qufenqian.crayfish.view.netflow.NetflowRealWifiView;
import vip.qufenqian.netflowlibrary.R;

public class FreeWifiFragment3 extends BaseFreeWifiFragment{

    /**
     * Time in milliseconds of the last accepted menu click. It starts at 0, so the first click
     * always passes the 800 ms check.
     */
    public long lastClickTime;
    public Random  random;

    private void onPhoneAccelerateClick(Object param) {
        ToolLauncher.launchPhoneAccelerate(getActivity());
    }

    private void onGarbageCleanClick(Object param) {
        ToolLauncher.launchGarbageClean(getActivity());
    }

    private void onEnhancedSignalClick(Object param) {
        ToolLauncher.launchEnhancedSignal(getActivity());
    }

    private boolean onMenuItemClick(MenuItem item) {
        // Drops menu clicks that come within 800 ms of the last accepted one. For example, a click
        // at 1300 after one accepted at 1000 differs by 300, so it returns false and leaves
        // lastClickTime at 1000.
        if (System.currentTimeMillis() - lastClickTime < 800) {
            return false;
        }
        lastClickTime = System.currentTimeMillis();
        if (item.getItemId() == R.id.warn) {
            startActivity(new Intent(getContext(), PhoneLostProtectionActivity.class));
            return true;
        }
        return false;
    }

    private void onConnectClick(Object param) {
        OverlaySettingsHelper.openSettings(getActivity());
    }

    private void onSpeedTestClick(Object param) {
        ToolLauncher.launchSpeedTest(getActivity());
    }

    /**
     * Attaches an empty arguments Bundle; no values are put into it.
     */
    public static FreeWifiFragment3 newInstance() {
        Bundle args = new Bundle();
        FreeWifiFragment3 fragment = new FreeWifiFragment3();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        random = new Random();
        setupToolbar(getResources().getString(R.string.app_name), this::onMenuItemClick, R.menu.menu_free_wifi_v3);
        setupToolButtons();
        // The base-class view fields are filled here, after the toolbar and buttons are set up and
        // before registerListeners runs.
        fakeWifiView = (NetflowFakeWifiView) findView(R.id.fakeWifiRecyclerView);
        realWifiView = (NetflowRealWifiView) findView(R.id.wifiRecyclerView);
        registerListeners();
    }

    @Override
    public int getLayoutId() {
        return R.layout.wifi_fragment_free_wifi3;
    }

    public final void setupToolButtons() {
        View enhancedSignalTv = findView(R.id.enhancedSignalTv);
        ClickBinder.bind(enhancedSignalTv, this::onEnhancedSignalClick);

        View connectTv = findView(R.id.connectTv);
        ClickBinder.bind(connectTv, this::onConnectClick);

        TextView speedTestTv = createTipView("网络测速", R.mipmap.wifi_icon_v3_4_speed_measurement);
        TextView phoneAccTv = createTipView("手机优化", R.mipmap.wifi_icon_v3_4_phone_acceleration);
        TextView garbageCleanTv = createTipView("清理垃圾", R.mipmap.wifi_icon_v3_4_garbage_clean);

        ClickBinder.bind(speedTestTv, this::onSpeedTestClick);
        ClickBinder.bind(phoneAccTv, this::onPhoneAccelerateClick);
        ClickBinder.bind(garbageCleanTv, this::onGarbageCleanClick);

        // One shared zero-width, weight-1 layout so the three tip views split the panel width
        // equally.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1);
        LinearLayout toolPnl = (LinearLayout) findView(R.id.netflowToolPnl);
        toolPnl.addView(speedTestTv, lp);
        toolPnl.addView(phoneAccTv, lp);
        toolPnl.addView(garbageCleanTv, lp);
    }

    @Override
    public void onWifiStatus(boolean isWifiEnabled, byte wifiStatus, String wifiName) {

    }

    @Override
    public void onLocationStatus(boolean granted, byte wifiStatus, String wifiName) {

    }

    @Override
    public void onConnectionInfo(byte status, String ssid) {
        // Status 4 is the only value treated as connected; any other byte shows the disconnected
        // state.
        boolean connected = 4 == status;
        ImageView iv = (ImageView) findView(R.id.wifiStateIv);
        ImageLoader.loadImage(getActivity(), iv, connected ? R.mipmap.wifi_icon_v3_4_conn_success : R.mipmap.wifi_icon_v3_4_conn_error);
        TextView statusTv = (TextView) findView(R.id.statusTv);
        statusTv.setText(connected ? "WiFi已连接" : "WiFi未连接");
        statusTv.setTextColor(getResources().getColor(connected ? R.color.wifi_v3_4_status_connected : R.color.wifi_v3_4_status_unconnected));

        setViewText(R.id.descTv, connected ? "正在使用免费流量" : "连接WiFi获取免费流量");
        // Latency is a random 25 to 85 ms, because nextInt(61) yields 0..60 and 25 is added. It
        // shows "--" when not connected.
        setViewText(R.id.speedDelayTv, connected ? String.format("%dms", random.nextInt(61) + 25) : "--");
        // The optimisation figure is a random 12 to 38 percent (0..26 plus 12). The doubled
        // percent sign prints a literal "%".
        setViewText(R.id.speedDelayOptimizeTv, connected ? String.format("%d%%", random.nextInt(27) + 12) : "--");

        // Exactly one of the two action buttons is visible: enhance-signal when connected, connect
        // otherwise.
        findView(R.id.enhancedSignalTv).setVisibility(connected ? View.VISIBLE : View.GONE);
        findView(R.id.connectTv).setVisibility(connected ? View.GONE : View.VISIBLE);
    }

}
