/*
 * Runs a tab screen of reward activities: a shake-the-phone red packet on a countdown, a
 * three-packet shuffle game where the player guesses the coin packet, and a clock-in coin pool
 * with its own countdown, plus banners, adverts and reward prompts. loadIndexData fetches the
 * server state and applies it section by section, setting visibility, countdown seconds and the
 * find-limit flag. The countdown Runnables then tick once per second on the inherited uiHandler.
 * Shakes and clicks lead to server requests, and a reward goes through a feed dialog, a reward
 * video and then the reward dialog, in that order. The find game is a small state machine over
 * findRedpacketReady, findRedpacketClickable and the view tags, and each server outcome returns it
 * to the ready state through resetFindRedpacket.
 */
package vip.qufenqian.crayfish.function.qfq;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

import org.greenrobot.eventbus.EventBus;

import app.common.common.lib.ImageLoader;
import common.app.core.util.ToastUtil;
import app.common.common.lib.SignParamsBuilder;
import app.common.common.lib.ShakeSensor;
import app.common.common.lib.ClickBinder;
import app.common.common.lib.ExtStatReporter;
import app.common.common.lib.WebPageLauncher;
import app.common.common.lib.RetrofitCallback;
import app.common.common.lib.TimeFormatUtil;
import app.common.common.data.data.WebPageParams;
import common.app.core.model.api.ApiResponse;
import app.common.common.data.model.AdvertModel;
import app.common.common.data.model.ClockinModel;
import app.common.common.data.model.FindRedpacketModel;
import app.common.common.data.model.RedpacketRewardModel;
import common.app.core.event.TabJumpEvent;
import common.app.core.manager.RewardDialogManager;
import app.module.module.ad.AdDialogParams;
import app.module.module.wallet.WithdrawLauncher;
import app.module.module.config.UrlConfig;

import appconfig.AppInfo;
import sdk.ApiClient;

import sdk.net.http.core.HttpClient;
import sdk.net.http.core.api.ApiCallbacks;
import ad.sdk.core.base.manager.AdManager;
import net.lib.base.base.api.CryptoUtil;

import vip.qqf.component.ad.QfqAdLoaderUtil;
import vip.qqf.component.storage.QfqExtModel;
import vip.qufenqian.crayfish.constant.BottomTabEnum;
import vip.qufenqian.crayfish.entities.redpacket.RedpacketIndexModel;
import vip.qufenqian.crayfish.function.base_abstract.BaseDrNativeFragment;
import vip.qufenqian.crayfish.view.RedPacketRainView;
import vip.qufenqian.healthstepbao.R;

/**
 * Plugs into the base fragment's hooks (first show, refresh, visibility, reward and money updates)
 * and uses the uiHandler, gson, refreshLayout, findView, hideView and requestRewardFeed it
 * inherits, none of which are declared here.
 */
public class MainRedpacketNativeFragment extends BaseDrNativeFragment {

    /**
     * True until the fragment is first shown, which triggers the first loadIndexData; the clock-in
     * click handlers set it back to true so the index is fetched again the next time the screen is
     * shown.
     */
    public boolean firstResume = true;

    //region=======================================摇手机红包========================================
    public long shakeSeconds = 300;

    /**
     * Shows the shake countdown or the ready text; tapping it only shows a hint toast.
     */
    public TextView shakeTextView;

    /**
     * Obtained in initViews and used for a one-second vibration when a shake wins a reward.
     */
    public Vibrator vibrator;

    /**
     * Created once in onFirstShow, started whenever the fragment is shown, and stopped in onPause
     * and onDestroy.
     */
    public ShakeSensor shakeSensor;
    //endregion

    //region=======================================瓜分红包========================================

    public long carveupSeconds;

    /**
     * Ticks carveupSeconds down once per second; loadIndexData removes it before deciding whether
     * to post it again, so a reload does not leave a second copy ticking.
     */
    public Runnable carveupCountdownTask;
    //endregion

    public int declinedCheatCount = 0;

    //region=======================================找红包========================================
    public int clickCount;

    /**
     * The three packet views keep their identity through shuffling: the coin is always tied to
     * redpacketImageView2, since only its click handler passes isMoney true, and shuffling moves
     * the views rather than the coin.
     */
    public ImageView redpacketImageView1;
    public ImageView redpacketImageView2;
    public ImageView redpacketImageView3;

    /**
     * The packet views in the order of their on-screen slots; each swap in shuffleRedpacketImages
     * exchanges two entries along with its animation, and resetFindRedpacket restores the original
     * order.
     */
    public ImageView[] redpacketImageViews = new ImageView[3];

    /**
     * Swaps still to run in the current shuffle; set in startFindRedpacketFlip and decremented as
     * each swap animation ends.
     */
    public int remainingFlips;

    /**
     * Status text of the find game: the start prompt, the preparing text, the pick prompt or the
     * daily-limit text.
     */
    public TextView findRedpacketTextView;

    /**
     * Runs one swap; each finished swap posts it again until remainingFlips reaches zero.
     */
    public Runnable flipRunnable;

    /**
     * Entrance animations for the video and sign-in reward prompts, chosen by type in
     * setRewardVisible.
     */
    public Animation translateAnimation1;
    public Animation translateAnimation2;
    /**
     * Icon animation started by startShakeAnimation whenever shaking is allowed.
     */
    public Animation shakeAnimation;

    /**
     * Ticks shakeSeconds once per second through updateShakeCountdown.
     */
    public Runnable shakeCountdownTask;

    /**
     * True when a new round may start: set by initViews and resetFindRedpacket, and cleared as
     * soon as startFindRedpacketFlip begins. It gates both the start button and packet clicks.
     */
    public boolean findRedpacketReady = false;
    /**
     * Mirrors the server's daily limit (find data missing or isstop set); while true, every start
     * or packet click only shows the limit toast.
     */
    public boolean findRedpacketLimitReached = false;

    /**
     * True only between the end of the last swap and the first pick, so a second pick in the same
     * round is ignored; the cheat-video callbacks set it again to allow the automatic coin pick.
     */
    public boolean findRedpacketClickable = false;

    /**
     * Milliseconds per swap, chosen so the whole shuffle takes about three seconds: 3000 /
     * remainingFlips.
     */
    public long flipDuration;
    /**
     * The pair swapped last, written as "a,b"; empty before the first swap. It keeps the next swap
     * from reusing the same pair.
     */
    public String shuffledPositions = "";
    //endregion

    @Override
    public int getLayoutId() {
        return R.layout.redpacket_fragment_main_newyear;
    }

