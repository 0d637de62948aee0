/*
 * Runs a walking-rewards screen. A "Walk/Index" request loads the day's steps, reward cooldowns
 * and mileage markers and draws them into the step count, the progress bar, the marker strip and
 * the reward panels, then reloads every two minutes. StepEvent updates feed stepCount, and the
 * step count and exchangeable coin are sent to the bound WalkingService as "steps|coin". Three
 * cooldown slots count down once a second through Runnables on uiHandler, and each tick re-picks
 * the reward that the main step button points at. initViews must run before anything else, because
 * it creates the arrays and bindings that every other method reads.
 */
package vip.qufenqian.crayfish.function.walk;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.IBinder;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.CycleInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.google.gson.reflect.TypeToken;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import appconfig.AppInfo;

import common.app.core.dialog.GuideDialog;
import common.app.core.event.SignEvent;
import common.app.core.event.TabJumpEvent;
import sdk.app.common.bridge.StepEvent;
import common.app.core.event.sign.SignTipEvent;
import common.app.core.manager.RewardDialogManager;
import common.app.core.manager.StepManager;
import common.app.core.model.api.ApiResponse;
import common.app.core.model.reward.RewardResult;
import common.app.core.model.walk.MileageItem;
import common.app.core.model.walk.WalkIndex;
import app.common.common.data.data.WebPageParams;
import app.common.common.lib.ClickBinder;
import core.common.base.util.Prefs;
import common.app.core.util.ServiceLauncher;
import app.common.common.lib.TimeFormatUtil;
import common.app.core.util.ToastUtil;
import app.common.common.lib.WebPageLauncher;
import app.module.module.config.UrlConfig;
import app.module.module.ad.AdDialogParams;
import common.ui.base.util.DimenUtil;
import app.module.module.wallet.WithdrawLauncher;

import sdk.net.http.core.HttpClient;
import ad.sdk.core.base.manager.AdManager;
import sdk.net.http.core.api.ApiCallbacks;

import vip.qqf.component.ad.QfqAdLoaderUtil;
import vip.qqf.component.storage.QfqExtModel;
import vip.qufenqian.crayfish.constant.BottomTabEnum;
import vip.qufenqian.crayfish.function.base_abstract.BaseDrNativeFragment;
import vip.qufenqian.crayfish.service.WalkingService;
import vip.qufenqian.crayfish.view.guide.InnerGuideView;
import vip.qufenqian.healthstepbao.R;

/**
 * Acts as its own ServiceConnection, so the WalkingService binder lands in walkingBinder and the
 * current state is pushed as soon as the service connects.
 */
public class MainWalkNativeFragment extends BaseDrNativeFragment implements ServiceConnection {
    /**
     * Preference that is set to 1 when the guide is shown; once it holds 1, showGuideOnce skips
     * the guide on every later visit.
     */
    private static final String SHOW_GUIDE_KEY = "show_walk_module_guide";
    /**
     * Ad position used for every reward feed request and feed dialog on this screen.
     */
    private static final String TIP_GETCOIN = "model_default_feed";

    public ProgressBar progressBar;
    /**
     * Info labels indexed 0 time reward, 1 second time reward, 2 video reward, 3 step reward; each
     * label's parent LinearLayout is the panel whose visibility, animation and click the other
     * methods use.
     */
    public TextView[] rewardInfoTvs;
    /**
     * One shake per panel, index-aligned with rewardInfoTvs; the durations differ (4000, 3800,
     * 4200, 3600 ms), so the panels drift out of step.
     */
    public Animation[] rewardAnimations;
    /**
     * Seconds left per cooldown slot, in the order of rewardInfoTvs[0..2]. 0 means claimable,
     * negative means done for today, positive means still counting. The step reward in
     * rewardInfoTvs[3] has no slot, so index 3 must never reach createRewardCountdown or
     * onRewardChanged.
     */
    public long[] rewardCooldowns;
    /**
     * Countdown tickers for slots 0..2; the same instances are reused so that removeCallbacks can
     * cancel a pending tick.
     */
    public Runnable[] rewardTasks;
    /**
     * Held as one instance so scheduleReload can remove the pending reload before posting a new
     * one.
     */
    public Runnable reloadTask;
    /**
     * Built on the first tap of the how-to link and reused after that.
     */
    public GuideDialog howToDialog;
    /**
     * Latest step total, from a StepEvent or from the server answer; it drives the counter, the
     * kilometre text, the progress bar and the state sent to the service.
     */
    public int stepCount;
    /**
     * Coins the current steps can be exchanged for, taken from walk.changecoin and reset to 0 when
     * there are none; sent to the service with the steps.
     */
    public int changeCoin;
    /**
     * Null until onServiceConnected, so sendWalkStateToService does nothing before the connection.
     */
    public WalkingService.WalkingBinder walkingBinder;
    /**
     * Guide readiness: 0 before the first successful index load, 1 once it may be shown, 2 after
     * showGuideOnce has shown it.
     */
    public int guideState = 0;

    /**
     * Plays the "walkcount_reward" video; its callback calls requestWalkAward whether or not the
     * video loaded, since onWalkCountRewardResult ignores both arguments.
     */
    private void onStepRewardClick(Object obj) {// 领步数红包
        QfqAdLoaderUtil.loadRewardVideo(getActivity(), "walkcount_reward", (loadSucc, errMsg) -> {
            onWalkCountRewardResult(loadSucc, errMsg);
        });
    }

    private void onWalkCountRewardResult(boolean loadSucc, String errMsg) {
        requestWalkAward();
    }

