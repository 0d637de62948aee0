/*
 * Second free-WiFi home screen with the same flow as the other variant, plus a pair of tabs that
 * switch between the real and fake WiFi lists. initView wires the toolbar, the tool panel, the
 * list views, registerListeners and the two tab click handlers. setTabSelected keeps the tabs'
 * look and the lists' visibility in step. What the tool panel holds depends on whether AdManager
 * reports its feature as enabled. onConnectionInfo redraws the header, icon, texts and buttons
 * from the connection status, and onRequestPermissionsResult feeds the location permission result
 * into WifiStateManager.
 */
package vip.qufenqian.crayfish.wifi.ui;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import java.util.Random;

import app.netflow.core.tool.ToolLauncher;
import app.common.common.lib.ClickBinder;
import app.netflow.core.util.OverlaySettingsHelper;
import app.netflow.core.wifi.manager.WifiStateManager;
import app.common.common.lib.ImageLoader;

import ad.sdk.core.base.manager.AdManager;

import vip.qufenqian.crayfish.function.phone.PhoneLostProtectionActivity;
import vip.qufenqian.crayfish.function.usercenter.NetflowSettingActivity;
import vip.qufenqian.crayfish.permission.PermissionManager;
import vip.qufenqian.crayfish.view.netflow.NetflowFakeWifiView;
import vip.qufenqian.crayfish.view.netflow.NetflowRealWifiView;
import vip.qufenqian.crayfish.wifi.ui.risk.WifiRiskActivity;
import vip.qufenqian.netflowlibrary.R;

public class FreeWifiFragmentV4 extends BaseFreeWifiFragment {

    public long lastClickTime;
    public Random  random;

    public TextView realWifiTab;
    public TextView fakeWifiTab;

    /**
     * A tab click is ignored when its list is already visible, so repeated taps do not restyle the
     * tabs again.
     */
    private void onRealWifiTabClick() {
        if (realWifiView.getVisibility() == View.VISIBLE) {
            return;
        }
        setTabSelected(true);
    }

    private void onFakeWifiTabClick() {
        if (fakeWifiView.getVisibility() == View.VISIBLE) {
            return;
        }
        setTabSelected(false);
    }

    private void onEnhancedSignalClick(Object param) {
        ToolLauncher.launchEnhancedSignal(getActivity());
    }

    /**
     * Same 800 ms debounce as the other home screen. A rejected click does not move lastClickTime
     * forward.
     */
    private boolean onMenuItemClick(MenuItem item) {
        if (System.currentTimeMillis() - lastClickTime < 800) {
            return false;
        }
        lastClickTime = System.currentTimeMillis();
        if (item.getItemId() == R.id.warn_menu) {
            startActivity(new Intent(getContext(), PhoneLostProtectionActivity.class));
            return true;
        }
        if (item.getItemId() == R.id.setting_menu) {
            startActivity(new Intent(getContext(), NetflowSettingActivity.class));
            return false;
        }
        return false;
    }

    private void onRiskCheckClick(Object param) {
        startActivity(new Intent(getContext(), WifiRiskActivity.class));
    }

    private void onPhoneAccelerateClick(Object param) {
        ToolLauncher.launchPhoneAccelerate(getActivity());
    }

    private void onGarbageCleanClick(Object param) {
        ToolLauncher.launchGarbageClean(getActivity());
    }

    private void onConnectClick(Object param) {
        OverlaySettingsHelper.openSettings(getActivity());
    }

    public static FreeWifiFragmentV4 newInstance() {
        Bundle args = new Bundle();
        FreeWifiFragmentV4 fragment = new FreeWifiFragmentV4();
        fragment.setArguments(args);
        return fragment;
    }

    private void onSpeedTestClick(Object param) {
        ToolLauncher.launchSpeedTest(getActivity());
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        random = new Random();
        setupToolbar(getResources().getString(R.string.app_name), this::onMenuItemClick, R.menu.menu_free_wifi_v4);
        setupToolButtons();
        fakeWifiView = (NetflowFakeWifiView) findView(R.id.fakeWifiRecyclerView);
        realWifiView = (NetflowRealWifiView) findView(R.id.wifiRecyclerView);
        registerListeners();

        // setTabSelected reads these two fields, so calling it before this point would dereference
        // null.
        realWifiTab = (TextView) findView(R.id.real_wifi_tab_tv);
        fakeWifiTab = (TextView) findView(R.id.fake_wifi_tab_tv);
        ClickBinder.bind(realWifiTab, this::onRealWifiTabClick);
        ClickBinder.bind(fakeWifiTab, this::onFakeWifiTabClick);
    }

    @Override
    public int getLayoutId() {
        return R.layout.wifi_fragment_free_wifi_v4;
    }

