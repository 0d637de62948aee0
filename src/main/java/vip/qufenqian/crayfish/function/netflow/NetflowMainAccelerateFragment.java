/*
 * Drives the network-acceleration tab page. It shows the current connection as a Wi-Fi name or
 * mobile carrier, a signal-quality word and a status icon, alongside a main accelerate button and
 * five tool shortcuts; when ads are available it also shows promo entries and a feed ad. initView
 * wires the shortcuts, registers a lifecycle listener, a pre-Android-9 signal listener and a
 * network status callback, then starts the guide chain, and onDestroy undoes those registrations
 * and dismisses open guides. Network updates arrive through onNetworkStatus and flow into
 * updateWifiState for the page and updateStatusView for the acceleration guide dialog, which
 * mirrors the same widgets. The guideShowing flag and the three dialog fields are shared state
 * that keep one guide on screen at a time.
 */
package vip.qufenqian.crayfish.function.netflow;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import app.common.common.lib.ClickBinder;
import core.common.base.util.NetworkUtil;
import core.common.base.util.Prefs;
import app.netflow.core.event.callback.StatusCallback;
import app.netflow.core.tool.ToolLauncher;
import common.app.core.dialog.GuideDialog;
import common.app.core.event.TabJumpEvent;
import core.common.base.lifecycle.AppLifecycleListener;
import core.common.base.manager.AppLifecycleHub;
import sdk.app.common.util.FeedAdLoader;
import core.common.base.page.listener.PageListener;
import core.model.data.menu.MenuItem2;
import app.netflow.core.event.hub.EventHub;

import ad.sdk.core.base.manager.AdManager;

import vip.qufenqian.cleaner.boost.ScanRamActivity;
import vip.qufenqian.cleaner.junk.JunkActivity;
import vip.qufenqian.crayfish.constant.BottomTabEnum;
import vip.qufenqian.crayfish.function.base_abstract.BaseFragment;
import vip.qufenqian.netflowlibrary.R;

/**
 * Fragment whose views come from getLayoutId; the public fields below are read and written by the
 * listeners and callbacks created in initView and registerSignalListener.
 */
public class NetflowMainAccelerateFragment extends BaseFragment {
    
    /* 连接信号 */
    public int signalLevel = 4;
    /* 信号监听 */
    @Nullable
    public PhoneStateListener signalListener;
    /**
     * Added to AppLifecycleHub in initView and removed in onDestroy; the same instance must reach
     * both calls.
     */
    public AppLifecycleListener lifecycleListener;
    /**
     * Receives (strength, ssid) from EventHub and forwards them to onNetworkStatus; kept in a
     * field because onDestroy needs the same reference to unregister it.
     */
    public StatusCallback statusCallback;
    
    /**
     * Loaded once in initView and shared by the page's rotateIv and the guide dialog's rotateIv;
     * null until initView runs.
     */
    @Nullable
    public Animation rotateAnim;
    /**
     * Time of the last feed-ad request in epoch millis; it starts at 0, so the first loadFeedAd
     * call always passes the 5-second guard.
     */
    public long lastAdLoadTime;
    
    /**
     * True while a guide dialog is up; showGuide returns at once while it is set, and every
     * confirm or cancel callback clears it.
     */
    public boolean guideShowing;
    /**
     * Each holds its guide while shown and is reset to null by that guide's callbacks; onDestroy
     * dismisses whichever are still non-null.
     */
    public GuideDialog guideDialog, cleanerDialog, redPacketDialog;
    
