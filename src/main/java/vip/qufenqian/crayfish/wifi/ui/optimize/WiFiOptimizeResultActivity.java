package vip.qufenqian.crayfish.wifi.ui.optimize;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import androidx.annotation.Nullable;

import java.lang.ref.WeakReference;

import app.netflow.core.tool.ToolLauncher;
import core.common.base.util.Prefs;
import app.common.common.lib.ClickBinder;

import vip.qufenqian.crayfish.function.base_abstract.BaseActivity;
import vip.qufenqian.netflowlibrary.R;

/** @noinspection ALL*/
public class WiFiOptimizeResultActivity extends BaseActivity {
    public WeakReference<Activity> activityRef;

    @Override
    public int getLayoutId() {
        return 0;
    }

    @Override
    public boolean enableImmersive() {
        return false;
    }

    public Handler handler;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wifi_optimize_result);

        handler = new Handler(getMainLooper());
        activityRef = new WeakReference<>(this);

        // A positive "score" extra wins. A missing, zero or negative extra falls back to the score
        // WiFiOptimizeActivity last stored.
        int score = 0;
        if (null != getIntent()) {
            score = getIntent().getIntExtra("score", 0);
        }
        if (0 >= score) {
            score = Prefs.getInt(getApplicationContext(), "LAST_FAKE_ENHANCED_SIGNAL_SCORE");
        }


        initTitleBar("WiFi优化", null, 0, true, 0);
        // The result panel is shown at once, because this screen has no animation stage and no
        // Back lock.
        findViewById(R.id.result_ll).setVisibility(View.VISIBLE);

        SpannableStringBuilder scoreText = new SpannableStringBuilder("网络提速");
        // Uses the same format as the optimize screen, so a stored 25 again reads 网络提速25% with
        // "25%" coloured.
        scoreText.append(String.format("%d%%", score), new ForegroundColorSpan(Color.parseColor("#FFB800")), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        setTextById(R.id.score_tv, scoreText);

        ClickBinder.bind(findViewById(R.id.phone_accelerate_ll), this::closePage);
    }

    @Override
    public void onDestroy() {
        if (null != handler) {
            handler.removeCallbacksAndMessages(null);
        }

        // Cleared after its callbacks are removed, so nothing can post to it once the screen is
        // gone.
        handler = null;

        super.onDestroy();
    }

    private void closePage() {
        // The click runs while this activity is alive, so activityRef still refers to it here.
        ToolLauncher.launchPhoneAccelerate(activityRef.get());
        finish();
    }
}