    /**
     * Slot 0 maps to server type 1, the same pairing onRewardChanged uses. A cooldown of exactly 0
     * requests the reward, a negative one shows "come back tomorrow" and a positive one shows "not
     * time yet".
     */
    private void onTimeRewardClick(Object obj) {// 领时段红包
        long cd = rewardCooldowns[0];
        if (cd == 0L) {
            requestRewardFeed(1, TIP_GETCOIN, "time_reward");
        } else {
            ToastUtil.show(getActivity(), cd < 0 ? "明天再来" : "吉时未到");
        }
    }

    /**
     * Slot 1 pairs with server type 3, so the request passes 3 even though the array index is 1.
     */
    private void onTimeReward2Click(Object obj) {// 领时段红包2
        long cd = rewardCooldowns[1];
        if (cd == 0L) {
            requestRewardFeed(3, TIP_GETCOIN, "time_full");
        } else {
            ToastUtil.show(getActivity(), cd < 0 ? "明天再来" : "吉时未到");
        }
    }

    /**
     * Slot 2 (server type 2) plays the video first; onVideoRewardAdResult requests the feed
     * whether or not the video loaded.
     */
    private void onVideoRewardClick(Object obj) {// 领视频红包
        long cd = rewardCooldowns[2];
        if (cd == 0L) {
            QfqAdLoaderUtil.loadRewardVideo(getActivity(), "video_reward", (loadSucc, errMsg) -> {
                onVideoRewardAdResult(loadSucc, errMsg);
            });
        } else {
            ToastUtil.show(getActivity(), cd < 0 ? "明天再来" : "吉时未到");
        }
    }

    private void onVideoRewardAdResult(boolean loadSucc, String errMsg) {
        requestRewardFeed(2, TIP_GETCOIN, "task_reward");
    }

    private void onBalanceClick(Object obj) {
        //打开提现页
        WithdrawLauncher.open(getActivity());
    }

    private void onWithdrawClick(Object obj) {
        //打开提现页
        WithdrawLauncher.open(getActivity());
    }

    /**
     * Builds the dialog once, hides cancel so only the confirm button remains, and pads the
     * confirm button's container by 10 dp on the left, right and bottom.
     */
    private void onHowToClick(Object obj) {
        if (howToDialog == null) {
            howToDialog = new GuideDialog(getActivity(), R.layout.dialog_layout, R.style.QfqDialogTranslucentTheme);
            howToDialog.setTitle("如何使用");

            howToDialog.getRootView().setVisibility(View.VISIBLE);
            SpannableStringBuilder span = new SpannableStringBuilder();
            span.append("1.用户每天被本APP记录下的步数可兑换金币\n");
            span.append("2.每1000步可兑换100金币，每天最高可兑换20000步，步数每天24点清零，当日不兑换则失效\n");
            span.append("3.每日登录频次越高，时长越长，步数统计越准确，额外赠送的时段奖励也会越多\n");
            howToDialog.getContentView().setText(span);
            howToDialog.getContentView().setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            howToDialog.getCancelView().setVisibility(View.GONE);
            howToDialog.getConfirmView().setBackgroundResource(R.drawable.shape_btn_confirm);
            int padding = DimenUtil.dp(getActivity(), 10);
            View confirmContainer = ((View) howToDialog.getConfirmView().getParent());
            confirmContainer.setPadding(padding, 0, padding, padding);
            howToDialog.setConfirmText("我知道了");
        }
        howToDialog.show();
    }

    /**
     * The spinner stays on until the loadWalkIndex callback calls finishRefresh on success or on
     * error.
     */
    private void onPullRefresh() {
        refreshLayout.measure(0, 0);
        refreshLayout.setRefreshing(true);
        loadWalkIndex();
    }

    /**
     * The routing matches updateLuckTurntableUi's labels: with cash off it opens the coin-miner
     * web page with a transparent status bar, otherwise it switches to the lucky-turntable tab by
     * event.
     */
    private void onLuckTurntableClick(Object obj) {
        if (!AdManager.getInstance().isCashEnabled()) {
            FragmentActivity activity = getActivity();
            WebPageParams params = new WebPageParams();
            params.setUrl(UrlConfig.getBaseUrl() + "page/game/coinminer");
            params.setStatusBarColor("#00ffffff");
            WebPageLauncher.launch(activity, params);
        } else {
            EventBus.getDefault().post(new TabJumpEvent(BottomTabEnum.qfq_web_lucky_turntable));
        }
    }

    // 时段奖励开关
    public final boolean isTimeRewardEnabled() {
        // Returns false, so loadWalkIndex feeds only shiduantime2 (slot 1) into onRewardChanged,
        // and updateStepRewardButton never chooses slot 0 or 2.
        return false;
    }

    @Override
    public int getLayoutId() {
        return R.layout.walk_fragment_walk_native;
    }

    /**
     * initViews creates the reward arrays, the tickers and the service binding, then the panels
     * get their click handlers.
     */
    @Override
    public void onFirstShow() {
        initViews();
        bindClickListeners();
    }

    @Override
    public String getDialogTag() {
        return "showQfqDialogManager4MainWalkNativeFragment";
    }

