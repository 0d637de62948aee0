/*
 * Shows a full-screen splash with an ad and closes it when the ad reports it has finished or after
 * a five-second timeout. onCreate records an analytics event, then starts the timer and the ad.
 * Both the ad callback and the timer end in cancelAndFinish, which removes the pending timeout and
 * posts a finish with a fade. Back and Home key presses are swallowed while the splash is shown.
 */
package vip.qufenqian.crayfish.function.splash;

import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;

import sdk.app.common.listener.AdCallback;
import sdk.app.common.util.FeedAdLoader;
import sdk.app.common.util.AnalyticsHelper;

import vip.qfq.common.my.R;
import vip.qufenqian.crayfish.function.base_abstract.BaseFullScreenActivity;

/**
 * <pre>
 *     desc   : 启动页
 * </pre>
 */
@Deprecated
public class SplashActivity extends BaseFullScreenActivity {

    /**
     * Created in onCreate; cancelAndFinish uses it, so that must not run earlier.
     */
    public Handler handler;

    public Runnable hideRunnable;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.default_activity_splash);

        handler = new Handler();

        // 启动定时器，超时后关闭
        this.hideRunnable = () -> onTimeout();
        // 5000 ms fallback that closes the splash even if the ad never reports finishing.
        handler.postDelayed(hideRunnable, 5000);
        findViewById(R.id.statusTv).setVisibility(View.GONE);

        // 标记加载记录
        AnalyticsHelper.getInstance().recordEvent(getApplicationContext(), "welcomeCountOnPause");

        // 广告模块
        FeedAdLoader.showAd(this, "splash2", findViewById(R.id.splash_container), new AdCallback() {
            @Override
            public void onAdShow() {
            }

            @Override
            public void onAdFinished() {
                skipSplash(SplashActivity.this);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes a still-pending timeout so it cannot fire after the activity is destroyed.
        if (handler != null && hideRunnable != null) {
            handler.removeCallbacks(hideRunnable);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 屏蔽BACK/HOME键
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
            // Returning true consumes the key so the splash cannot be left this way.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 移除定时器并关闭启动页
     */
    public final synchronized void cancelAndFinish() {
        // Removing the timeout stops the timer from closing the page again after the ad path has
        // already closed it.
        handler.removeCallbacks(hideRunnable);
        handler.post(() ->finishWithFade());
    }

    /**
     * 带淡入淡出动画关闭
     */
    private void finishWithFade() {
        finish();
        // Called right after finish() so the fade animations replace the default exit transition.
        overridePendingTransition(R.anim.default_activity_fade_in, R.anim.default_activity_fade_out);
    }

    /**
     * 定时器到期后自动关闭启动页
     */
    private void onTimeout() {
        // 尝试关闭启动页
        cancelAndFinish();
    }

    /**
     * 跳过开屏页
     */
    public static void skipSplash(SplashActivity activity) {
        activity.cancelAndFinish();
    }
}