    /**
     * Shows at most one first-run guide per call, in fixed order: acceleration, then cleaner, then
     * red packet (only when an ad exists). Each step's Prefs flag is set to 1 right after showing,
     * so a step is offered once; cancelling either of the first two calls showGuide again, which
     * then finds that flag set and moves to the next step. Any exception is swallowed, so a
     * missing view simply means no guide.
     */
    public final void showGuide() {
        try {
            if (guideShowing) {
                return;
            }
            // The dialog needs a live visible host; when this fails, a later
            // onVisibleChanged(true) calls showGuide again.
            if (!isVisible() || getActivity() == null || getActivity().isFinishing() || getActivity().isDestroyed()) {
                return;
            }
            // A stored value of 0 or less is treated as not yet shown.
            if (Prefs.getInt(getFragmentContext(), "netflow_show_guide_acceleration") <= 0) {
                guideShowing = true;
                int[] locations = new int[2];
                View view = findView(R.id.rotateIv);
                view.getLocationOnScreen(locations);
                // Only x is halved before positioning; a rotateIv at screen x 400, y 900 places
                // the dialog at x 200, y 900.
                locations[0] = locations[0] / 2;
                guideDialog = createGuideDialog(R.layout.netflow_dialog_guide_acceleration, locations, new GuideDialog.GuideDialogCallback() {
                    @Override
                    public void onConfirm() {
                        startAcceleration();
                        guideDialog = null;
                        guideShowing = false;
                    }
                    
                    @Override
                    public void onCancel() {
                        guideDialog = null;
                        guideShowing = false;
                        showGuide();
                    }
                });
                // The acceleration guide layout repeats the page's status widgets, so it is filled
                // with the current level before it appears; onNetworkStatus keeps it current while
                // guideDialog is non-null.
                byte strength = NetworkUtil.getNetworkLevel(getFragmentContext());
                View dialogRoot = guideDialog.findViewById(R.id.dialogRoot);
                updateStatusView(strength, dialogRoot);
                guideDialog.show();
                // Marked shown as soon as it appears, so leaving the page with the dialog still
                // open also counts as shown.
                Prefs.putInt(getFragmentContext(), "netflow_show_guide_acceleration", 1);
            } else if (Prefs.getInt(getFragmentContext(), "netflow_show_guide_cleaner") <= 0) {
                guideShowing = true;
                int[] locations = new int[2];
                // Anchored at the garbage-clean shortcut's screen position, without the x halving
                // used for the acceleration guide.
                View view = findView(R.id.garbageCleanPnl);
                view.getLocationOnScreen(locations);
                cleanerDialog = createGuideDialog(R.layout.netflow_dialog_guide_cleaner, locations, new GuideDialog.GuideDialogCallback() {
                    @Override
                    public void onConfirm() {
                        ScanRamActivity.scanFlag = 0;
                        JunkActivity.scanFlag = 0;
                        startActivity(new Intent(getFragmentContext(), JunkActivity.class));
                        cleanerDialog = null;
                        guideShowing = false;
                    }
                    
                    @Override
                    public void onCancel() {
                        cleanerDialog = null;
                        guideShowing = false;
                        showGuide();
                    }
                });
                cleanerDialog.show();
                Prefs.putInt(getFragmentContext(), "netflow_show_guide_cleaner", 1);
            } else if (AdManager.getInstance().hasAd()) {
                if (Prefs.getInt(getFragmentContext(), "netflow_show_guide_redpacket") > 0) {
                    return;
                }
                guideShowing = true;
                // Null locations leave the dialog window at its default position.
                redPacketDialog = createGuideDialog(R.layout.netflow_dialog_guide_redpacket, null, new GuideDialog.GuideDialogCallback() {
                    @Override
                    public void onConfirm() {
                        EventBus.getDefault().post(new TabJumpEvent(BottomTabEnum.qfq_web_netflow));
                        redPacketDialog = null;
                        guideShowing = false;
                    }
                    
                    @Override
                    public void onCancel() {
                        // Cancel ends the chain here, as this is the last step.
                        redPacketDialog = null;
                        guideShowing = false;
                    }
                });
                redPacketDialog.show();
                Prefs.putInt(getFragmentContext(), "netflow_show_guide_redpacket", 1);
            }
        } catch (Exception e) {
        }
    }
    
    @Override
    public void onVisibleChanged(boolean isVisibleToUser) {
        super.onVisibleChanged(isVisibleToUser);
        if (isVisibleToUser) {
            showGuide();
        }
    }
    