    /**
     * Sets up the cash-dependent views, the pull-to-refresh hook, the reward arrays and tickers,
     * the walker animation and the sign-tip click, then starts and binds WalkingService.
     */
    public final void initViews() {
        boolean isCashDisabled = !AdManager.getInstance().isCashEnabled();
        updateLuckTurntableUi(isCashDisabled);
        progressBar = (ProgressBar) findView(R.id.progress_bar);

        refreshLayout.setEnabled(true);
        refreshLayout.setOnRefreshListener(this::onPullRefresh);
        // CycleInterpolator(2) maps progress t to sin(4πt) in -1..1, so each shake swings through
        // two full cycles per duration and, with the 0-to-6 translate, the offset ranges from -6
        // to +6 px.
        CycleInterpolator interpolator = new CycleInterpolator(2);
        // The order fixes the meaning of each index in all four reward arrays: 0 and 1 are time
        // rewards, 2 is video, 3 is steps.
        rewardInfoTvs = new TextView[]{
                (TextView) findView(R.id.timeRewardPnl).findViewById(R.id.infoTv),
                (TextView) findView(R.id.timeReward2Pnl).findViewById(R.id.infoTv),
                (TextView) findView(R.id.videoRewardPnl).findViewById(R.id.infoTv),
                (TextView) findView(R.id.stepRewardPnl).findViewById(R.id.infoTv),
        };
        rewardAnimations = new Animation[]{
                createShakeAnimation(4000L, interpolator),
                createShakeAnimation(3800L, interpolator),
                createShakeAnimation(4200L, interpolator),
                createShakeAnimation(3600L, interpolator)
        };
        // All three slots start at 0 (claimable) until the first index load sets real cooldowns;
        // slot 3 has no entry.
        rewardCooldowns = new long[]{0L, 0L, 0L};
        // Each label becomes the slot's text when its countdown hits 0, and updateStepRewardButton
        // detects readiness by matching these exact strings, so changing them changes which button
        // is chosen.
        rewardTasks = new Runnable[]{
                createRewardCountdown(0, "时段奖励"),
                createRewardCountdown(1, "时段奖励"),
                createRewardCountdown(2, "视频奖励"),
        };

        ImageView walkManIv = (ImageView) findView(R.id.walkManIv);
        // The cast requires the layout's walkManIv drawable to be an AnimationDrawable; the walker
        // animation runs for as long as the view lives.
        AnimationDrawable walkDrawable = (AnimationDrawable) walkManIv.getDrawable();
        walkDrawable.start();

        reloadTask = this::reloadWalkIndex;

        // The sign tip icon posts a SignEvent; the SignTipEvent handler is what makes the icon
        // visible.
        ClickBinder.bind(findView(R.id.signTipIv), o -> {
            EventBus.getDefault().post(new SignEvent());
        });

        // The service is started as well as bound with BIND_AUTO_CREATE, until onDestroyView.
        Intent serviceIntent = new Intent(getActivity(), WalkingService.class);
        ServiceLauncher.start(getActivity(), serviceIntent);
        getActivity().bindService(serviceIntent, this, Context.BIND_AUTO_CREATE);
    }

    /**
     * Moves 0 to 6 px down on the Y axis and repeats forever, until hideView clears it.
     */
    public final TranslateAnimation createShakeAnimation(long duration, Interpolator interpolator) {
        TranslateAnimation shakeAnim = new TranslateAnimation(
                Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0,
                Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 6);
        shakeAnim.setDuration(duration);
        shakeAnim.setInterpolator(interpolator);
        shakeAnim.setRepeatCount(Animation.INFINITE);
        return shakeAnim;
    }

    /**
     * Removing before posting leaves at most one reload pending. Both loadWalkIndex outcomes call
     * this, so the index is fetched again 120000 ms after every answer.
     */
    public final void scheduleReload() {
        uiHandler.removeCallbacks(reloadTask);
        uiHandler.postDelayed(reloadTask, 2 * 60 * 1000);
    }

    /**
     * Same load as a pull-to-refresh, but without switching the spinner on first.
     */
    @Override
    public void onRefreshData() {
        loadWalkIndex();
    }

    private void reloadWalkIndex() {
        loadWalkIndex();
    }

    /**
     * Status 0 means not reached (normal background), 1 means reached but unclaimed (selected
     * background, pulsing) and 2 means claimed (selected background, check mark). The item is
     * stored in the view's tag, where the click handler, updateStepCount and requestMileageAward
     * read and change it.
     */
    public final void bindMileageItem(View view, MileageItem mileageItem) {
        view.setTag(R.id.mileage_pnl_data, mileageItem);
        TextView rewardTv = view.findViewById(R.id.rewardTv);
        rewardTv.setText(String.valueOf(mileageItem.coin));
        int backgroundRes = 0 == mileageItem.status ? R.drawable.iv_current_km_normal
                : R.drawable.walk_iv_current_km_selected;
        rewardTv.setBackgroundResource(backgroundRes);
        View checkedIv = view.findViewById(R.id.walkKmCheckedIv);
        checkedIv.setVisibility(2 == mileageItem.status ? View.VISIBLE : View.GONE);
        // The pulse starts only when no animation is attached, so rebinding a reachable marker
        // does not restart it; any other status passes rewardTv to hideView.
        if (1 == mileageItem.status) {
            if (rewardTv.getAnimation() == null) {
                rewardTv.startAnimation(AnimationUtils.loadAnimation(getHostContext(), R.anim.ad_scale_reverse));
            }
        } else {
            hideView(rewardTv);
        }
    }

    /**
     * Each run shows the remaining time, reposts itself one second later and then subtracts 1. A
     * slot at 3 shows 3, 2 and 1 on three ticks, and the fourth tick shows the label and shakes
     * the panel. Every tick also re-picks the step button's target.
     */
    public final Runnable createRewardCountdown(final int type, final String defaultMsg) {
        return new Runnable() {
            @Override
            public void run() {
                TextView textView = rewardInfoTvs[type];
                // Only onRewardChanged posts these tickers, and only with a positive count, which
                // then drops by 1 per tick, so the count lands exactly on 0 here.
                if (rewardCooldowns[type] == 0L) {
                    textView.setText(defaultMsg);
                    // Drops any duplicate post of this ticker still in the queue, so the finished
                    // slot stops ticking.
                    uiHandler.removeCallbacks(this);
                    showRewardPanel(type, rewardCooldowns[type]);
                } else {
                    textView.setText(TimeFormatUtil.format(rewardCooldowns[type]));
                    uiHandler.postDelayed(this, 1000L);
                    // The decrement comes after the text, so the shown value is the one before
                    // this tick.
                    rewardCooldowns[type] -= 1;
                }
                updateStepRewardButton();
            }
        };
    }

