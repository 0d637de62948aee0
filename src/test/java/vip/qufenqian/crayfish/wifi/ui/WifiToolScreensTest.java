package vip.qufenqian.crayfish.wifi.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.airbnb.lottie.LottieTask;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import ad.sdk.core.base.manager.AdManager;
import core.common.base.util.Prefs;
import vip.qqf.component.ad.QfqAdLoaderUtil;
import vip.qufenqian.cleaner.boost.ScanRamActivity;
import vip.qufenqian.crayfish.wifi.ui.optimize.WiFiOptimizeActivity;
import vip.qufenqian.crayfish.wifi.ui.optimize.WiFiOptimizeResultActivity;
import vip.qufenqian.crayfish.wifi.ui.risk.WifiRiskActivity;
import vip.qufenqian.netflowlibrary.R;

@RunWith(RobolectricTestRunner.class)
public class WifiToolScreensTest {

    @Before
    public void setUp() {
        // compositions load at once; animation frames follow the looper clock
        LottieTask.EXECUTOR = Runnable::run;
        ShadowChoreographer.setPaused(true);
        // shown is a static list that lives across tests in the same JVM. Without this clear,
        // get(0) in a later test could read a key recorded by an earlier one.
        QfqAdLoaderUtil.shown.clear();
    }

    /**
     * Gives the condition up to 100 rounds of 100 ms, which is 10 s of looper time. The final
     * assert fails the test if the condition is still false, so a screen that never reaches its
     * state fails here instead of looping forever.
     */
    static void idleUntil(BooleanSupplier done) {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue(done.getAsBoolean());
    }

    static boolean shown(Activity activity, int id) {
        // findViewById gives null for an id not in the current layout, and the call on it then
        // throws, which also fails the test.
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    static String text(Activity activity, int id) {
        // Throws ClassCastException if the view with this id is not a TextView.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Clicks the accelerate button: phone accelerate opens and the screen closes. */
    static void accelerate(Activity activity) {
        activity.findViewById(R.id.phone_accelerate_ll).performClick();
        // getNextStartedActivity takes the oldest start not yet read. So this also expects that
        // the screen started no other activity before ScanRamActivity.
        assertEquals(ScanRamActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void optimizeStoresScoreThenShowsIt() {
        // getInstance returns one shared object and setUp does not reset it, so a field set in one
        // test stays set for the tests that run after it.
        AdManager.getInstance().boostFullscreen = false;
        WiFiOptimizeActivity activity = Robolectric.buildActivity(WiFiOptimizeActivity.class).setup().get();
        // The ad request and the stored score must already be in place when the status text
        // appears, as the next lines check.
        idleUntil(() -> shown(activity, R.id.status_tv));
        assertEquals("wifi_boost_reward", QfqAdLoaderUtil.shown.get(0));
        int score = Prefs.getInt(activity, "LAST_FAKE_ENHANCED_SIGNAL_SCORE");
        // Accepts any stored score from 12 to 38 inclusive, and the text is built from that same
        // value. For example, 25 gives 网络提速25%.
        assertTrue(score >= 12 && score <= 38);
        // The stored time only has to be positive; 0 is the default returned when the key is
        // absent.
        assertTrue(Prefs.getLong(activity, "LAST_FAKE_ENHANCED_SIGNAL_TIME", 0) > 0);
        assertEquals("网络提速" + score + "%", text(activity, R.id.status_tv));

        // In the second phase the status line must be hidden and the result panel visible,
        // repeating the same score in score_tv.
        idleUntil(() -> shown(activity, R.id.result_ll));
        assertFalse(shown(activity, R.id.status_tv));
        assertEquals("网络提速" + score + "%", text(activity, R.id.score_tv));
        assertEquals(1, ((ViewGroup) activity.findViewById(R.id.feed_view)).getChildCount());
        accelerate(activity);
    }

    @Test
    public void riskCheckRunsFullscreenAdThenShowsResult() {
        // With safeFullscreen true, the first recorded ad key is expected to be
        // wifi_safe_fullscreen.
        AdManager.getInstance().safeFullscreen = true;
        WifiRiskActivity activity = Robolectric.buildActivity(WifiRiskActivity.class).setup().get();
        idleUntil(() -> shown(activity, R.id.status_tv));
        assertEquals("wifi_safe_fullscreen", QfqAdLoaderUtil.shown.get(0));
        idleUntil(() -> shown(activity, R.id.result_ll));
        assertEquals(1, ((ViewGroup) activity.findViewById(R.id.feed_view)).getChildCount());
        accelerate(activity);
    }

    @Test
    public void backIsLockedUntilResult() {
        WifiRiskActivity activity = Robolectric.buildActivity(WifiRiskActivity.class).setup().get();
        // Returning true means the screen consumes BACK while the check is still running.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        idleUntil(() -> shown(activity, R.id.result_ll));
        // Once the result panel is visible, back does close the screen.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void resultShowsPositiveScoreExtra() {
        // A positive score extra of 30 is expected to appear as it is in score_tv.
        Intent intent = new Intent().putExtra("score", 30);
        Activity activity = Robolectric.buildActivity(WiFiOptimizeResultActivity.class, intent).setup().get();
        assertEquals("网络提速30%", text(activity, R.id.score_tv));
        accelerate(activity);
    }

    @Test
    public void resultFallsBackToStoredScore() {
        // There is no score extra here, so the screen must fall back to 21, stored under the same
        // key the optimize screen writes.
        Prefs.putInt(RuntimeEnvironment.getApplication(), "LAST_FAKE_ENHANCED_SIGNAL_SCORE", 21);
        Activity activity = Robolectric.buildActivity(WiFiOptimizeResultActivity.class).setup().get();
        assertEquals("网络提速21%", text(activity, R.id.score_tv));
    }
}
