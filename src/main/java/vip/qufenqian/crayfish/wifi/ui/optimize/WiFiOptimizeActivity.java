package vip.qufenqian.crayfish.wifi.ui.optimize;

import android.animation.Animator;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;

import androidx.annotation.Nullable;

import com.airbnb.lottie.LottieAnimationView;

import java.util.Random;

import ad.sdk.core.base.manager.AdManager;
import app.netflow.core.tool.ToolLauncher;
import core.common.base.util.Prefs;
import app.common.common.lib.ClickBinder;

import vip.qqf.component.ad.QfqAdLoaderUtil;
import vip.qqf.component.view.QfqFeedAdView;
import vip.qufenqian.crayfish.function.base_abstract.BaseActivity;
import vip.qufenqian.netflowlibrary.R;

/** @noinspection ALL*/
public class WiFiOptimizeActivity extends BaseActivity {
    /**
     * The two animations run in sequence. The end of firstAnim starts the ad, and the end of
     * secondAnim shows the result.
     */
    public LottieAnimationView firstAnim, secondAnim;
    public SpannableStringBuilder scoreText;
    public int score;

    @Override
    public int getLayoutId() {
        return 0;
    }

    @Override
    public boolean enableImmersive() {
        return false;
    }

    /**
     * Stays false until showResult runs. Until then, both onBackPressed and onKeyDown swallow
     * Back.
     */
    public boolean canLeave;

    @Override
    public void onBackPressed() {
        if (canLeave) {
            super.onBackPressed();
        }
    }

    public Handler handler;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wifi_optimize);

        handler = new Handler(getMainLooper());

        initTitleBar("WiFi优化", null, 0, false, 0);
        // nextInt(27) gives 0..26, so score is always 12..38 inclusive.
        score = new Random().nextInt(27) + 12;
        firstAnim = findViewById(R.id.first_ll);
        secondAnim = findViewById(R.id.second_ll);

        firstAnim.addAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The ad flow starts half a second after firstAnim ends. If the activity is
                // destroyed first, onDestroy removes this pending callback.
                handler.postDelayed(this::startAdFlow, 500);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            private void startAdFlow() {
                scoreText = new SpannableStringBuilder("网络提速");
                // Only the percentage gets the colour span. For example, score 25 renders as
                // 网络提速25%, with just "25%" coloured.
                scoreText.append(String.format("%d%%", score), new ForegroundColorSpan(Color.parseColor("#FFB800")), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                boolean useFullscreen = AdManager.getInstance().isBoostFullscreen();
                QfqAdLoaderUtil.showVideoAd(WiFiOptimizeActivity.this, useFullscreen, useFullscreen ? "wifi_boost_fullscreen" : "wifi_boost_reward", (result, requestId) -> {
                    // The score is stored whatever the ad result is, but the time is stored only
                    // when result is true. WiFiOptimizeResultActivity reads this score back when
                    // its intent carries none.
                    Prefs.putInt(getApplicationContext(), "LAST_FAKE_ENHANCED_SIGNAL_SCORE", score);
                    if (result) {
                        Prefs.putLong(getApplicationContext(), "LAST_FAKE_ENHANCED_SIGNAL_TIME", System.currentTimeMillis());
                    }
                    // The screen switches to secondAnim on any callback, so a failed or skipped ad
                    // still reaches the result.
                    firstAnim.setVisibility(View.GONE);
                    secondAnim.setVisibility(View.VISIBLE);
                    secondAnim.playAnimation();
                    // status_tv is visible from 600 ms to 1000 ms after the ad callback.
                    handler.postDelayed(this::showStatusText, 600);
                    handler.postDelayed(this::hideStatusText, 1000);
                });
            }

            private void showStatusText() {
                setTextById(R.id.status_tv, scoreText).setVisibility(View.VISIBLE);
            }

            private void hideStatusText() {
                findViewById(R.id.status_tv).setVisibility(View.GONE);
            }
        });

        secondAnim.addAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                showResult();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        // This starts the chain. Every later step on this screen follows from the end listener of
        // firstAnim.
        firstAnim.playAnimation();
        ClickBinder.bind(findViewById(R.id.phone_accelerate_ll), this::closePage);
    }

    @Override
    public void onDestroy() {
        if (null != handler) {
            // Drops the pending ad and status-text steps so none of them runs against a destroyed
            // screen.
            handler.removeCallbacksAndMessages(null);
        }

        if (null != firstAnim && firstAnim.isAnimating()) {
            firstAnim.cancelAnimation();
        }

        if (null != secondAnim && secondAnim.isAnimating()) {
            secondAnim.clearAnimation();
        }

        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && !canLeave) {
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Runs when secondAnim ends. By then startAdFlow has built scoreText, so score_tv gets the
     * coloured text.
     */
    public final void showResult() {
        canLeave = true;
        onTaskFinished();

        //加载信息流广告
        ((QfqFeedAdView) findViewById(R.id.feed_view)).loadFeedAd("wifi_boost_feed");

        findViewById(R.id.result_ll).setVisibility(View.VISIBLE);
        setTextById(R.id.score_tv, scoreText);
    }

    /**
     * Launches the phone accelerate tool and closes this screen, so Back from that tool does not
     * return here.
     */
    private void closePage() {
        ToolLauncher.launchPhoneAccelerate(this);
        finish();
    }
}