    /**
     * Each panel routes to its handler; the draw-packet and red-packet panels switch tabs by
     * posting TabJumpEvent.
     */
    public final void bindClickListeners() {
        ClickBinder.bind(findView(R.id.withdrawBtn), this::onWithdrawClick);
        ClickBinder.bind(findView(R.id.moneyTv), this::onBalanceClick);
        ClickBinder.bind(findView(R.id.howTv), this::onHowToClick);
        ClickBinder.bind(findView(R.id.videoRewardPnl), this::onVideoRewardClick);
        ClickBinder.bind(findView(R.id.stepRewardPnl), this::onStepRewardClick);
        ClickBinder.bind(findView(R.id.timeRewardPnl), this::onTimeRewardClick);
        ClickBinder.bind(findView(R.id.timeReward2Pnl), this::onTimeReward2Click);
        ClickBinder.bind(findView(R.id.drawPacketPnl), d -> {
            EventBus.getDefault().post(new TabJumpEvent(BottomTabEnum.qfq_web_draw_packet));
        });
        ClickBinder.bind(findView(R.id.idiomPnl), d -> {
            BottomTabEnum qfq_web_idiom = BottomTabEnum.qfq_web_idiom;
        });
        ClickBinder.bind(findView(R.id.cardPnl), d -> {
            BottomTabEnum qfq_web_scrapcard = BottomTabEnum.qfq_web_scrapcard;
        });
        ClickBinder.bind(findView(R.id.luckTurntablePnl), this::onLuckTurntableClick);
        ClickBinder.bind(findView(R.id.redpacketPnl), d -> {
            EventBus.getDefault().post(new TabJumpEvent(BottomTabEnum.qfq_web_lucky_packet));
        });
    }

    /**
     * Converts steps to kilometres at 0.0005 km per step (2000 steps per km): 3456 steps gives
     * 1.728, which "###.#" shows as "1.7". It then moves the walker marker along the progress bar
     * and promotes the marker for the current whole kilometre.
     */
    public final void updateStepCount() {
        float kmValue = stepCount * 0.0005f;
        TextView textView = (TextView) findView(R.id.stepCountTv);
        textView.setText(String.valueOf(stepCount));
        TextView currKmTv = (TextView) findView(R.id.currKmTv);
        currKmTv.setText(new DecimalFormat("###.#").format(new BigDecimal(kmValue)));
        if (stepCount > progressBar.getMax() && progressBar.getProgress() >= progressBar.getMax()) {
            // 已经达到进度最大值, 不需要再给progressBar设置新的值
        } else {
            float position;
            int progressBarWidth = progressBar.getWidth();
            // Before layout the bar width is 0, so the width is estimated as the screen width
            // minus 38 dp.
            if (0 == progressBarWidth) {
                progressBarWidth = DimenUtil.getScreenWidth(getHostContext()) - DimenUtil.dp(getActivity(), 38);
            }
            // Float division keeps the fraction; with a width of 1000 px, a max of 20000 and 5000
            // steps, the ratio is 0.25 and the marker goes to 250 px minus 5 dp.
            float progressRatio = (float) stepCount / progressBar.getMax();
            position = progressBarWidth * progressRatio - DimenUtil.dp(getActivity(), 5);
            // If the marker would pass the bar's right edge (width plus the bar's x), it is pinned
            // 16 dp inside that edge.
            if (position > progressBarWidth + progressBar.getX()) {
                position = progressBarWidth + progressBar.getX() - DimenUtil.dp(getActivity(), 16);
            }
            View walkProgressPnl = findView(R.id.manWalkProgressPnl);
            walkProgressPnl.setX(position);
            progressBar.setProgress(stepCount);
        }
        View mileagePnl = findView(R.id.mileagePnl);
        // The kilometre is truncated, so 2.9 km looks up "mileagePnl_2"; only a marker whose
        // mileage equals the whole kilometres walked is found.
        View mileagePnlItem = mileagePnl.findViewWithTag("mileagePnl_" + ((int) kmValue));
        if (null != mileagePnlItem) {
            MileageItem mileageItem = (MileageItem) mileagePnlItem.getTag(R.id.mileage_pnl_data);
            // Only a marker at status 0 moves to 1, and only locally, so claimed markers and
            // already-reachable ones are left as they are.
            if (0 == mileageItem.status) {
                mileageItem.status = 1;
                bindMileageItem(mileagePnlItem, mileageItem);
            }
        }
    }

    /**
     * With cash disabled, hides the withdraw, red-packet, card and balance views and relabels the
     * turntable panel as the coin miner that onLuckTurntableClick then opens.
     */
    public final void updateLuckTurntableUi(boolean isCashDisabled) {
        findView(R.id.withdrawBtn).setVisibility(isCashDisabled ? View.GONE : View.VISIBLE);
        findView(R.id.redpacketPnl).setVisibility(isCashDisabled ? View.GONE : View.VISIBLE);
        findView(R.id.cardPnl).setVisibility(isCashDisabled ? View.GONE : View.VISIBLE);
        findView(R.id.moneyTv).setVisibility(isCashDisabled ? View.GONE : View.VISIBLE);
        findView(R.id.moneyIv).setVisibility(isCashDisabled ? View.GONE : View.VISIBLE);

        TextView ltTitleTv = (TextView) findView(R.id.luckTurntableTitleTv);
        ltTitleTv.setText(isCashDisabled ? "金币矿工" : "幸运大转盘");
        TextView ltDescTv = (TextView) findView(R.id.luckTurntableDescTv);
        ltDescTv.setText(isCashDisabled ? "金币挖不停" : "20000金币抽不停");
        TextView ltDoTv = (TextView) findView(R.id.luckTurntableDoTv);
        ltDoTv.setText(isCashDisabled ? "挖一挖" : "试手气 >");
    }