    /**
     * Turns on pull-to-refresh, whose gesture reloads the index; called from initViews during the
     * first show.
     */
    @Override
    public void onInitRefresh() {
        super.onInitRefresh();
        refreshLayout.setEnabled(true);
        refreshLayout.setOnRefreshListener(this::onRefreshRequested);
    }

    /**
     * Shows the refresh spinner and reloads; both load callbacks call finishRefresh, so the
     * spinner stops after success and after error.
     */
    private void onRefreshRequested() {
        refreshLayout.measure(0, 0);
        refreshLayout.setRefreshing(true);
        loadIndexData();
    }

    /**
     * Refresh hook from the base fragment; runs the same index load as the pull gesture, without
     * showing the spinner.
     */
    @Override
    public void onRefreshData() {
        loadIndexData();
    }

    @Override
    public void onFirstShow() {
        // initViews creates the views, animations and Runnables that the lines below use, so it
        // has to come first.
        initViews();
        bindClickListeners();

        // Starts the shake countdown from the default 300 seconds; the first index load may
        // replace it with the server value.
        uiHandler.post(shakeCountdownTask);

        // The sensor is built only once, so showing the fragment again reuses it; its listener
        // ignores shakes while the fragment is hidden.
        if (shakeSensor == null) {
            shakeSensor = new ShakeSensor(getHostContext());
            shakeSensor.setOnShakeListener(this::onVisibleShakeCheck);
        }
        shakeSensor.start();
    }

    /**
     * Shakes count only while the fragment is visible.
     */
    private void onVisibleShakeCheck() {
        if (isVisible()) checkShakeRedpacket();
    }

    /**
     * Resolves views, sets up the optional bubble entry, loads both banners with their tab jumps,
     * then calls updateWithdrawVisibility, onInitRefresh, initAnimations and initRunnables before
     * marking the find game ready.
     */
    public final void initViews() {
        vibrator = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
        shakeTextView = (TextView) findView(R.id.shakeTv);

        redpacketImageView1 = (ImageView) findView(R.id.findRedpacketIv1);
        redpacketImageView2 = (ImageView) findView(R.id.findRedpacketIv2);
        redpacketImageView3 = (ImageView) findView(R.id.findRedpacketIv3);
        findRedpacketTextView = (TextView) findView(R.id.findRedpacketTv);

        // The draw-packet bubble is shown only when the host package name equals this value;
        // otherwise the view keeps its layout visibility.
        if ("vip.qufenqian.redpacket".equals(getHostContext().getPackageName())) {
            ImageView drawPacketIv = (ImageView) findView(R.id.drawPacketIv);
            ImageLoader.loadImage(getHostContext(), drawPacketIv, R.drawable.home_draw_redpacket_bubble);
            drawPacketIv.setVisibility(View.VISIBLE);

            ClickBinder.bind(drawPacketIv, (v) -> {
                EventBus.getDefault().post(new TabJumpEvent(BottomTabEnum.qfq_web_draw_packet));
            });
        }

        // Both banners switch bottom tabs by posting a TabJumpEvent instead of opening a page.
        ImageView bannnerLeft = (ImageView) findView(R.id.bannnerLeft);
        ImageView bannnerRight = (ImageView) findView(R.id.bannnerRight);

        ImageLoader.loadImage(getActivity(), bannnerLeft, R.drawable.redpacket_banner_main_newyear_draw_repacket);
        ImageLoader.loadImage(getActivity(), bannnerRight, R.drawable.redpacket_banner_main_newyear_walk);

        ClickBinder.bind(bannnerLeft, (v) -> {
            EventBus.getDefault().post(new TabJumpEvent(BottomTabEnum.qfq_web_draw_packet));
        });

        ClickBinder.bind(bannnerRight, (v) -> {
            EventBus.getDefault().post(new TabJumpEvent(BottomTabEnum.qfq_web_walk));
        });

        updateWithdrawVisibility();
        onInitRefresh();
        initAnimations();
        initRunnables();
        // Original order: index 1 is redpacketImageView2, which startFindRedpacketFlip gives the
        // coin animation.
        redpacketImageViews = new ImageView[]{redpacketImageView1, redpacketImageView2, redpacketImageView3};
        // Set last, after the array and Runnables exist, because a packet click with this flag set
        // starts a shuffle that needs them.
        findRedpacketReady = true;

        ImageView openRedpacketAnimIv = (ImageView) findView(R.id.openRedpacketAnimIv);
        ImageLoader.loadImage(getActivity(), openRedpacketAnimIv, R.drawable.redpacket_anim_main_newyear_open);
    }

    /**
     * Every click goes through ClickBinder with a method reference; this has to run after
     * initViews because it binds fields that initViews fills.
     */
    public final void bindClickListeners() {
        ClickBinder.bind(shakeTextView, this::onShakeTextClick);
        ClickBinder.bind(findView(R.id.withdrawBtn), this::onWithdrawClick);
        ClickBinder.bind(findView(R.id.moneyPnl), this::onMoneyPanelClick);
        ClickBinder.bind(findView(R.id.videoRewardTv), this::onVideoRewardClick);
        ClickBinder.bind(findView(R.id.signRewardTv), this::onSignRewardClick);
        ClickBinder.bind(findView(R.id.carveupBtnTv), this::onCarveupButtonClick);
        ClickBinder.bind(findView(R.id.carveupPnl), this::onCarveupPanelClick);
        ClickBinder.bind(findView(R.id.findRedpacketBtn), this::onFindRedpacketButtonClick);

        ClickBinder.bind(redpacketImageView1, this::onRedpacketImage1Click);
        ClickBinder.bind(redpacketImageView2, this::onRedpacketImage2Click);
        ClickBinder.bind(redpacketImageView3, this::onRedpacketImage3Click);

        ClickBinder.bind(findView(R.id.coinminerTv), this::onCoinminerClick);
    }

    /**
     * Creates the three Runnables once; they are posted and removed by reference, so they have to
     * stay the same objects for removeCallbacks to match them.
     */
    public final void initRunnables() {
        shakeCountdownTask = this::updateShakeCountdown;

        carveupCountdownTask = this::updateCarveupCountdown;

        flipRunnable = this::shuffleRedpacketImages;
    }

    /**
     * The two reward prompts use different translate animations, and the shake icon uses the
     * rotate animation.
     */
    public final void initAnimations() {
        translateAnimation1 = AnimationUtils.loadAnimation(getHostContext(), R.anim.ad_translate_reverse);
        translateAnimation2 = AnimationUtils.loadAnimation(getHostContext(), R.anim.ad_translate_reverse2);
        shakeAnimation = AnimationUtils.loadAnimation(getHostContext(), R.anim.home_shake_rotate);
    }

