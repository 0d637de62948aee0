/*
 * Robolectric tests that drive the red-packet tab of MainActivity against a local BackendServer,
 * whose redpacket routes hold the state each test sets and count the calls they get. setUp pauses
 * the choreographer, points base_url at the server and registers an accelerometer before any
 * activity exists. open() then builds the activity, taps the tab and waits for the Index answers.
 * Answers come from the HttpClient executor thread, and the paused main looper passes messages
 * only at frames. For that reason step() and await() alternate short sleeps with 16 ms frames. The
 * tests then click views, send fake shakes, press dialog buttons and check texts, fragment fields
 * and server counters.
 */
package vip.qufenqian.crayfish.function.qfq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.Vibrator;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import app.common.common.data.data.WebPageParams;
import app.common.common.lib.ExtStatReporter;
import backend.BackendServer;
import backend.RedpacketRoutes;
import core.common.base.util.Prefs;
import sdk.net.http.core.HttpClient;
import vip.qqf.component.ad.QfqAdLoaderUtil;
import vip.qqf.component.web.QfqCommonWebActivity;
import vip.qqf.component.web.QfqCommonWebFragment;
import vip.qufenqian.crayfish.constant.BottomTabEnum;
import vip.qufenqian.crayfish.function.main.MainActivity;
import vip.qufenqian.healthstepbao.R;

@RunWith(RobolectricTestRunner.class)
public class MainRedpacketNativeFragmentTest {
    /**
     * A new server is started in each setUp and stopped in tearDown, so counters such as
     * indexCalls, shakes and findCount start fresh in each test.
     */
    BackendServer server;
    RedpacketRoutes rp;
    MainActivity activity;
    MainRedpacketNativeFragment f;
    /**
     * shake() sends its events for this same sensor object, so it is kept after being added to the
     * shadow SensorManager.
     */
    Sensor accelerometer;

    @Before
    public void setUp() throws Exception {
        // frames (and the tab's endless animations) run only as the test moves the clock on
        ShadowChoreographer.setPaused(true);
        server = BackendServer.start(0);
        rp = server.redpacket;
        Context ctx = RuntimeEnvironment.getApplication();
        // Set before open() builds the activity, so every request the tab makes goes to this test
        // server.
        Prefs.putString(ctx, "base_url", server.baseUrl());
        accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf((SensorManager) ctx.getSystemService(Context.SENSOR_SERVICE)).addSensor(accelerometer);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Starts the app and opens the red-packet tab from the bottom bar; waits for the Index answer. */
    void open() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(activity).clearNextStartedActivities(); // the splash and the location request
        // Four 16 ms frames (t = 0, 16, 32, 48), letting the startup messages run before the tab
        // is tapped.
        idleFor(50);
        activity.bottomBar.findViewWithTag(BottomTabEnum.native_redpacket).performClick();
        f = (MainRedpacketNativeFragment) activity.getSupportFragmentManager().findFragmentByTag("native_redpacket");
        // Three conditions must all hold: the server has seen two Index calls, the coin boxes are
        // filled, and no HttpClient task is still running. Only then are the fields checked by
        // later assertions final.
        await(() -> rp.indexCalls == 2 && coinBoxes().getChildCount() > 0 && answered());
        idleFor(100); // a few frames: the last answer and the tasks it posts get past the layout barriers
    }

    /** Lets answers from the server thread in; one frame of the paused clock passes, so layout barriers lift. */
    void step() {
        try {
            // Wall-clock time for the server and executor threads to answer; their results reach
            // the main looper only as posted messages.
            Thread.sleep(10);
        } catch (InterruptedException ignored) {
        }
        idleFor(16);
    }

    LinearLayout coinBoxes() {
        return (LinearLayout) f.findView(R.id.carveupTotalCoinPnl);
    }

    void reload() {
        // Emptying the boxes first makes the await below wait for the new answer instead of
        // passing at once on the old children.
        coinBoxes().removeAllViews();
        f.loadIndexData();
        await(() -> coinBoxes().getChildCount() > 0);
    }