    /**
     * Picks the first ready reward in the order steps (3), video (2, only when time rewards are
     * enabled), second time reward (1), first time reward (0, only when enabled), or -1 when none
     * is ready. Readiness of slots 0..2 is read from their label text.
     */
    public final void updateStepRewardButton() {
        TextView stepRewardTv = (TextView) findView(R.id.getStepRewardTv);
        // The getStepRewardTv view may not be found, and then there is nothing to update.
        if (null == stepRewardTv) {
            return;
        }
        int type = -1;
        String buttonText = "继续努力";
        // Slot 3 has no cooldown and is ready whenever its panel is shown.
        if (View.VISIBLE == ((LinearLayout) rewardInfoTvs[3].getParent()).getVisibility()) {
            type = 3;
            buttonText = "领步数奖励";
        } else if (isTimeRewardEnabled() && "视频奖励".equals(rewardInfoTvs[2].getText().toString())) {
            type = 2;
            buttonText = "领视频奖励";
        } else if ("时段奖励".equals(rewardInfoTvs[1].getText().toString())) {
            type = 1;
            buttonText = "领时段奖励";
        } else if (isTimeRewardEnabled() && "时段奖励".equals(rewardInfoTvs[0].getText().toString())) {
            type = 0;
            buttonText = "领时段奖励";
        }
        // The tag holds the last chosen type as an Integer, compared as text ("3" against "3").
        // When it is unchanged, the per-second ticks leave the listener and the pulse alone.
        Object tagType = stepRewardTv.getTag();
        if (tagType != null && String.valueOf(type).equals(tagType.toString())) {
            // 奖励类型未变化, 无需刷新
            return;
        }
        stepRewardTv.setTag(type);
        stepRewardTv.setText(buttonText);
        // An effectively final copy, so the click lambda keeps the type chosen on this pass.
        int clickType = type;
        stepRewardTv.setOnClickListener(v -> {
            onStepRewardButtonClick(clickType, v);
        });
        // No ready reward passes the button to hideView; otherwise the pulse starts only if none
        // is already running.
        if (-1 == type) {
            hideView(stepRewardTv);
        } else {
            if (stepRewardTv.getAnimation() == null) {
                stepRewardTv.startAnimation(AnimationUtils.loadAnimation(getHostContext(), R.anim.ad_scale_reverse));
            }
        }
    }

    /**
     * Forwards to performClick on the chosen slot's panel, so the panel's own click handling,
     * including its cooldown check, decides what happens.
     */
    private void onStepRewardButtonClick(int type, View v) {
        if (-1 == type) {
            ToastUtil.show(getActivity(), "继续努力，先玩下其他吧");
        } else {
            LinearLayout linearLayout = (LinearLayout) rewardInfoTvs[type].getParent();
            linearLayout.performClick();
        }
    }

    @Override
    public void onRewardChanged(int type, long countdown) {
        int idx;
        if (1 == type) {
            idx = 0;
        } else if (3 == type) {
            idx = 1;
        } else if (2 == type) {
            idx = 2;
        } else {
            idx = -1;
        }
        // A negative countdown reads "come back tomorrow"; otherwise the slot's label is used, and
        // a running ticker replaces it with the time on its next tick.
        String msg = countdown < 0 ? "明天再来" : (idx == 2 ? "视频奖励" : "时段奖励");
        if (idx != -1) {
            if (countdown > 0) {
                if (rewardCooldowns[idx] <= 0 || Math.abs(countdown - rewardCooldowns[idx]) > 3) {
                    uiHandler.removeCallbacks(rewardTasks[idx]);
                    rewardCooldowns[idx] = countdown;
                    uiHandler.post(rewardTasks[idx]);
                }
            } else {
                // At zero or below, the ticker is stopped and the value is stored, so the click
                // handlers see "claimable" or "done for today".
                uiHandler.removeCallbacks(rewardTasks[idx]);
                rewardCooldowns[idx] = countdown;
            }
            rewardInfoTvs[idx].setText(msg);
            showRewardPanel(idx, countdown);
            updateStepRewardButton();
        }
    }

    /**
     * Shows the slot's panel and shakes it only at exactly 0, without restarting an attached
     * animation; any other countdown passes the panel to hideView.
     */
    public final void showRewardPanel(int idx, long countdown) {
        LinearLayout rewardPnl = (LinearLayout) rewardInfoTvs[idx].getParent();
        rewardPnl.setVisibility(View.VISIBLE);
        if (0 == countdown) {
            if (rewardPnl.getAnimation() == null) {
                rewardPnl.startAnimation(rewardAnimations[idx]);
            }
        } else {
            hideView(rewardPnl);
        }
    }