    public final void startAcceleration() {
        // Saves the click time that setAccelerateButton compares against, then refreshes the page
        // so the button shows 一键加速 again for the next hour, then opens ScanRamActivity.
        Prefs.putLong(getActivity(), "netflow_accelerate_lastClicked", System.currentTimeMillis());
        byte strength = NetworkUtil.getNetworkLevel(getFragmentContext());
        updateWifiState(strength);
        Intent intent = new Intent(getActivity(), ScanRamActivity.class);
        startActivity(intent);
    }
    
    private void onAccelerateClick(View view) {
        // The button text doubles as state: updateWifiState sets 无法加速 when there is no network,
        // and clicks on it are ignored; the yellow prompt text still starts acceleration.
        CharSequence btn = ((TextView) view).getText();
        if ("无法加速".equals(btn)) {
            return;
        }
        startAcceleration();
    }
    
    private void onNetworkStatus(byte strength, String actualSsid) {
        // strength uses -1 for no network and 4 for Wi-Fi; the SSID shown is read again from
        // WifiManager inside updateWifiState.
        updateWifiState(strength);
        
        // Only the acceleration guide is refreshed, as it is the one filled through
        // updateStatusView.
        if (guideDialog != null) {
            View dialogRoot = guideDialog.findViewById(R.id.dialogRoot);
            updateStatusView(strength, dialogRoot);
        }
    }
    
    private void onMenuItemClick(MenuItem2 item, View layout) {
        // Keys must match those given to MenuItem2 in initView; a key with no case does nothing.
        switch (item.key) {
            case "phone_acceleration":
                ToolLauncher.launchPhoneAccelerate(getActivity());
                break;
            case "garbage_clean":
                ToolLauncher.launchGarbageClean(getActivity());
                break;
            case "speed_measurement":
                ToolLauncher.launchSpeedTest(getActivity());
                break;
            case "software_manage":
                ToolLauncher.launchSoftwareManage(getActivity());
                break;
            case "free_netflow":
                ToolLauncher.launchFreeTraffic(getActivity());
                break;
        }
    }
    