    /**
     * Skips a view that is already animating, so repeated calls from the countdown, shake
     * responses and index loads do not restart it.
     */
    public final void startShakeAnimation() {
        ImageView shakeIv = (ImageView) findView(R.id.shakeIv);
        if (shakeIv != null && shakeIv.getAnimation() == null)
            shakeIv.startAnimation(shakeAnimation);
    }

    /**
     * Hides the shake icon through the inherited hideView while a countdown is running.
     */
    public final void resetShakeIcon() {
        hideView(findView(R.id.shakeIv));
    }

    /**
     * Example: from 2 it shows 2 and reschedules, then 1; at 0 it shows the ready text, stops,
     * starts the icon animation and decrements to -1, which lets checkShakeRedpacket send a
     * request.
     */
    private void updateShakeCountdown() {
        if (shakeSeconds <= 0) {
            shakeTextView.setText("摇红包");
            uiHandler.removeCallbacks(shakeCountdownTask);
            startShakeAnimation();
        } else {
            shakeTextView.setText(TimeFormatUtil.format(shakeSeconds));
            uiHandler.postDelayed(shakeCountdownTask, 1000);
        }
        // Runs on both branches, so the ready branch also pushes the value below zero.
        shakeSeconds--;
    }

    /**
     * Starts a round; the start button and packet clicks both end up here. Because of the ready
     * flag, a second call during a round does nothing.
     */
    public final void startFindRedpacketFlip() {
        if (!findRedpacketReady)
            return;

        findRedpacketReady = false;
        findRedpacketClickable = false;

        findRedpacketTextView.setText("红包准备中..");
        findRedpacketTextView.setBackgroundResource(R.drawable.home_find_redpacket_btn_dark);

        // More finds give a longer shuffle: clickCount 0 gives 5 swaps of 600 ms, 30 gives 15
        // swaps of 200 ms, 45 gives 20 swaps of 150 ms, and anything above 45 stays at 20. For
        // counts of zero or more the swap count is at least 5.
        remainingFlips = clickCount <= 45 ? clickCount / 3 + 5 : 20;
        flipDuration = 3000 / remainingFlips;

        // Index 1 is redpacketImageView2 here, because the array is in its original order whenever
        // the ready flag was true; it gets the closing coin animation and the other two get the
        // closing empty animation.
        for (int i = 0; i < redpacketImageViews.length; i++) {
            redpacketImageViews[i].setImageResource(i == 1
                    ? R.drawable.redpacket_shape_find_redpacket_coin_close_anim
                    : R.drawable.redpacket_shape_find_redpacket_empty_close_anim);
            // The cast relies on the resource set just above being a frame animation.
            AnimationDrawable frameAnimation = (AnimationDrawable) redpacketImageViews[i].getDrawable();
            frameAnimation.start();
        }

        // The first swap comes half a second later, after the closing animations have started.
        uiHandler.postDelayed(flipRunnable, 500);
    }