    /**
     * Posts the StepManager time and the step total, then on success applies steps, cooldowns, the
     * step reward and mileage markers. Every answer that arrives while the view exists stops the
     * spinner and schedules the next reload.
     */
    public final void loadWalkIndex() {
        JSONObject postData = new JSONObject();
        try {
            postData.put("time", StepManager.getInstance().getTime());
            postData.put("walkCount", Math.abs(stepCount));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpClient.getInstance().post(
                AppInfo.getAppId(), "Walk/Index", postData,
                new ApiCallbacks.Callback() {
                    @Override
                    public void onSuccess(JSONObject data) {
                        // An answer after the view is gone posts no reload or ticker again.
                        if (null == getView()) {
                            return;
                        }
                        finishRefresh();
                        scheduleReload();
                        try {
                            // A null body becomes a null string, Gson returns null for it, and the
                            // generic error toast is shown.
                            String jsonData = (null == data ? null : data.toString());
                            ApiResponse<WalkIndex> apiResponse = gson.fromJson(
                                    jsonData, new TypeToken<ApiResponse<WalkIndex>>() {
                                    }.getType()
                            );
                            if (null == apiResponse) {
                                ToastUtil.showError(getActivity());
                                return;
                            }
                            // A non-zero status or a missing model shows only the server message;
                            // the later button update and guide logic still run.
                            if (0 != apiResponse.status || null == apiResponse.model) {
                                ToastUtil.show(getActivity(), apiResponse.message);
                            } else {
                                WalkIndex walkIndex = apiResponse.model;
                                // stepCount is replaced by StepManager's resolution of the
                                // server's today value and walk count, with a missing walk counted
                                // as 0.
                                stepCount = StepManager.getInstance().resolveSteps(
                                        walkIndex.today, (null == walkIndex.walk ? 0 : walkIndex.walk.count)
                                );
                                // The timeaward cooldowns are applied only when present; without
                                // them the reward slots keep their last state.
                                if (null != walkIndex.timeaward) {
                                    if (isTimeRewardEnabled()) {
                                        onRewardChanged(1, walkIndex.timeaward.shiduantime1);
                                        onRewardChanged(2, walkIndex.timeaward.videotime);
                                    }
                                    onRewardChanged(3, walkIndex.timeaward.shiduantime2);
                                }
                                View stepRewardPnl = findView(R.id.stepRewardPnl);
                                // A positive changecoin shows the step panel with its coin amount
                                // and starts its shake (countdown 0); otherwise changeCoin becomes
                                // 0 and the panel is hidden.
                                if (null != walkIndex.walk && 0 < walkIndex.walk.changecoin) {
                                    TextView infoTv = rewardInfoTvs[3];
                                    infoTv.setText("步数奖励");
                                    changeCoin = walkIndex.walk.changecoin;
                                    TextView coinTv = stepRewardPnl.findViewById(R.id.coinTv);
                                    coinTv.setText(String.valueOf(walkIndex.walk.changecoin));
                                    showRewardPanel(3, 0);
                                } else {
                                    changeCoin = 0;
                                    stepRewardPnl.setVisibility(View.GONE);
                                    hideView(stepRewardPnl);
                                }
                                // Sent after changeCoin is settled, so the service receives the
                                // coin value from this answer.
                                sendWalkStateToService();
                                TextView stepCountTv = (TextView) findView(R.id.stepCountTv);
                                stepCountTv.setText(String.valueOf(stepCount));
                                // 加载里程模块
                                List<MileageItem> mileageList = walkIndex.mileage;
                                if (mileageList != null && !mileageList.isEmpty()) {
                                    LinearLayout mileagePnl = (LinearLayout) findView(R.id.mileagePnl);
                                    // The last item is taken as the farthest marker. While the bar
                                    // still has a max of 100 or less, its max becomes that mileage
                                    // in steps: a last mileage of 10 gives a max near 20000.
                                    MileageItem mileage = mileageList.get(mileageList.size() - 1);
                                    if (progressBar.getMax() <= 100) {// 使用的默认步数进度
                                        progressBar.setMax((int) (mileage.mileage / 0.0005f));
                                    }
                                    // 根据数据源更新进度显示
                                    updateStepCount();
                                    // More than one child is taken to mean that an earlier load
                                    // built the markers, so they are rebound by tag instead of
                                    // being inflated again.
                                    if (mileagePnl.getChildCount() > 1) {
                                        for (int i = 0; i < walkIndex.mileage.size(); i++) {
                                            MileageItem item = walkIndex.mileage.get(i);
                                            // The tag format "mileagePnl_" + mileage must match
                                            // the one set at inflation and looked up in
                                            // updateStepCount and requestMileageAward.
                                            View itemView = mileagePnl.findViewWithTag("mileagePnl_" + item.mileage);
                                            bindMileageItem(itemView, item);
                                        }
                                    } else {
                                        int lastMileage = 0;
                                        for (int i = 0; i < walkIndex.mileage.size(); i++) {
                                            boolean isLast = i == walkIndex.mileage.size() - 1;
                                            MileageItem item = walkIndex.mileage.get(i);
                                            View itemPnlView = LayoutInflater.from(getActivity()).inflate(R.layout.walk_layout_walk_progress_part, null);
                                            itemPnlView.setTag("mileagePnl_" + item.mileage);
                                            bindMileageItem(itemPnlView, item);
                                            TextView kmTv = itemPnlView.findViewById(R.id.kmTv);
                                            // The last marker's label gets a "+", marking the top
                                            // of the scale.
                                            kmTv.setText(item.mileage + (isLast ? "+公里" : "公里"));
                                            // A reachable marker (1) plays the mileage video and
                                            // then requests the award whatever the video result; a
                                            // claimed one (2) shows "already claimed"; status 0
                                            // does nothing.
                                            itemPnlView.setOnClickListener(view -> {
                                                MileageItem mitem = (MileageItem) view.getTag(R.id.mileage_pnl_data);
                                                if (1 == mitem.status) {
                                                    QfqAdLoaderUtil.loadRewardVideo(getActivity(), "mileage_reward", (loadSucc, errMsg) -> {
                                                        onMileageAdResult(mitem, loadSucc, errMsg);
                                                    });
                                                } else if (2 == mitem.status) {
                                                    ToastUtil.show(getActivity(), "该奖励已领过");
                                                }
                                            });
                                            // The weight is the gap from the previous mileage, so
                                            // the spacing is proportional: mileages 1, 3 and 5 get
                                            // weights 1, 2 and 2.
                                            mileagePnl.addView(itemPnlView, new LinearLayout.LayoutParams(
                                                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, item.mileage - lastMileage));
                                            lastMileage = item.mileage;
                                        }
                                    }
                                }
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        updateStepRewardButton();
                        // Only the first successful load moves the guide from 0 to ready; after it
                        // has been shown (2) the state is left alone.
                        if (guideState == 0) {
                            guideState = 1;
                        }
                        showGuideOnce();
                    }

                    @Override
                    public void onError(String msg) {
                        // A late error after the view is gone is ignored; otherwise it stops the
                        // spinner, keeps polling and shows the message.
                        if (null == getView()) {
                            return;
                        }
                        finishRefresh();
                        scheduleReload();
                        ToastUtil.show(getActivity(), msg);
                        updateStepRewardButton();
                    }

                    // Requests the marker's award whether or not the video loaded.
                    private void onMileageAdResult(MileageItem mitem, boolean loadSucc, String errMsg) {
                        requestMileageAward(mitem.mileage);
                    }
                }
        );
    }

    @Override
    public void updateMoneyView(QfqExtModel model) {
        TextView textView = (TextView) findView(R.id.moneyTv);
        textView.setText(model.getCoin() + "金币" + (AdManager.getInstance().isCashEnabled() ? ("≈" + model.getCash() + "元") : ""));
    }

    /**
     * Either visibility callback can be the one that signals the user sees this screen, so both
     * try the guide.
     */
    @Override
    public void onVisibilityChanged(boolean isVisibleToUser) {
        super.onVisibilityChanged(isVisibleToUser);
        if (isVisibleToUser) {
            showGuideOnce();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            showGuideOnce();
        }
    }

    /**
     * Shows the guide only when it is ready, the fragment is visible, the activity is alive and
     * the preference is not yet 1. The preference and the state are set before the guide is built,
     * so a second call while it is showing does nothing.
     */
    public void showGuideOnce() {
        if (guideState == 1 && isVisible()
                && (null != getActivity()) && !getActivity().isDestroyed() && !getActivity().isFinishing()
                && Prefs.getInt(getHostContext(), SHOW_GUIDE_KEY) != 1) {
            Prefs.putInt(getHostContext(), SHOW_GUIDE_KEY, 1);
            guideState = 2;
            View redpacketView = findView(R.id.redpacketPnl);
            View videoView = findView(R.id.videoRewardPnl);
            // LinkedHashMap keeps insertion order: step button first, then the video and
            // red-packet panels, each only when visible.
            Map<View, String> targets = new LinkedHashMap<>();
            targets.put(findView(R.id.getStepRewardTv), "每天走的步数\n都可以在这里换钱");
            if (videoView.getVisibility() == View.VISIBLE) {
                targets.put(videoView, "看看视频也能获得奖励哦");
            }
            if (redpacketView.getVisibility() == View.VISIBLE) {
                targets.put(redpacketView, "领完红包就可以去提现啦");
            }

            InnerGuideView.Builder builder = new InnerGuideView.Builder();
            builder.setMaskColor(Color.argb(200, 0, 0, 0));
            builder.attach(getActivity());
            builder.setTargets(targets);
            builder.setGravity(2);
            builder.setOffset(20);
            builder.setTextColor(Color.WHITE);
            builder.setCancelable(false);
            builder.build().show();
        }
    }

    /**
     * Unbinds WalkingService, bound again when the view is next created.
     */
    @Override
    public void onDestroyView() {
        getActivity().unbindService(this);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (null != uiHandler) {
            if (null != rewardTasks) {
                for (Runnable r :
                        rewardTasks) {
                    if (null != r) {
                        uiHandler.removeCallbacks(r);
                    }
                }
            }
            if (null != reloadTask) {
                uiHandler.removeCallbacks(reloadTask);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(StepEvent event) {
        try {
            stepCount = event.count;
            if (isAdded() && null != getActivity() && !getActivity().isFinishing() && !getActivity().isDestroyed()) {
                updateStepCount();
            }
            sendWalkStateToService();
        } catch (Exception ex) {
        }
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onMessageEvent(SignTipEvent event) {
        try {
            if (isAdded() && null != getActivity() && "vip.qufenqian.luckywalk".equals(getActivity().getPackageName())) {
                ImageView signTipIv = (ImageView) findView(R.id.signTipIv);
                if (null != signTipIv && signTipIv.getVisibility() != View.VISIBLE) {
                    signTipIv.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception ex) {
        }
    }

    // 格式: 步数|可兑换金币
    public final void sendWalkStateToService() {
        // Before the service connects this does nothing; onServiceConnected sends the state right
        // away, so the values are not lost.
        if (null != walkingBinder) {
            walkingBinder.sendState(stepCount + "|" + changeCoin);
        }
    }

    @Override
    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        // The cast requires WalkingService's binder to be a WalkingBinder; the current steps and
        // coins go out immediately.
        walkingBinder = (WalkingService.WalkingBinder) iBinder;
        sendWalkStateToService();
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {
    }

    /**
     * Posts the mileage. On a successful result it marks the marker claimed (2), takes the coin
     * from the marker label when the server sends 0, and shows the feed dialog. Tapping the
     * dialog's button plays a video whose load opens the reward dialog with the server's code and
     * multiple.
     */
    public final void requestMileageAward(int mileage) {
        JSONObject postData = new JSONObject();
        try {
            postData.put("mileage", mileage);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpClient.getInstance().post(
                AppInfo.getAppId(), "Walk/MileageAward", postData,
                new ApiCallbacks.Callback() {
                    @Override
                    public void onSuccess(JSONObject data) {
                        try {
                            String jsonData = (null == data ? "" : data.toString());
                            if (TextUtils.isEmpty(jsonData)) {
                                // An empty or unparseable answer returns before the button update
                                // below.
                                return;
                            }
                            ApiResponse<RewardResult> apiResponse = gson.fromJson(
                                    jsonData, new TypeToken<ApiResponse<RewardResult>>() {
                                    }.getType()
                            );
                            if (null == apiResponse) {
                                return;
                            }
                            RewardResult rewardResult = apiResponse.model;
                            if (0 != apiResponse.status || null == rewardResult) {
                                ToastUtil.show(getHostContext(), apiResponse.message);
                            } else if (rewardResult.result) {
                                View mileagePnl = findView(R.id.mileagePnl);
                                View mileagePnlItem = mileagePnl.findViewWithTag("mileagePnl_" + mileage);
                                if (null != mileagePnlItem) {
                                    MileageItem mileageItem = (MileageItem) mileagePnlItem.getTag(R.id.mileage_pnl_data);
                                    mileageItem.status = 2;
                                    bindMileageItem(mileagePnlItem, mileageItem);
                                    if (0 == rewardResult.coin) {
                                        TextView rewardTv = mileagePnlItem.findViewById(R.id.rewardTv);
                                        // A non-numeric label makes Integer.valueOf throw, and the
                                        // catch below stops the rest of the handling.
                                        rewardResult.coin = Integer.valueOf(rewardTv.getText().toString());
                                    }
                                }
                                AdDialogParams rewardParams = new AdDialogParams();
                                rewardParams.setAdPosition(TIP_GETCOIN);
                                rewardParams.setCoin(rewardResult.coin);
                                rewardParams.setMultiple(rewardResult.multiple);
                                QfqAdLoaderUtil.showFeedDialog(getActivity(), getDialogTag(), rewardParams, (code) -> {
                                    onRewardChecked(rewardParams, rewardResult, code);
                                });

                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        updateStepRewardButton();
                    }

                    @Override
                    public void onError(String msg) {
                        ToastUtil.show(getActivity(), msg);
                        updateStepRewardButton();
                    }

                    private void onRewardChecked(AdDialogParams rp, RewardResult rewardResult, String code) {
                        // The dialog reports which control was used; only its main button text
                        // starts the bonus video.
                        if (code.equals(rp.getButtonText())) {
                            QfqAdLoaderUtil.loadRewardVideo(getActivity(), "mileage_reward", (loadSucc, errMsg) -> {
                                onAdRewarded(rewardResult, loadSucc, errMsg);
                            });
                        }
                    }

                    private void onAdRewarded(RewardResult rewardResult, boolean loadSucc, String errMsg) {
                        // The reward dialog opens only if the video loaded.
                        if (loadSucc) {
                            RewardDialogManager.getInstance().showRewardDialog(getActivity(),
                                    getDialogTag(), AppInfo.getAppId(), rewardResult.code, rewardResult.multiple);
                        }
                    }
                }
        );
    }

    /**
     * Step-reward counterpart of the mileage handler: the main button plays the "walkcount_reward"
     * video.
     */
    private void onRewardChecked(AdDialogParams rp, RewardResult rewardResult, String code) {
        if (code.equals(rp.getButtonText())) {
            QfqAdLoaderUtil.loadRewardVideo(getActivity(), "walkcount_reward", (loadSucc, errMsg) -> {
                onAdRewarded(rewardResult, loadSucc, errMsg);
            });
        }
    }

    private void onAdRewarded(RewardResult rewardResult, boolean loadSucc, String errMsg) {
        if (loadSucc) {
            RewardDialogManager.getInstance().showRewardDialog(getActivity(),
                    getDialogTag(), AppInfo.getAppId(), rewardResult.code, rewardResult.multiple);
        }
    }

    /**
     * Posts no body. On status 0 with a model, the step panel is hidden and the coin falls back to
     * the panel's coin text when the server sends 0. When result is true the feed dialog leads to
     * the bonus video.
     */
    public final void requestWalkAward() {
        HttpClient.getInstance().post(
                AppInfo.getAppId(), "Walk/WalkAward", null,
                new ApiCallbacks.Callback() {
                    @Override
                    public void onSuccess(JSONObject data) {
                        try {
                            String jsonData = (null == data ? "" : data.toString());
                            if (TextUtils.isEmpty(jsonData)) {
                                return;
                            }
                            ApiResponse<RewardResult> apiResponse = gson.fromJson(
                                    jsonData, new TypeToken<ApiResponse<RewardResult>>() {
                                    }.getType()
                            );
                            if (null == apiResponse) {
                                return;
                            }
                            RewardResult rewardResult = apiResponse.model;
                            if (0 == apiResponse.status && null != rewardResult) {
                                View stepRewardPnl = findView(R.id.stepRewardPnl);
                                stepRewardPnl.setVisibility(View.GONE);
                                hideView(stepRewardPnl);
                                if (0 == rewardResult.coin) {
                                    TextView coinTv = stepRewardPnl.findViewById(R.id.coinTv);
                                    rewardResult.coin = Integer.valueOf(coinTv.getText().toString());
                                }
                                if (rewardResult.result) {
                                    AdDialogParams rewardParams = new AdDialogParams();
                                    rewardParams.setAdPosition(TIP_GETCOIN);
                                    rewardParams.setCoin(rewardResult.coin);
                                    rewardParams.setMultiple(rewardResult.multiple);
                                    QfqAdLoaderUtil.showFeedDialog(getActivity(), getDialogTag(), rewardParams, (code) -> {
                                        onRewardChecked(rewardParams, rewardResult, code);
                                    });
                                    updateStepRewardButton();
                                }
                            }
                            // The server message is shown after every parsed answer, whether it
                            // succeeded or not.
                            ToastUtil.show(getHostContext(), apiResponse.message);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // The step panel may have just been hidden, so the button is re-picked and
                        // may move to another slot or go idle.
                        updateStepRewardButton();
                    }

                    @Override
                    public void onError(String msg) {
                        ToastUtil.show(getActivity(), msg);
                        updateStepRewardButton();
                    }
                }
        );
    }
}