    /** No HttpClient answer is still on its way to the main thread. */
    boolean answered() {
        try {
            // Reads HttpClient's private executor by reflection; if the field is renamed, the test
            // fails with an AssertionError instead of passing wrongly.
            Field executor = HttpClient.class.getDeclaredField("executor");
            executor.setAccessible(true);
            return ((ThreadPoolExecutor) executor.get(HttpClient.getInstance())).getActiveCount() == 0;
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    void await(BooleanSupplier condition) {
        // At most 500 steps, about 8 s of looper time (500 × 16 ms) plus the sleeps, before the
        // final assertion fails the test.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            step();
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Moves the clock on frame by frame, as the paused choreographer lets messages through only at frames. */
    void idleFor(long ms) {
        // Rounds up to whole 16 ms frames: idleFor(50) runs 4 frames (64 ms), and idleFor(600)
        // runs 38 frames (608 ms).
        for (long t = 0; t < ms; t += 16) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
    }

    String text(int id) {
        return ((TextView) f.findView(id)).getText().toString();
    }

    void shake() {
        // Moves the clock 2 s ahead before each event, so two calls in a row reach the tab spaced
        // apart in time, as two real shakes would.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        SensorManager sm = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(accelerometer).setValues(new float[]{30, 30, 30}).setTimestamp(1).build());
    }

    /** Presses a button of the newest dialog once it is there. */
    void press(String title, int button) {
        // A null title accepts any showing dialog; otherwise the newest dialog must also carry
        // that exact title.
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && (title == null || title.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()))));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(button).performClick();
        // Dismissing after the click makes isShowing false, so the next press waits for a new
        // dialog instead of pressing this one again.
        dialog.dismiss();
        // Gives the request started by the button time to go out and its answer time to come back.
        step();
    }

    /** The URL of the next web page the tab opened. */
    String nextPage() {
        // Consumes started intents until it finds one for QfqCommonWebActivity, skipping any
        // others; returns null once the queue is empty.
        for (Intent i; (i = shadowOf(activity).getNextStartedActivity()) != null; ) {
            if (QfqCommonWebActivity.class.getName().equals(i.getComponent().getClassName()))
                return ((WebPageParams) i.getSerializableExtra(QfqCommonWebActivity.EXTRA_PARAMS)).getUrl();
        }
        return null;
    }

    /** Starts the next web page the tab opened, as the system would. */
    QfqCommonWebActivity openedPage() {
        // Unlike nextPage(), this requires the very next started intent to be the web page.
        Intent i = shadowOf(activity).getNextStartedActivity();
        assertEquals(QfqCommonWebActivity.class.getName(), i.getComponent().getClassName());
        return Robolectric.buildActivity(QfqCommonWebActivity.class, i).setup().get();
    }

    static String loadedUrl(QfqCommonWebActivity page) {
        QfqCommonWebFragment web = (QfqCommonWebFragment) page.getSupportFragmentManager().findFragmentById(R.id.web_container);
        return shadowOf(web.getWebView()).getLastLoadedUrl();
    }

    /** Waits out the shuffle, which ends when the images take a pick. */
    void shuffled() {
        // Runs 188 frames, about 3 s, letting the shuffle animation play out before the pick
        // prompt is checked.
        idleFor(3000);
        await(() -> f.findRedpacketClickable);
        assertEquals("哪个红包有金币？", text(R.id.findRedpacketTv));
    }

    void playRound(int pickId) {
        f.findView(R.id.findRedpacketBtn).performClick();
        shuffled();
        f.findView(pickId).performClick();
        // 600 ms after the pick, matching the flipDuration of 600 that a normal round uses.
        idleFor(600);
    }


    @Test
    public void indexFillsTheTab() {
        rp.shakeAt = System.currentTimeMillis() + 120_000;
        // 8888800 coins show as 888.88 yuan, that is 8888800 / 10000.
        rp.totalCoin = 8888800;
        open();
        // A little of the 120 s has already passed during open()'s waits, so only a range below
        // 120 is checked.
        assertTrue(f.shakeSeconds > 100 && f.shakeSeconds < 120);
        assertTrue(text(R.id.shakeTv).startsWith("0"));
        assertEquals(7, coinBoxes().getChildCount());
        assertEquals("本场可分 ≈ 888.88元", text(R.id.carveupMoneyTv));
        // substring(11, 16) takes the HH:mm part, if clockinTime has the form yyyy-MM-dd HH:mm:ss.
        assertEquals("已参加, 打卡时间" + rp.clockinTime.substring(11, 16), text(R.id.carveupBtnTv));
        assertEquals("手气红包", text(R.id.infoTv1));
        assertEquals(View.VISIBLE, f.findView(R.id.findRedpacketPnl).getVisibility());
        assertEquals("开始找红包", text(R.id.findRedpacketTv));
        assertEquals(View.VISIBLE, f.findView(R.id.videoRewardTv).getVisibility());
        assertEquals(View.VISIBLE, f.findView(R.id.signRewardTv).getVisibility());
        ImageView advert = (ImageView) f.findView(R.id.middleAdvertIv);
        // The advert image arrives asynchronously, so the test waits for its drawable before
        // clicking it.
        await(() -> advert.getDrawable() != null);
        advert.performClick();
        assertEquals(server.baseUrl() + "page/advert/banner", nextPage());
        f.findView(R.id.openRedpacketBtn).performClick();
        assertEquals(BottomTabEnum.qfq_web_lucky_packet, activity.currentTab);
    }