    /**
     * Applies one selection to both tabs. The selected tab gets the tab background drawable and
     * the selected text colour; the other gets R.color.alpha and the unselected colour, and only
     * the matching list stays visible. For example, real=true shows realWifiView and hides
     * fakeWifiView.
     */
    public final void setTabSelected(boolean real) {
        realWifiTab.setBackgroundResource(real ? R.drawable.free_wifi_v4_bg_tab_name : R.color.alpha);
        realWifiTab.setTextColor(getResources().getColor(real ? R.color.free_wifi_v4_tab_name_selected : R.color.free_wifi_v4_tab_name_unselected));
        realWifiView.setVisibility(real ? View.VISIBLE : View.GONE);

        fakeWifiTab.setBackgroundResource(!real ? R.drawable.free_wifi_v4_bg_tab_name : R.color.alpha);
        fakeWifiTab.setTextColor(getResources().getColor(!real ? R.color.free_wifi_v4_tab_name_selected : R.color.free_wifi_v4_tab_name_unselected));
        fakeWifiView.setVisibility(real ? View.GONE : View.VISIBLE);
    }

    public final void setupToolButtons() {
        View enhancedSignalTv = findView(R.id.enhancedSignalTv);
        ClickBinder.bind(enhancedSignalTv, this::onEnhancedSignalClick);

        View connectTv = findView(R.id.connectTv);
        ClickBinder.bind(connectTv, this::onConnectClick);

        // One shared zero-width, weight-1 layout, so every tip view added below takes an equal
        // share of the panel.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1);
        LinearLayout toolPnl = (LinearLayout) findView(R.id.netflowToolPnl);

        // The speed-test and risk-check tips are added only when the feature flag is on, and then
        // they come first. The panel therefore holds four equal columns with the flag on and two
        // with it off.
        if (AdManager.getInstance().isFeatureEnabled()) {
            TextView speedTestTv = createTipView("网络测速",  R.mipmap.wifi_icon_v3_4_speed_measurement);
            TextView riskTipTv = createTipView("安全检测",  R.mipmap.free_wifi_v4_iv_tools_risk_check);
            ClickBinder.bind(speedTestTv, this::onSpeedTestClick);
            ClickBinder.bind(riskTipTv, this::onRiskCheckClick);
            toolPnl.addView(speedTestTv, lp);
            toolPnl.addView(riskTipTv, lp);
        }

        TextView phoneAccTv = createTipView("手机优化", R.mipmap.wifi_icon_v3_4_phone_acceleration);
        TextView garbageCleanTv = createTipView("清理垃圾", R.mipmap.wifi_icon_v3_4_garbage_clean);
        ClickBinder.bind(phoneAccTv, this::onPhoneAccelerateClick);
        ClickBinder.bind(garbageCleanTv, this::onGarbageCleanClick);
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
        // Status 4 is the only value treated as connected.
        boolean connected = 4 == status;

        // The header background also switches between the normal and error images, unlike the
        // other variant, which changes only the icon.
        findView(R.id.toolbarRoot).setBackgroundResource(connected ? R.mipmap.free_wifi_v4_bg_head : R.mipmap.free_wifi_v4_bg_head_error);

        ImageView iv = (ImageView) findView(R.id.wifiStateIv);
        ImageLoader.loadImage(getActivity(), iv, connected ? R.mipmap.free_wifi_v4_iv_conn_success : R.mipmap.free_wifi_v4_iv_conn_error);

        setViewText(R.id.statusTv, connected ? "WiFi已连接" : "WiFi未连接");
        setViewText(R.id.descTv, connected ? "正在使用免费流量" : "连接WiFi获取免费流量");
        // Random 25 to 85 ms latency and 12 to 38 percent optimisation when connected, "--"
        // otherwise.
        setViewText(R.id.speedDelayTv, connected ? String.format("%dms", random.nextInt(61) + 25) : "--");
        setViewText(R.id.speedDelayOptimizeTv, connected ? String.format("%d%%", random.nextInt(27) + 12) : "--");

        // Only one action button is visible at a time: enhance-signal when connected, connect when
        // not.
        findView(R.id.enhancedSignalTv).setVisibility(connected ? View.VISIBLE : View.GONE);
        findView(R.id.connectTv).setVisibility(connected ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 123 is handled. For each returned permission equal to the location
        // permission string, the grant result at the same index sets WifiStateManager's location
        // flag; other permissions in the same result are ignored.
        if (requestCode == 123) {
            for (int i = 0; i < permissions.length; i++) {
                String permission = permissions[i];
                if (PermissionManager.TPermission.LOCATION.stringValue().equals(permission)) {
                    // 接受返回结果
                    WifiStateManager.getInstance().setLocationGranted(grantResults[i] == PackageManager.PERMISSION_GRANTED);
                }
            }
        }
    }
}