    /**
     * Fragment Arguments 固定写法
     *
     * @return A new instance of fragment
     */
    public static NetflowMainAccelerateFragment newInstance() {
        // An empty Bundle is attached so getArguments returns a non-null value.
        Bundle args = new Bundle();
        NetflowMainAccelerateFragment fragment = new NetflowMainAccelerateFragment();
        fragment.setArguments(args);
        return fragment;
    }
    
    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        lifecycleListener = new PageListener(this);
        AppLifecycleHub.getInstance().addListener(lifecycleListener);
        // Loaded before showGuide runs at the end, because updateStatusView starts this animation
        // on the guide's rotateIv.
        rotateAnim = AnimationUtils.loadAnimation(getFragmentContext(), R.anim.netflow_rotate_anim);
        // UI Edit
        List<MenuItem2> items = new ArrayList<>();
        items.add(new MenuItem2("手机优化", "phone_acceleration", R.drawable.netflow_icon_phone_acceleration, ""));
        items.add(new MenuItem2("清理垃圾", "garbage_clean", R.drawable.netflow_icon_garbage_clean, ""));
        items.add(new MenuItem2("网络测速", "speed_measurement", R.drawable.netflow_icon_speed_measurement, ""));
        items.add(new MenuItem2("软件管理", "software_manage", R.drawable.netflow_icon_software_manage, ""));
        items.add(new MenuItem2("免费流量", "free_netflow", R.drawable.netflow_icon_free, ""));
        View[] pnls = new View[]{
                findView(R.id.phoneAccelerationPnl),
                findView(R.id.garbageCleanPnl),
                findView(R.id.speedMeasurementPnl),
                findView(R.id.softwareManagePnl),
                findView(R.id.freeNetflowPnl),
        };
        for (int i = 0; i < pnls.length; i++) {
            View pnl = pnls[i];
            MenuItem2 mi = items.get(i);
            ((ImageView) pnl.findViewById(R.id.imageIv)).setImageResource(mi.icon);
            ((TextView) pnl.findViewById(R.id.infoTv)).setText(mi.title);
            // mi is a fresh variable each iteration, so every listener keeps its own item.
            pnl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onMenuItemClick(mi, view);
                }
            });
        }
        registerSignalListener(getFragmentContext());
        findView(R.id.accelerateTv).setOnClickListener(view -> onAccelerateClick(view));
        updateAdVisibility();
        // When an ad exists, updateAdVisibility has just requested one and this call falls inside
        // the 5-second guard; when none exists both calls return early.
        loadFeedAd();
        statusCallback = (strength, ssid) -> {
            onNetworkStatus(strength, ssid);
        };
        // From here until onDestroy, status events refresh both the page and any open acceleration
        // guide.
        EventHub.getInstance().register(statusCallback);
        showGuide();
    }
    
    public final void updateAdVisibility() {
        // Shows the three promo entries and the ad container only when AdManager reports an ad,
        // otherwise hides all four with GONE. With an ad, the two texts get their translate
        // animations, each promo posts a TabJumpEvent to its own bottom tab, and a feed ad is
        // requested.
        boolean noAd = !AdManager.getInstance().hasAd();
        ImageView turntableIv = (ImageView) findView(R.id.turntableIv);
        TextView drawPacketTv = (TextView) findView(R.id.drawPacketTv);
        TextView qfqMergedTv = (TextView) findView(R.id.qfqMergedTv);
        turntableIv.setVisibility(noAd ? View.GONE : View.VISIBLE);
        drawPacketTv.setVisibility(noAd ? View.GONE : View.VISIBLE);
        qfqMergedTv.setVisibility(noAd ? View.GONE : View.VISIBLE);
        findView(R.id.ad_container).setVisibility(noAd ? View.GONE : View.VISIBLE);
        if (!noAd) {
            drawPacketTv.startAnimation(AnimationUtils.loadAnimation(getFragmentContext(), R.anim.netflow_ad_translate_reverse));
            qfqMergedTv.startAnimation(AnimationUtils.loadAnimation(getFragmentContext(), R.anim.netflow_ad_translate_reverse2));
            ClickBinder.bind(turntableIv, view -> EventBus.getDefault().post(new TabJumpEvent(BottomTabEnum.qfq_web_lucky_turntable)));
            ClickBinder.bind(drawPacketTv, view -> EventBus.getDefault().post(new TabJumpEvent(BottomTabEnum.qfq_web_draw_packet)));
            ClickBinder.bind(qfqMergedTv, view -> EventBus.getDefault().post(new TabJumpEvent(BottomTabEnum.qfq_web_netflow)));
            loadFeedAd();
        }
    }
    
    @Override
    public int getLayoutId() {
        return R.layout.netflow_fragment_main_accelerate;
    }
    
    @Override
    public void onDestroy() {
        // Unregisters what initView registered, stops the phone listener with LISTEN_NONE, then
        // dismisses any guide dialog still referenced before the base class tears down.
        AppLifecycleHub.getInstance().removeListener(lifecycleListener);
        EventHub.getInstance().unregister(statusCallback);
        
        try {
            if (signalListener != null) {
                TelephonyManager tm = (TelephonyManager) getFragmentContext().getSystemService(Context.TELEPHONY_SERVICE);
                if (tm == null) {
                    return;
                }
                tm.listen(signalListener, PhoneStateListener.LISTEN_NONE);
            }
        } catch (Exception e) {
        }
        if (guideDialog != null) {
            guideDialog.dismiss();
        }
        if (cleanerDialog != null) {
            cleanerDialog.dismiss();
        }
        if (redPacketDialog != null) {
            redPacketDialog.dismiss();
        }
        super.onDestroy();
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // A resume within 5 seconds of the last request is ignored by loadFeedAd's guard.
        loadFeedAd();
    }
    
    /**
     * 更新网络状态标签
     */
    public final void setNetworkInfo(String name, String status, int iconRes, @Nullable View root) {
        // With root null the fragment's own views are used; with a dialog root the same ids are
        // looked up inside it, so the guide layout must contain networkNameTv, networkStatusTv and
        // networkStatusIv.
        TextView networkNameTv = (TextView) (root != null ? root.findViewById(R.id.networkNameTv) : findView(R.id.networkNameTv));
        networkNameTv.setText(name);
        TextView networkStatusTv = (TextView) (root != null ? root.findViewById(R.id.networkStatusTv) : findView(R.id.networkStatusTv));
        networkStatusTv.setText(status);
        ImageView networkStatusIv = (ImageView) (root != null ? root.findViewById(R.id.networkStatusIv) : findView(R.id.networkStatusIv));
        networkStatusIv.setImageResource(iconRes);
    }
    
    /**
     * 主操作按钮修改
     */
    public final void setAccelerateButton(String btn, int bgRes, int fgRes, @Nullable View root) {
        // bgRes is a drawable id and fgRes a colour id; root selects the page or a dialog, as in
        // setNetworkInfo.
        String useBtn = btn;
        int useBgRes = bgRes;
        long lastClicked = Prefs.getLong(getFragmentContext(), "netflow_accelerate_lastClicked", 0L);
        // Inside one hour of the last acceleration (60 × 1000 × 60 = 3,600,000 ms) the caller's
        // text and background are kept; after that, or if it was never clicked (stored 0), the
        // yellow prompt replaces them, except the no-network 无法加速 that onAccelerateClick checks.
        // Example: clicked 30 minutes ago gives 1,800,000 ms, so the given text stays. The text
        // colour is never overridden.
        boolean viewMode = !"无法加速".equals(btn) && (System.currentTimeMillis() - lastClicked) > (60L * 1000L * 60L);
        if (viewMode) {
            useBtn = "网络延迟点击优化";
            useBgRes = R.drawable.netflow_shape_btn_yellow;
        }
        TextView accelerateTv = (TextView) (root != null ? root.findViewById(R.id.accelerateTv) : findView(R.id.accelerateTv));
        accelerateTv.setText(useBtn);
        accelerateTv.setBackgroundResource(useBgRes);
        accelerateTv.setTextColor(getResources().getColor(fgRes));
    }
    
    /**
     * 网络状态更新
     *
     * @param strength
     */
    public final void updateWifiState(byte strength) {
        // Strength -1 stops and hides the wave, clears the rotation, and shows the no-network
        // labels, the 无法加速 button and level text 差, since -1 falls to the default in
        // setNetworkLevelText. Any other value restarts both animations and names the network from
        // Wi-Fi (4) or the mobile carrier (others).
        ImageView waveIv = (ImageView) findView(R.id.waveIv);
        ImageView rotateIv = (ImageView) findView(R.id.rotateIv);
        // waveIv must hold an AnimationDrawable; any other drawable throws ClassCastException
        // here.
        AnimationDrawable drawable = (AnimationDrawable) waveIv.getDrawable();
        // 网络状态：-1无网络
        if (strength == -1) {
            drawable.stop();
            waveIv.setVisibility(View.GONE);
            rotateIv.clearAnimation();
            setNetworkInfo("请检查网络", "无网络连接", R.drawable.netflow_icon_broken_network, null);
            setAccelerateButton("无法加速", R.drawable.netflow_shape_btn_white, R.color.netflow_color_blue_2a89ff, null);
            setNetworkLevelText(-1);
        } else {
            drawable.start();
            waveIv.setVisibility(View.VISIBLE);
            // Started only when nothing is attached, so repeated updates don't restart the
            // rotation; the -1 branch clears it, and the next connected status starts it again.
            if (rotateIv.getAnimation() == null) {
                rotateIv.startAnimation(rotateAnim);
            }
            
            // 4: WiFi
            if (strength == 4) {
                String actualSsid = "--";
                WifiManager wifiManager = (WifiManager) getFragmentContext().getSystemService(Context.WIFI_SERVICE);
                WifiInfo connectionInfo = wifiManager.getConnectionInfo();
                if (connectionInfo != null) {
                    // The SSID is stripped of its double quotes, and the platform's <unknown ssid>
                    // placeholder is shown as -- instead.
                    actualSsid = connectionInfo.getSSID().replace("\"", "");
                    if ("<unknown ssid>".equals(actualSsid)) {
                        actualSsid = "-- ";
                    }
                    // With 5 levels the result runs 0 to 4, so 0 shows 差 and 4 shows 优秀.
                    setNetworkLevelText(WifiManager.calculateSignalLevel(connectionInfo.getRssi(), 5));
                }
                setNetworkInfo(actualSsid, "WiFi已连接", R.drawable.netflow_icon_wifi, null);
            } else {
                TelephonyManager tm = (TelephonyManager) getFragmentContext().getSystemService(Context.TELEPHONY_SERVICE);
                String operatorName = tm.getNetworkOperatorName();
                setNetworkInfo(operatorName, "移动网络已连接", R.drawable.netflow_icon_signal, null);
                // From Android 9 the level is read directly, and a null SignalStrength leaves the
                // previous text; earlier versions use signalLevel from signalListener, which stays
                // 4 until its first callback.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    SignalStrength signalStrength = tm.getSignalStrength();
                    if (signalStrength != null) {
                        setNetworkLevelText(signalStrength.getLevel());
                    }
                } else {
                    setNetworkLevelText(signalLevel);
                }
            }
            // setAccelerateButton swaps in the yellow prompt once more than an hour has passed
            // since the last acceleration.
            setAccelerateButton("一键加速", R.drawable.netflow_shape_btn_green, R.color.color_white_ffffff, null);
        }
    }
    
    /**
     * Maps a level to a word: 1 较差, 2 一般, 3 良好, 4 or 5 优秀; 0, -1 and any other value keep 差.
     */
    public final void setNetworkLevelText(int level) {
        String text = "差";
        switch (level) {
            case 1:
                text = "较差";
                break;
            case 2:
                text = "一般";
                break;
            case 3:
                text = "良好";
                break;
            case 4:
            case 5:
                text = "优秀";
                break;
        }
        TextView networkLevelTv = (TextView) findView(R.id.networkLevelTv);
        networkLevelTv.setText(text);
    }
    
    /**
     * Android 9 以下通过 PhoneStateListener 获取移动网络信号强度
     */
    public void registerSignalListener(Context context) {
        // Returns at once on Android 9 and up, where updateWifiState queries
        // TelephonyManager.getSignalStrength itself.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return;
        }
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm == null) {
                return;
            }
            // Created once and reused, so a repeat call re-registers the same instance that
            // onDestroy later unregisters.
            if (signalListener == null) {
                signalListener = new PhoneStateListener() {
                    @Override
                    public void onSignalStrengthsChanged(SignalStrength signalStrength) {
                        super.onSignalStrengthsChanged(signalStrength);
                        // Callbacks can still arrive after the fragment is gone; they are ignored
                        // then so no view lookup runs on it.
                        if (isDetachedOrDestroyed()) {
                            return;
                        }
                        // SignalStrength.getLevel is public API from Android 6; below that it is
                        // invoked by reflection, and a failure keeps the previous signalLevel.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            signalLevel = signalStrength.getLevel();
                        } else {
                            try {
                                Method getLevel = signalStrength.getClass().getMethod("getLevel");
                                signalLevel = (Integer) getLevel.invoke(signalStrength);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        // The level text is written here only when NetworkUtil.isNetworkReady
                        // reports false; otherwise the stored value waits for the next
                        // updateWifiState.
                        if (!NetworkUtil.isNetworkReady(getFragmentContext())) {
                            setNetworkLevelText(signalLevel);
                        }
                    }
                };
            }
            tm.listen(signalListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Builds a full-screen translucent GuideDialog that back press cannot cancel; a tap on its
     * contentPnl, when present, dismisses it and runs onConfirm.
     */
    public final GuideDialog createGuideDialog(@LayoutRes int layout, int[] locations, GuideDialog.GuideDialogCallback callback) {
        GuideDialog dialog = new GuideDialog(getActivity(), layout, android.R.style.Theme_Translucent_NoTitleBar);
        dialog.setCancelable(false);
        dialog.setCallback(callback);
        View contentPnl = dialog.findViewById(R.id.contentPnl);
        if (contentPnl != null) {
            contentPnl.setOnClickListener(view -> {
                dialog.dismiss();
                callback.onConfirm();
            });
        }
        // With locations, the window is anchored top-left at that screen point and sized to its
        // content; a negative coordinate leaves that axis at its current value. For example, {200,
        // 900} puts the dialog's corner at x 200, y 900.
        if (locations != null) {
            Window dialogWindow = dialog.getWindow();
            WindowManager.LayoutParams lp = dialogWindow.getAttributes(); // 获取对话框当前的参数值
            if (locations[0] >= 0) {
                lp.x = locations[0]; // 新位置X坐标
            }
            if (locations[1] >= 0) {
                lp.y = locations[1]; // 新位置Y坐标
            }
            lp.gravity = Gravity.TOP | Gravity.LEFT;
            lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            dialogWindow.setAttributes(lp);
        }
        return dialog;
    }
    
    public final void updateStatusView(byte strength, View dialogRoot) {
        // Applies updateWifiState's labels and button rules to views under dialogRoot, but has no
        // wave animation and no level text, since setNetworkLevelText only touches the page.
        ImageView rotateIv = (ImageView) dialogRoot.findViewById(R.id.rotateIv);
        if (strength == -1) {
            rotateIv.clearAnimation();
            setNetworkInfo("请检查网络", "无网络连接", R.drawable.netflow_icon_broken_network, dialogRoot);
            setAccelerateButton("无法加速", R.drawable.netflow_shape_btn_white, R.color.netflow_color_blue_2a89ff, dialogRoot);
            
        } else {
            if (rotateIv.getAnimation() == null) {
                rotateIv.startAnimation(rotateAnim);
            }
            // 4: WiFi
            if (strength == 4) {
                String actualSsid = "--";
                WifiManager wifiManager = (WifiManager) getFragmentContext().getSystemService(Context.WIFI_SERVICE);
                WifiInfo connectionInfo = wifiManager.getConnectionInfo();
                if (connectionInfo != null) {
                    actualSsid = connectionInfo.getSSID().replace("\"", "");
                    if ("<unknown ssid>".equals(actualSsid)) {
                        actualSsid = "-- ";
                    }
                }
                setNetworkInfo(actualSsid, "WiFi已连接", R.drawable.netflow_icon_wifi, dialogRoot);
            } else {
                TelephonyManager tm = (TelephonyManager) getFragmentContext().getSystemService(Context.TELEPHONY_SERVICE);
                String operatorName = tm.getNetworkOperatorName();
                setNetworkInfo(operatorName, "移动网络已连接", R.drawable.netflow_icon_signal, dialogRoot);
            }
            setAccelerateButton("一键加速", R.drawable.netflow_shape_btn_green, R.color.color_white_ffffff, dialogRoot);
        }
    }
    
    public final void loadFeedAd() {
        // Requests the home_feed ad only when an ad exists and at least 5000 ms have passed; calls
        // at t=0 and t=3000 load once, and a call at t=6000 loads again. The time is stored before
        // loading, so a failed load still blocks retries for 5 seconds; exceptions are printed and
        // otherwise ignored.
        try {
            if (!AdManager.getInstance().hasAd()) {
                return;
            }
            if (System.currentTimeMillis() - lastAdLoadTime < 5000) {
                return;
            }
            lastAdLoadTime = System.currentTimeMillis();
            ViewGroup adContainer = (ViewGroup) findView(R.id.ad_container);
            adContainer.setVisibility(View.VISIBLE);
            // The host activity must be an AppCompatActivity; any other type fails this cast and
            // lands in the catch.
            FeedAdLoader.load((AppCompatActivity) getActivity(), "home_feed", adContainer);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
}