    @Test
    public void shakeCountdownFollowsServerOnlyPastThreeSeconds() {
        rp.shakeAt = System.currentTimeMillis() + 120_000;
        open();
        // A local value 2 s off the server's value; reload() must keep it, because a 2 s
        // difference does not exceed three seconds.
        long local = f.shakeSeconds - 2;
        f.shakeSeconds = local;
        reload();
        assertEquals(local, f.shakeSeconds);
        // Now the server's value (about 2 s) differs from the local one (about 100 s), so the
        // reload must take it.
        rp.shakeAt = System.currentTimeMillis() + 2000;
        reload();
        assertTrue(f.shakeSeconds <= 2);
        assertEquals(null, f.findView(R.id.shakeIv).getAnimation());
        // Once the 2 s countdown has ended, the label comes back and the shake icon animates
        // again.
        idleFor(3000);
        assertEquals("摇红包", text(R.id.shakeTv));
        assertNotNull(f.findView(R.id.shakeIv).getAnimation());
    }

    @Test
    public void shakeWinsOneRequestAtATime() {
        open();
        assertEquals("摇红包", text(R.id.shakeTv));
        shake();
        // The second shake comes while the first request is in flight; rp.shakes must stay at 1.
        shake();
        await(() -> "05:00".equals(text(R.id.shakeTv)));
        assertEquals(1, rp.shakes);
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        assertEquals(1000, shadowOf(vibrator).getMilliseconds());
        assertEquals(View.VISIBLE, f.findView(R.id.redpacketRainPnl).getVisibility());
        assertTrue(ExtStatReporter.reported.contains("shake_redpacket"));
        idleFor(1000);
        // The first dialog's positive button plays the reward video, and the doubling dialog
        // follows.
        press(null, DialogInterface.BUTTON_POSITIVE);
        assertTrue(QfqAdLoaderUtil.shown.contains("shakeRedpacket_do_reward"));
        press("翻倍成功", DialogInterface.BUTTON_POSITIVE);
        idleFor(3000);
        assertEquals(View.GONE, f.findView(R.id.redpacketRainPnl).getVisibility());
        // The 05:00 countdown is running, so this shake sends no request to the server.
        shake();
        step();
        assertEquals(1, rp.shakes);
    }

    @Test
    public void shakeWithoutWinRestartsThreeHundredSeconds() {
        open();
        // Set after open(), so only the shake's answer carries the 50 s; the tab still restarts at
        // 05:00, and the rain panel stays hidden.
        rp.shakeAt = System.currentTimeMillis() + 50_000;
        shake();
        await(() -> "05:00".equals(text(R.id.shakeTv)));
        assertEquals(View.GONE, f.findView(R.id.redpacketRainPnl).getVisibility());
    }

    @Test
    public void findGameLossCheatThenWinAndDouble() {
        open();
        // Coin total before the round, so the reward can be checked as a difference of 90.
        long coin = server.coin;
        f.findView(R.id.findRedpacketBtn).performClick();
        assertEquals("红包准备中..", text(R.id.findRedpacketTv));
        // Five flips of 600 ms each, about 3 s of shuffle.
        assertEquals(5, f.remainingFlips);
        assertEquals(600, f.flipDuration);
        shuffled();
        f.findView(R.id.findRedpacketIv1).performClick();
        f.findView(R.id.findRedpacketIv3).performClick();
        idleFor(600);
        // The positive button of the loss dialog still leads to a recorded find at the server, as
        // findCount == 1 shows next.
        press("很遗憾没选中!", DialogInterface.BUTTON_POSITIVE);
        idleFor(400);
        await(() -> rp.findCount == 1);
        press(null, DialogInterface.BUTTON_POSITIVE);
        press("翻倍成功", DialogInterface.BUTTON_POSITIVE);
        assertEquals(coin + 90, server.coin);
        assertEquals("开始找红包", text(R.id.findRedpacketTv));
        assertTrue(f.findRedpacketReady);
        assertEquals("", f.redpacketImageView2.getTag());
    }