    public final void checkShakeRedpacket() {
        // shakeSeconds doubles as the shake state. Zero or more means a countdown is running.
        // Below zero means a shake is allowed. -99 marks a "Shake" request in flight, so further
        // shakes send no second request. onSuccess ends the -99 state and onError sets -1, which
        // reopens shaking.
        if (shakeSeconds < 0 && shakeSeconds != -99) {
            shakeSeconds = -99;
            // Posts the Shake action with no body; the reply arrives as a JSONObject through
            // ApiCallbacks.
            HttpClient.getInstance().post(AppInfo.getAppId(), "Shake", null, new ApiCallbacks.Callback() {

                // Shows the feed dialog with the won coin and multiple; pressing its button leads
                // to a reward video and then the reward dialog with the server's code.
                private void requestShakeFeed(RedpacketRewardModel rewardModel) {
                    AdDialogParams adParams = new AdDialogParams();
                    adParams.setAdPosition("shakeRedpacket_do_feed");
                    adParams.setCoin(rewardModel.money);
                    adParams.setMultiple(rewardModel.multiple);
                    QfqAdLoaderUtil.showFeedDialog(getActivity(), getDialogTag(), adParams, message -> onShakeFeedResult(adParams, rewardModel, message));
                }

                private void onShakeFeedResult(AdDialogParams adParams, RedpacketRewardModel rewardModel, String message) {
                    // Any message other than the dialog's button text ends the chain with no
                    // video.
                    if (!message.equals(adParams.getButtonText()))
                        return;

                    QfqAdLoaderUtil.loadRewardVideo(getActivity(), "shakeRedpacket_do_reward", (success, videoMessage) -> onShakeRewardCallback(rewardModel, success, videoMessage));
                }

                private void onShakeRewardCallback(RedpacketRewardModel rewardModel, boolean success, String message) {
                    // The reward dialog appears only after a successful video.
                    if (!success) return;
                    RewardDialogManager.getInstance().showRewardDialog(getActivity(), getDialogTag(), AppInfo.getAppId(), rewardModel.code, rewardModel.multiple);
                }

                @Override
                public void onSuccess(JSONObject response) {
                    try {
                        // If the response carries no win, the next shake waits the default 300
                        // seconds; a winning response below replaces this with the server's
                        // second.
                        if (shakeSeconds == -99)
                            shakeSeconds = 300;

                        String responseString = response != null ? response.toString() : null;

                        if (TextUtils.isEmpty(responseString))
                            return;

                        // Parsed with the inherited gson into the generic response wrapper; a
                        // parse failure lands in the catch and then in the finally block.
                        ApiResponse<RedpacketRewardModel> model = gson.fromJson(responseString, new TypeToken<ApiResponse<RedpacketRewardModel>>() {
                        }.getType());

                        if (model == null)
                            return;

                        RedPacketRainView redPacketRainPnl = (RedPacketRainView) findView(R.id.redpacketRainPnl);

                        RedpacketRewardModel rewardModel = model.model;
                        // Status 0 with a model is the success case; a false result means no win
                        // and leaves the countdown set above.
                        if (model.status == 0 && rewardModel != null) {
                            if (rewardModel.result) {
                                vibrator.vibrate(1000);
                                shakeSeconds = rewardModel.second;
                                // The red packet rain starts at once, and the feed dialog follows
                                // one second later.
                                redPacketRainPnl.setVisibility(View.VISIBLE);
                                redPacketRainPnl.startRain();

                                ExtStatReporter.report(rewardModel.ext);

                                uiHandler.postDelayed(() -> requestShakeFeed(rewardModel), 1000);
                            }
                        } else if (!TextUtils.isEmpty(model.message)) {
                            ToastUtil.show(getHostContext(), model.message);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        // Runs even after an early return: a countdown value hides the icon, a
                        // negative value shows it, and the countdown restarts from the new value.
                        // Example: a win with second 120 hides the icon and counts down from 120.
                        if (shakeSeconds >= 0)
                            resetShakeIcon();
                        else startShakeAnimation();

                        uiHandler.removeCallbacks(shakeCountdownTask);
                        uiHandler.post(shakeCountdownTask);
                    }
                }

                @Override
                public void onError(String message) {
                    // -1 allows shaking again without a countdown; the icon and countdown text are
                    // left as they were.
                    shakeSeconds = -1;
                    if (!TextUtils.isEmpty(message))
                        ToastUtil.show(getHostContext(), message);
                }
            });
        }
    }

    /**
     * One swap: picks two slots, exchanges their views in the array, and slides their parent
     * layouts past each other.
     */
    private void shuffleRedpacketImages() {
        // 随机选择两个不同的位置
        int position1 = new Random().nextInt(redpacketImageViews.length);
        int position2;
        // Draws again until the two slots differ and are not both in the previous pair, so one
        // pair never swaps twice in a row. Example: after "0,2", the draw 2 and 0 is rejected and
        // 0 and 1 is accepted.
        do {
            position2 = new Random().nextInt(redpacketImageViews.length);
        } while (position1 == position2 || (shuffledPositions.contains(String.valueOf(position1)) && shuffledPositions.contains(String.valueOf(position2))));

        shuffledPositions = position1 + "," + position2;

        // 获取两个位置的图片
        ImageView imageView1 = redpacketImageViews[position1];
        ImageView imageView2 = redpacketImageViews[position2];

        // 获取两个图片的父布局 LinearLayout
        LinearLayout layout1 = (LinearLayout) imageView1.getParent();
        LinearLayout layout2 = (LinearLayout) imageView2.getParent();

        // 交换redpacketImageViews数组中对应索引的ImageView
        redpacketImageViews[position1] = imageView2;
        redpacketImageViews[position2] = imageView1;

        // 获取两个父布局当前的translationX值
        float view1TranslationX = layout1.getTranslationX();
        float view2TranslationX = layout2.getTranslationX();

        // Distance between the two slots; getX includes the current translation, so this stays
        // right after earlier swaps have moved the layouts.
        float translation = Math.abs(layout2.getX() - layout1.getX());

        // The layout in the lower slot moves right by that distance and the other moves left by
        // the same amount, so they trade places.
        boolean flipFlag = position2 > position1;

        // 创建AnimatorSet对象
        AnimatorSet animatorSet = new AnimatorSet();

        ObjectAnimator animator1 = ObjectAnimator.ofFloat(layout1, "translationX", view1TranslationX, view1TranslationX + (flipFlag ? translation : -translation)).setDuration(flipDuration);
        ObjectAnimator animator2 = ObjectAnimator.ofFloat(layout2, "translationX", view2TranslationX, view2TranslationX + (flipFlag ? -translation : translation)).setDuration(flipDuration);
        animatorSet.playTogether(animator1, animator2);

        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                // Ends the chain when the host activity is closing, and the next swap is not
                // scheduled; a null activity does not stop it.
                if (getActivity() != null && (getActivity().isDestroyed() || getActivity().isFinishing()))
                    return;

                remainingFlips--;
                if (remainingFlips > 0) {
                    uiHandler.post(flipRunnable);
                } else {
                    // After the last swap every packet is tagged "clickable" and starts its scale
                    // animation; onRedpacketImageClicked accepts a pick only from a view with that
                    // tag.
                    for (int i = 0; i < redpacketImageViews.length; i++) {
                        ImageView imageView = redpacketImageViews[i];
                        imageView.setTag("clickable");
                        Animation animation = AnimationUtils.loadAnimation(getHostContext(), R.anim.ad_scale_reverse);
                        imageView.startAnimation(animation);
                    }
                    findRedpacketClickable = true;
                    findRedpacketTextView.setText("哪个红包有金币？");
                    uiHandler.removeCallbacks(flipRunnable);
                }
            }
        });

        // 开始动画
        animatorSet.start();
    }

    /**
     * The first showing loads the index, and each showing restarts the shake sensor that onPause
     * stopped.
     */
    @Override
    public void onVisibilityChanged(boolean isShown) {
        super.onVisibilityChanged(isShown);
        if (isShown) {
            if (firstResume) {
                firstResume = false;
                loadIndexData();
            }
            if (shakeSensor != null)
                shakeSensor.start();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (shakeSensor != null)
            shakeSensor.stop();
    }

    /**
     * Removes all three Runnables so no countdown or swap runs after destruction; exceptions
     * during cleanup are dropped so super.onDestroy still runs.
     */
    @Override
    public void onDestroy() {
        try {
            if (shakeSensor != null)
                shakeSensor.stop();

            if (flipRunnable != null && uiHandler != null)
                uiHandler.removeCallbacks(flipRunnable);
            if (shakeCountdownTask != null && uiHandler != null)
                uiHandler.removeCallbacks(shakeCountdownTask);
            if (carveupCountdownTask != null && uiHandler != null)
                uiHandler.removeCallbacks(carveupCountdownTask);

        } catch (Exception e) {

        }
        super.onDestroy();
    }

    /**
     * Fetches the index state and applies it section by section: shake, adverts, reward prompts,
     * draw activity, find game, clock-in pool and the divider between the last two. An exception
     * in any section, including a null model, skips the remaining sections through the catch.
     */
    public final void loadIndexData() {
        HttpClient.getInstance().post(AppInfo.getAppId(), "Index", null, new ApiCallbacks.Callback() {
            @Override
            public void onSuccess(final JSONObject response) {
                // Called before any check, so the spinner stops even when the response is ignored.
                finishRefresh();
                try {
                    String responseString = response != null ? response.toString() : null;
                    // Drops empty responses and responses that arrive after the host activity has
                    // closed, before any view is touched.
                    if (TextUtils.isEmpty(responseString)
                            || getActivity() == null
                            || getActivity().isDestroyed()
                            || getActivity().isFinishing())
                        return;
                    ApiResponse<RedpacketIndexModel> result = gson.fromJson(responseString, new TypeToken<ApiResponse<RedpacketIndexModel>>() {
                    }.getType());

                    if (result == null) return;

                    // Any status other than 0 only shows the server message, when there is one.
                    if (result.status == 0) {

                        RedpacketIndexModel indexModel = result.model;


                        //region=======================================摇摇乐========================================
                        shakeTextView.setVisibility(indexModel.shake != null ? View.VISIBLE : View.GONE);
                        // A server value of zero or more means a countdown; the local one is
                        // replaced only when it is off by more than three seconds. Example: local
                        // 200 and server 205 give an offset of 5, so the countdown restarts from
                        // 205, while server 202 is left alone.
                        if (indexModel.shake != null && indexModel.shake.second >= 0) {
                            long offset = Math.abs(indexModel.shake.second - shakeSeconds);
                            if (offset > 3) {
                                resetShakeIcon();
                                uiHandler.removeCallbacks(shakeCountdownTask);
                                shakeSeconds = indexModel.shake.second;
                                uiHandler.post(shakeCountdownTask);
                            }
                        } else {
                            // A negative server value means shaking is allowed now, so it is
                            // stored as is and the ready state is shown. A missing shake block
                            // stops the countdown and hides the icon.
                            if (indexModel.shake != null) {
                                shakeSeconds = indexModel.shake.second;
                                uiHandler.removeCallbacks(shakeCountdownTask);
                                shakeTextView.setText("摇红包");
                                startShakeAnimation();
                            } else {
                                uiHandler.removeCallbacks(shakeCountdownTask);
                                resetShakeIcon();
                            }
                        }
                        //endregion

                        {
                            ArrayList<AdvertModel> adbanner = indexModel.adbanner;
                            // Only the first entry of each advert list is used, and a click opens
                            // its URL in a web page with a fully transparent status bar colour. A
                            // null or empty list leaves its view untouched.
                            final AdvertModel banner = adbanner != null && adbanner.size() > 0 ? adbanner.get(0) : null;
                            if (banner != null) {
                                ImageView middleAdvertIv = (ImageView) findView(R.id.middleAdvertIv);
                                ImageLoader.loadUrl(getActivity(), banner.pic, middleAdvertIv);
                                middleAdvertIv.setOnClickListener((v) -> {
                                    FragmentActivity activity = getActivity();
                                    WebPageParams params = new WebPageParams();
                                    params.setUrl(banner.url);
                                    params.setStatusBarColor("#00ffffff");
                                    WebPageLauncher.launch(activity, params);
                                });
                            }
                            ArrayList<AdvertModel> adfloat = indexModel.adfloat;
                            final AdvertModel floatAdvert = adfloat != null && adfloat.size() > 0 ? adfloat.get(0) : null;
                            if (floatAdvert != null) {
                                ImageView floatAdvertIv = (ImageView) findView(R.id.floatAdvertIv);
                                ImageLoader.loadUrl(getActivity(), floatAdvert.pic, floatAdvertIv);
                                floatAdvertIv.setOnClickListener((v) -> {
                                    FragmentActivity activity = getActivity();
                                    WebPageParams params = new WebPageParams();
                                    params.setUrl(floatAdvert.url);
                                    params.setStatusBarColor("#00ffffff");
                                    WebPageLauncher.launch(activity, params);
                                });
                            }
                        }

                        //region=======================================视频看完奖励========================================
                        setRewardVisible(2, indexModel.user != null && indexModel.user.shipin);
                        //endregion

                        //region=======================================签到奖励========================================
                        setRewardVisible(1, indexModel.user != null && indexModel.user.shiduan);
                        //endregion

                        //region=======================================抽现红包========================================
                        if (indexModel.activity != null) {
                            ((TextView) findView(R.id.infoTv1)).setText(indexModel.activity.t1);
                            ((TextView) findView(R.id.infoTv2)).setText(indexModel.activity.t2);

                            // The animation is cleared before it starts again, so each load
                            // restarts the button's pulse.
                            View openRedpacketBtn = findView(R.id.openRedpacketBtn);
                            openRedpacketBtn.clearAnimation();
                            Animation openRedpacketBtnAnimation = AnimationUtils.loadAnimation(getHostContext(), R.anim.ad_scale_reverse);
                            openRedpacketBtn.startAnimation(openRedpacketBtnAnimation);

                            View.OnClickListener openRedpacketClickListener = (v) -> {
                                // A relative path gets the base URL with one leading slash
                                // removed: "/game/random/list" becomes base URL plus
                                // "game/random/list", and because it contains that path the click
                                // jumps to the lucky-packet tab. Other URLs open in a web page
                                // with a blank title, using the red status bar for relative paths
                                // and black for absolute ones.
                                String url = indexModel.activity.t3;
                                boolean isRelative = !url.startsWith("http");
                                if (isRelative)
                                    url = UrlConfig.getBaseUrl() + (url.startsWith("/") ? url.substring(1) : url);
                                String title = isRelative && url.contains("game/random/list") ? "手气红包" : " ";

                                if ("手气红包".equals(title)) {
                                    EventBus.getDefault().post(new TabJumpEvent(BottomTabEnum.qfq_web_lucky_packet));
                                } else {
                                    FragmentActivity activity = getActivity();
                                    WebPageParams params = new WebPageParams();
                                    params.setTitle(title);
                                    params.setUrl(url);
                                    params.setStatusBarColor(isRelative ? "#FC4C3F" : "#000000");
                                    params.setUsedSelfActivity();
                                    WebPageLauncher.launch(activity, params);
                                }
                            };
                            findView(R.id.redpacketBgIv).setOnClickListener(openRedpacketClickListener);
                            openRedpacketBtn.setOnClickListener(openRedpacketClickListener);
                        }
                        //endregion

                        //region=======================================找红包========================================
                        FindRedpacketModel findModel = indexModel.user != null ? indexModel.user.findhongbao : null;
                        // The find section shows whenever the user block carries find data; the
                        // panel, button and title are only touched when that visibility changes.
                        boolean findRedpacketEnable = findModel != null;
                        int findRedpacketVisibility = findRedpacketEnable ? View.VISIBLE : View.GONE;
                        if (findView(R.id.findRedpacketPnl).getVisibility() != findRedpacketVisibility) {
                            findView(R.id.findRedpacketPnl).setVisibility(findRedpacketVisibility);
                            // line1 is hidden on every change, whichever way the change goes.
                            findView(R.id.line1).setVisibility(View.GONE);
                            findView(R.id.findRedpacketBtn).setVisibility(findRedpacketVisibility);

                            SpannableStringBuilder s = new SpannableStringBuilder("找红包开百万大奖");
                            // Colours from index 4 to the end of the title, which is its last four
                            // characters.
                            s.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_red_ef4436)), 4, s.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                            ((TextView) findView(R.id.findRedpacketTitleTv)).setText(s);
                        }

                        // Missing find data also counts as the limit, so clicks then only show the
                        // limit toast.
                        findRedpacketLimitReached = findModel == null || findModel.isstop;

                        if (findRedpacketEnable)
                            clickCount = findModel.findhongbaocount;

                        TextView findRedpacketTv = (TextView) findView(R.id.findRedpacketTv);

                        // The limit text is switched back to the start text only while the limit
                        // text is showing, so the text of a running round is not overwritten.
                        if (findRedpacketLimitReached) {
                            ((ImageView) findView(R.id.findRedpacketAnimIv)).setImageResource(R.drawable.home_find_redpacket_btn_dark);
                            findRedpacketTv.setText("今日次数已达上限");
                        } else if ("今日次数已达上限".equals(findRedpacketTv.getText().toString())) {
                            ((ImageView) findView(R.id.findRedpacketAnimIv)).setImageResource(R.drawable.home_find_redpacket_btn);
                            findRedpacketTv.setText("开始找红包");
                        }

                        //endregion

                        //region=======================================瓜分千万========================================
                        boolean carveupEnable = indexModel.clockin != null && !indexModel.clockin.isEmpty();
                        // Removed before either branch, so a reload never leaves two clock-in
                        // countdowns running, and a missing pool stops it.
                        uiHandler.removeCallbacks(carveupCountdownTask);
                        if (carveupEnable) {
                            // Only the first pool is shown.
                            ClockinModel model = indexModel.clockin.get(0);
                            String moneyStr = String.valueOf(model.totalcoin);
                            char[] moneyChars = moneyStr.toCharArray();

                            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                                    ViewGroup.LayoutParams.WRAP_CONTENT,
                                    ViewGroup.LayoutParams.WRAP_CONTENT);

                            LinearLayout carveupTotalCoinPnl = (LinearLayout) findView(R.id.carveupTotalCoinPnl);
                            carveupTotalCoinPnl.removeAllViews();

                            // One boxed TextView per character of totalcoin, rebuilt on every load
                            // after removeAllViews.
                            for (int i = 0; i < moneyChars.length; i++) {
                                TextView textView = new TextView(getActivity());
                                textView.setText(String.valueOf(moneyChars[i]));
                                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 28);
                                textView.setTextColor(getResources().getColor(R.color.color_white_ffffff));
                                textView.setGravity(Gravity.CENTER);
                                textView.setBackgroundResource(R.drawable.home_carveup_money_item_bg);
                                carveupTotalCoinPnl.addView(textView, lp);
                            }
                            ((TextView) findView(R.id.carveupMoneyTv)).setText("本场可分 ≈ " + (model.totalcoin / 10000f) + "元");

                            // The amount line above divides totalcoin by 10000 as a float, so
                            // 123456 shows as 12.3456. For status 2 or 3, finishsecond above 1800
                            // shows the joined text with characters 11 to 15 of time, which is
                            // empty when time is shorter than 16.
                            TextView carveupBtnTv = (TextView) findView(R.id.carveupBtnTv);
                            if (model.status == 2 || model.status == 3) {
                                if (model.finishsecond > 1800) {
                                    String timeStr = TextUtils.isEmpty(model.time) || model.time.length() < 16 ? "" : model.time.substring(11, 16);
                                    carveupBtnTv.setText("已参加, 打卡时间" + timeStr);
                                }
                                // Posted even above 1800; updateCarveupCountdown then only
                                // decrements once, so the joined text stays until a later load.
                                carveupSeconds = model.finishsecond;
                                uiHandler.post(carveupCountdownTask);
                            } else {
                                carveupBtnTv.setText("参加瓜分金币");
                            }

                            SpannableStringBuilder s = new SpannableStringBuilder("瓜分千万金币立即提现");
                            // Colours characters 2 to 5 of the title.
                            s.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_red_ef4436)), 2, 6, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                            ((TextView) findView(R.id.carveupTitleTv)).setText(s);
                        }

                        // The panel follows carveupEnable, and line2 shows only when both the find
                        // and clock-in sections are visible.
                        findView(R.id.carveupPnl).setVisibility(carveupEnable ? View.VISIBLE : View.GONE);
                        //endregion

                        findView(R.id.line2).setVisibility(carveupEnable && findRedpacketEnable ? View.VISIBLE : View.GONE);
                    } else if (!TextUtils.isEmpty(result.message)) {
                        ToastUtil.show(getHostContext(), result.message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Stops the spinner and shows the error text; the screen keeps its previous state.
            @Override
            public void onError(String error) {
                finishRefresh();
                if (!TextUtils.isEmpty(error))
                    ToastUtil.show(getHostContext(), error);
            }
        });
    }

    /**
     * Opens the coin miner game page under the base URL.
     */
    private void onCoinminerClick(Object view) {
        FragmentActivity activity = getActivity();
        WebPageParams params = new WebPageParams();
        params.setUrl(UrlConfig.getBaseUrl() + "page/game/coinminer");
        params.setStatusBarColor("#00ffffff");
        WebPageLauncher.launch(activity, params);
    }

    /**
     * The withdraw button and the money panel both open the withdraw screen.
     */
    private void onWithdrawClick(Object view) {
        WithdrawLauncher.open(getActivity());
    }

    private void onMoneyPanelClick(Object view) {
        WithdrawLauncher.open(getActivity());
    }

    /**
     * A successful task video leads to the type 2 feed request; a failed one does nothing.
     */
    private void onVideoRewardClick(Object view) {
        QfqAdLoaderUtil.loadRewardVideo(getActivity(), "task_reward",
                (success, message) -> onVideoRewardCallback(success, message));
    }

    private void onVideoRewardCallback(boolean success, String message) {
        if (success)
            requestRewardFeed(2, "default_feed", "task_reward");
    }

    /**
     * The sign-in prompt goes straight to the type 1 feed request, with no video first.
     */
    private void onSignRewardClick(Object view) {
        requestRewardFeed(1, "timespan_feed", "timespan_reward");
    }

    /**
     * Sets firstResume so the index is reloaded when the fragment is shown again after the
     * clock-in page.
     */
    private void onCarveupButtonClick(Object view) {
        firstResume = true;

        FragmentActivity activity = getActivity();
        WebPageParams params = new WebPageParams();
        params.setUrl(UrlConfig.getBaseUrl() + "punch/index");
        params.setStatusBarColor("#3b6ee3");
        params.setUsedSelfActivity();
        WebPageLauncher.launch(activity, params);
    }

    /**
     * Same page and same reload flag as the button.
     */
    private void onCarveupPanelClick(Object view) {
        firstResume = true;

        FragmentActivity activity = getActivity();
        WebPageParams params = new WebPageParams();
        params.setUrl(UrlConfig.getBaseUrl() + "punch/index");
        params.setStatusBarColor("#3b6ee3");
        params.setUsedSelfActivity();
        WebPageLauncher.launch(activity, params);
    }

    private void onShakeTextClick(Object view) {
        ToastUtil.show(getHostContext(), "摇晃手机抢红包");
    }

    /**
     * Example: with clickCount 5 the next round is the sixth, so the count becomes 6 and a reward
     * video plays first. Otherwise a round starts at once, and while a round is running nothing
     * happens.
     */
    private void onFindRedpacketButtonClick(Object view) {
        if (findRedpacketLimitReached) {
            ToastUtil.show(getHostContext(), "今日次数已达上限");
            return;
        }
        if (findRedpacketReady) {
            // 每第6次找红包前先播放激励视频
            if ((clickCount + 1) % 6 == 0) {
                // Without this increment, a round that gets no new server count would leave 5 and
                // ask for the video again; the new value also feeds the swap count.
                clickCount++;
                QfqAdLoaderUtil.loadRewardVideo(getActivity(), "findRedpacket_more_reward",
                        (success, message) -> onFindMoreRewardCallback(success, message));
            } else {
                startFindRedpacketFlip();
            }
        }
    }

    /**
     * The round starts whether or not the video succeeded.
     */
    private void onFindMoreRewardCallback(boolean success, String message) {
        startFindRedpacketFlip();
    }

    /**
     * Packets 1 and 3 are the empty ones; only packet 2 carries the coin.
     */
    private void onRedpacketImage1Click(Object view) {
        onRedpacketImageClicked(redpacketImageView1, false);
    }

    private void onRedpacketImage2Click(Object view) {
        onRedpacketImageClicked(redpacketImageView2, true);
    }

    private void onRedpacketImage3Click(Object view) {
        onRedpacketImageClicked(redpacketImageView3, false);
    }

    /**
     * Below zero it resets the button, reloads the index and stops; up to 1800 it shows the
     * remaining time and reschedules; above 1800 it only decrements and does not reschedule.
     * Example: 1801 becomes 1800 and the task waits for the next load to post it.
     */
    private void updateCarveupCountdown() {
        if (carveupSeconds < 0) {
            ((TextView) findView(R.id.carveupBtnTv)).setText("参加瓜分金币");
            loadIndexData();
            uiHandler.removeCallbacks(carveupCountdownTask);
        } else if (carveupSeconds <= 1800) {
            ((TextView) findView(R.id.carveupBtnTv)).setText("打卡剩余时间" + TimeFormatUtil.format(carveupSeconds));
            uiHandler.postDelayed(carveupCountdownTask, 1000);
        }
        carveupSeconds--;
    }

    /**
     * With the ready flag set, any packet click starts a round. During the shuffle both flags are
     * false, so clicks do nothing. After it, the first click on a tagged packet plays its opening
     * animation and clears the clickable flag.
     */
    public final void onRedpacketImageClicked(ImageView img, boolean isMoney) {
        if (findRedpacketLimitReached) {
            ToastUtil.show(getHostContext(), "今日次数已达上限");
            return;
        }
        if (findRedpacketReady) {
            startFindRedpacketFlip();
        } else if (findRedpacketClickable && "clickable".equals(img.getTag())) {
            findRedpacketClickable = false;
            img.setImageResource(isMoney
                    ? R.drawable.redpacket_shape_find_redpacket_coin_open_anim
                    : R.drawable.redpacket_shape_find_redpacket_empty_open_anim);
            AnimationDrawable frameAnimation = (AnimationDrawable) img.getDrawable();
            frameAnimation.start();

            // A coin pick hides every packet and asks the server after 400 ms; an empty pick hides
            // only that packet, leaves the others tagged, and shows the loss dialog after 500 ms.
            if (isMoney) {
                uiHandler.postDelayed(() -> onFindRedpacketDelayed(), 400);
                for (int i = 0; i < redpacketImageViews.length; i++) {
                    ImageView imageView = redpacketImageViews[i];
                    resetImageView(imageView);
                }
            } else {
                resetImageView(img);
                uiHandler.postDelayed(() -> requestFindRedpacketFeed(), 500);
            }

        }
    }

    /**
     * Runs 400 ms after the coin pick; the request it sends resets the round whatever the outcome.
     */
    private void onFindRedpacketDelayed() {
        requestFindRedpacket();
    }

    /**
     * The "false" tag blocks further picks on this view until the end of the next shuffle tags it
     * again.
     */
    public final void resetImageView(ImageView imageView) {
        imageView.setTag("false");
        hideView(imageView);
    }

    /**
     * Returns the game to its ready state: original array order, no translation on the parent
     * layouts, hidden views with empty tags and their final open frames, and the ready flag set
     * last.
     */
    public final void resetFindRedpacket() {
        findRedpacketClickable = false;
        findRedpacketTextView.setText("开始找红包");
        findRedpacketTextView.setBackgroundResource(R.drawable.home_find_redpacket_btn);
        redpacketImageViews = new ImageView[]{redpacketImageView1, redpacketImageView2, redpacketImageView3};
        for (int i = 0; i < redpacketImageViews.length; i++) {
            ImageView imageView = redpacketImageViews[i];
            hideView(imageView);
            imageView.setTag("");
            ((LinearLayout) imageView.getParent()).setTranslationX(0f);
            imageView.setImageResource(i == 1 ? R.drawable.home_find_redpacket_coin_open9 : R.drawable.home_find_redpacket_empty_open9);
        }
        findRedpacketReady = true;
    }

    /**
     * The request body is an empty JSON object, encrypted with CryptoUtil and then signed through
     * SignParamsBuilder; if building it throws JSONException, the request goes out with an empty
     * parameter map.
     */
    public final void requestFindRedpacket() {
        HashMap<String, String> params = new HashMap<>();
        try {
            JSONObject jsonObject = new JSONObject();
            HashMap<String, String> signParams = SignParamsBuilder.build(new JSONObject(CryptoUtil.encrypt(jsonObject.toString())));
            params.putAll(signParams);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // All three outcomes call resetFindRedpacket first, so the game is ready again whatever
        // the server answers.
        ApiClient.getInstance().getService().findRedpacket(params).enqueue(new RetrofitCallback<ApiResponse<RedpacketRewardModel>>() {

            @Override
            public void onFailure(Call<ApiResponse<RedpacketRewardModel>> call, Throwable t) {
                resetFindRedpacket();
                super.onFailure(call, t);
            }

            @Override
            public void onError(Response<ApiResponse<RedpacketRewardModel>> response) {
                resetFindRedpacket();
                super.onError(response);
            }

            @Override
            public void onSuccess(Response<ApiResponse<RedpacketRewardModel>> response) {
                resetFindRedpacket();
                if (response.body() == null) return;

                RedpacketRewardModel model = response.body().model;
                if (response.body().status == 0 && model != null) {
                    // The limit flag and clickCount come from the response's find data, as in
                    // loadIndexData; missing find data counts as the limit.
                    findRedpacketLimitReached = model.findhongbao == null || model.findhongbao.isstop;
                    if (findRedpacketLimitReached) {
                        ((ImageView) findView(R.id.findRedpacketAnimIv)).setImageResource(R.drawable.home_find_redpacket_btn_dark);
                        ((TextView) findView(R.id.findRedpacketTv)).setText("今日次数已达上限");
                    }

                    FindRedpacketModel findModel = model.findhongbao;
                    if (findModel != null)
                        clickCount = findModel.findhongbaocount;

                    // The feed dialog appears only for a positive multiple; the chain then matches
                    // the shake reward: button, video, reward dialog.
                    if (model.multiple > 0) {
                        AdDialogParams adParams = new AdDialogParams();
                        adParams.setAdPosition("findRedpacket_do_feed");
                        adParams.setCoin(model.coin);
                        adParams.setMultiple(model.multiple);
                        QfqAdLoaderUtil.showFeedDialog(getActivity(), getDialogTag(), adParams, message -> onFindFeedResult(adParams, model, message));
                    }
                } else if (!TextUtils.isEmpty(response.body().message)) {
                    ToastUtil.show(getHostContext(), response.body().message);
                }
            }

            private void onFindFeedResult(AdDialogParams adParams, RedpacketRewardModel model, String message) {
                // Any message other than the button text ends the chain.
                if (!message.equals(adParams.getButtonText()))
                    return;

                QfqAdLoaderUtil.loadRewardVideo(getActivity(), "findRedpacket_do_reward", (success, videoMessage) -> onFindRewardGranted(model, success, videoMessage));
            }

            private void onFindRewardGranted(RedpacketRewardModel model, boolean success, String message) {
                if (!success) return;

                RewardDialogManager.getInstance().showRewardDialog(getActivity(), getDialogTag(), AppInfo.getAppId(), model.code, model.multiple);
            }
        });
    }

    /**
     * Ignores the video result: the close counter restarts and the automatic click on
     * redpacketImageView2 passes the checks, since that view keeps its "clickable" tag after a
     * losing pick elsewhere. The coin packet opens and the server request follows.
     */
    private void onFindRedpacketRewardCallback(boolean success, String message) {
        declinedCheatCount = 0;
        findRedpacketClickable = true;
        redpacketImageView2.performClick();
    }

    /**
     * Ends the same way as the cheat video; reached when the close counter has hit its limit.
     */
    private void onDeclinedCheatRewardCallback(boolean success, String message) {
        declinedCheatCount = 0;
        findRedpacketClickable = true;
        redpacketImageView2.performClick();
    }

    /**
     * Shown after an empty pick: the loss dialog, whose button offers the cheat video.
     */
    private void requestFindRedpacketFeed() {
        AdDialogParams adParams = new AdDialogParams();
        adParams.setTitle("很遗憾没选中!");
        adParams.setAdPosition("findRedpacket_do_feed");
        adParams.setButtonText("我要作弊");
        QfqAdLoaderUtil.showFeedDialog(getActivity(), getDialogTag(), adParams, message -> onFindRedpacketFeedResult(adParams, message));
    }

    private void onFindRedpacketFeedResult(AdDialogParams adParams, String message) {
        // Pressing the button plays the video, and its callback opens the coin packet.
        if (message.equals(adParams.getButtonText())) {
            QfqAdLoaderUtil.loadRewardVideo(getActivity(), "findRedpacket_do_reward",
                    (success, videoMessage) -> onFindRedpacketRewardCallback(success, videoMessage));
        } else {
            // declinedCheatCount counts losing rounds where the dialog was closed without its button. When
            // it has already reached 5, the next such close plays a video anyway and skips the
            // reset. The video callback then finishes the round instead.
            if (declinedCheatCount == 5) {
                QfqAdLoaderUtil.loadRewardVideo(getActivity(), "findRedpacket_do_reward",
                        (success, videoMessage) -> onDeclinedCheatRewardCallback(success, videoMessage));
                declinedCheatCount = 0;
            } else {
                declinedCheatCount++;
                resetFindRedpacket();
            }
        }
    }

    /**
     * Creates the fragment with an empty argument bundle.
     */
    public static MainRedpacketNativeFragment newInstance() {
        Bundle args = new Bundle();
        MainRedpacketNativeFragment fragment = new MainRedpacketNativeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Hides the prompt of the reported type once the base fragment reports that its reward
     * changed.
     */
    @Override
    public void onRewardChanged(int type, long currentReward) {
        setRewardVisible(type, false);
    }

    /**
     * Type 2 is the video prompt and type 1 the sign-in prompt; any other type returns at once.
     * Showing starts the prompt's translate animation unless one is already running, and hiding
     * also goes through hideView.
     */
    public final void setRewardVisible(int type, boolean visible) {
        TextView targetTextView = null;
        if (type == 2)
            targetTextView = (TextView) findView(R.id.videoRewardTv);
        else if (type == 1)
            targetTextView = (TextView) findView(R.id.signRewardTv);

        if (targetTextView == null) return;

        targetTextView.setVisibility(visible ? View.VISIBLE : View.GONE);
        if (visible) {
            if (targetTextView.getAnimation() == null)
                targetTextView.startAnimation(type == 2 ? translateAnimation1 : translateAnimation2);
        } else {
            hideView(targetTextView);
        }
    }

    /**
     * Shows the coin balance, followed by the cash amount in yuan only when cash is enabled.
     */
    @Override
    public void updateMoneyView(QfqExtModel qfqUserModel) {
        ((TextView) findView(R.id.moneyTv)).setText(qfqUserModel.getCoin() + (AdManager.getInstance().isCashEnabled() ? ("≈" + qfqUserModel.getCash() + "元") : ""));
    }

    /**
     * Constant tag passed to the feed and reward dialogs opened here.
     */
    @Override
    public String getDialogTag() {
        return "showQfqDialogManager4MainRedpacketNativeFragment";
    }

    /**
     * The withdraw button is hidden when cash is disabled, but the money panel still opens the
     * withdraw screen.
     */
    public final void updateWithdrawVisibility() {
        boolean isLocked = !AdManager.getInstance().isCashEnabled();
        findView(R.id.withdrawBtn).setVisibility(isLocked ? View.GONE : View.VISIBLE);
    }
}
