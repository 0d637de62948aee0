package vip.qufenqian.crayfish.wifi.ui.risk;

import android.animation.Animator;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;

import androidx.annotation.Nullable;

import com.airbnb.lottie.LottieAnimationView;


import ad.sdk.core.base.manager.AdManager;
import app.netflow.core.tool.ToolLauncher;
import app.common.common.lib.ClickBinder;

import vip.qqf.component.ad.QfqAdLoaderUtil;
import vip.qqf.component.view.QfqFeedAdView;
import vip.qufenqian.crayfish.function.base_abstract.BaseActivity;
import vip.qufenqian.netflowlibrary.R;

/** @noinspection ALL*/
public class WifiRiskActivity extends BaseActivity {

    /**
     * The two animations run in sequence. The end of firstAnim starts the ad, and the end of
     * secondAnim shows the result.
     */
    public LottieAnimationView firstAnim, secondAnim;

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
        setContentView(R.layout.activity_wifi_risk);

        handler = new Handler(getMainLooper());

        initTitleBar("网络安全", null, 0, false, 0);

        firstAnim = findViewById(R.id.first_ll);
        secondAnim = findViewById(R.id.second_ll);

        firstAnim.addAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The ad flow starts half a second after firstAnim ends. onDestroy removes this
                // callback if the screen closes first.
                handler.postDelayed(this::startAdFlow, 500);

            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            private void startAdFlow() {
                boolean useFullscreen = AdManager.getInstance().isSafeFullscreen();
                // The result flag is ignored here. Any callback moves the screen on to secondAnim,
                // and nothing is stored.
                QfqAdLoaderUtil.showVideoAd(WifiRiskActivity.this, useFullscreen, useFullscreen ? "wifi_safe_fullscreen" : "wifi_safe_reward", (result, requestId) -> {
                    firstAnim.setVisibility(View.GONE);
                    secondAnim.setVisibility(View.VISIBLE);
                    secondAnim.playAnimation();
                    // status_tv is visible from 1000 ms to 1400 ms after the ad callback.
                    handler.postDelayed(this::showStatusText, 1000);
                    handler.postDelayed(this::hideStatusText, 1400);
                });
            }

            private void showStatusText() {
                findViewById(R.id.status_tv).setVisibility(View.VISIBLE);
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

        firstAnim.playAnimation();
        ClickBinder.bind(findViewById(R.id.phone_accelerate_ll), this::closePage);
    }

    @Override
    public void onDestroy() {
        if (null != handler) {
            // Drops the pending ad and status-text steps so none of them touches views of a
            // destroyed screen.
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
     * Runs when secondAnim ends. Unlike the optimize screen, it sets no score text and only
     * reveals the panel and the feed ad.
     */
    public final void showResult() {
        canLeave = true;
        onTaskFinished();

        //加载信息流广告
        ((QfqFeedAdView) findViewById(R.id.feed_view)).loadFeedAd("wifi_safe_feed");

        findViewById(R.id.result_ll).setVisibility(View.VISIBLE);
    }

    /**
     * Opens the phone accelerate tool and finishes this screen, so it is not left under the new
     * one.
     */
    private void closePage() {
        ToolLauncher.launchPhoneAccelerate(this);
        finish();
    }
}