    @Test
    public void everySixthRoundPlaysVideoFirst() {
        open();
        // Five earlier rounds make this the sixth click. The video plays first, and the round gets
        // 7 flips of 428 ms, which is 2996 ms, about the same 3 s as 5 × 600.
        f.clickCount = 5;
        f.findView(R.id.findRedpacketBtn).performClick();
        step();
        assertTrue(QfqAdLoaderUtil.shown.contains("findRedpacket_more_reward"));
        assertEquals("红包准备中..", text(R.id.findRedpacketTv));
        assertEquals(7, f.remainingFlips);
        assertEquals(428, f.flipDuration);
    }

    @Test
    public void fifthClosedDialogPlaysVideoAnywayAndWins() {
        open();
        // With four refusals counted, the next closed loss dialog raises the count to 5. The
        // dialog after that plays the video anyway, and the count resets to 0.
        f.declinedCheatCount = 4;
        playRound(R.id.findRedpacketIv1);
        press("很遗憾没选中!", DialogInterface.BUTTON_NEGATIVE);
        assertEquals(5, f.declinedCheatCount);
        assertEquals("开始找红包", text(R.id.findRedpacketTv));
        playRound(R.id.findRedpacketIv3);
        press("很遗憾没选中!", DialogInterface.BUTTON_NEGATIVE);
        idleFor(400);
        await(() -> rp.findCount == 1);
        assertEquals(0, f.declinedCheatCount);
    }

    @Test
    public void dailyLimitStopsTheGame() {
        // One below the daily limit, so a single win reaches it; that round uses 20 flips.
        rp.findCount = RedpacketRoutes.FIND_LIMIT - 1;
        open();
        f.findView(R.id.findRedpacketBtn).performClick();
        assertEquals(20, f.remainingFlips);
        shuffled();
        f.redpacketImageView2.performClick();
        idleFor(400);
        await(() -> f.findRedpacketLimitReached);
        assertEquals("今日次数已达上限", text(R.id.findRedpacketTv));
        f.findView(R.id.findRedpacketBtn).performClick();
        assertEquals("今日次数已达上限", ShadowToast.getTextOfLatestToast());
        assertEquals(RedpacketRoutes.FIND_LIMIT, rp.findCount);
    }

    @Test
    public void carveupCountsDownThenReloads() {
        open(); // the first start of a test JVM is slow, so the short deadline is set only now
        // A 2.5 s deadline, so the countdown text shows seconds in the 00:0x range.
        rp.clockinEnd = System.currentTimeMillis() + 2500;
        reload();
        await(() -> text(R.id.carveupBtnTv).startsWith("打卡剩余时间00:0"));
        // The later deadline is what the reload after the countdown ends will fetch, so the button
        // switches back to the joined text.
        rp.clockinEnd = System.currentTimeMillis() + 3600_000;
        idleFor(4000);
        await(() -> text(R.id.carveupBtnTv).startsWith("已参加"));
    }

    @Test
    public void buttonsOpenTheirPagesAndClaimRewards() {
        open();
        String base = server.baseUrl();
        f.findView(R.id.carveupBtnTv).performClick();
        QfqCommonWebActivity punch = openedPage();
        assertEquals(base + "punch/index", loadedUrl(punch));
        // The punch page also takes its own status bar colour from the tab's request.
        assertEquals(Color.parseColor("#3b6ee3"), punch.getWindow().getStatusBarColor());
        f.findView(R.id.carveupPnl).performClick();
        assertEquals(base + "punch/index", nextPage());
        f.findView(R.id.coinminerTv).performClick();
        assertEquals(base + "page/game/coinminer", nextPage());
        f.findView(R.id.withdrawBtn).performClick();
        QfqCommonWebActivity withdraw = openedPage();
        assertEquals(base + "page/withdraw", loadedUrl(withdraw));
        assertEquals("提现", ((TextView) withdraw.findViewById(R.id.base_title_tv)).getText().toString());
        f.findView(R.id.moneyPnl).performClick();
        assertEquals(base + "page/withdraw", nextPage());
        f.findView(R.id.videoRewardTv).performClick();
        // The negative button still claims the reward, and each claimed reward button is hidden.
        press(null, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(View.GONE, f.findView(R.id.videoRewardTv).getVisibility());
        f.findView(R.id.signRewardTv).performClick();
        press(null, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(View.GONE, f.findView(R.id.signRewardTv).getVisibility());
        // The coin total grows once both rewards have been claimed at the server.
        await(() -> text(R.id.moneyTv).startsWith("150≈"));
    }
}
