/*
 * Robolectric tests that drive the walk tab of MainActivity against a local BackendServer, whose
 * steps, coins and reward claims each test sets before opening. setUp gives the server 4500 steps
 * and points base_url at it. It also turns cash on, clears StepManager's date and pauses the
 * choreographer. open() keeps the ActivityController, so tearDown (or a test) can destroy the
 * activity and its service binding. await() polls for up to 10 s of wall clock, sleeping 20 ms and
 * running 20 ms of looper time per round. Some tests reach into fragment fields such as
 * reloadTask, uiHandler, rewardCooldowns and howToDialog, and into SwipeRefreshLayout's listener
 * by reflection.
 */
package vip.qufenqian.crayfish.function.walk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.RectF;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Function;

import ad.sdk.core.base.manager.AdManager;
import app.common.common.data.data.WebPageParams;
import backend.BackendServer;
import common.app.core.manager.StepManager;
import core.common.base.util.Prefs;
import sdk.app.common.bridge.StepEvent;
import sdk.app.common.util.ActivityRecognitionHelper;
import vip.qqf.component.web.QfqCommonWebActivity;
import vip.qufenqian.crayfish.constant.BottomTabEnum;
import vip.qufenqian.crayfish.function.main.MainActivity;
import vip.qufenqian.crayfish.service.WalkingService;
import vip.qufenqian.crayfish.view.guide.InnerGuideView;
import vip.qufenqian.healthstepbao.R;

@RunWith(RobolectricTestRunner.class)
public class MainWalkNativeFragmentTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private BackendServer server;
    /**
     * Kept so that tearDown can pause, stop and destroy the activity; null when a test has already
     * done so.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private MainWalkNativeFragment walk;

    @Before
    public void setUp() throws Exception {
        server = BackendServer.start(0);
        // The count that open() waits to see on the step text.
        server.steps = 4500;
        // startedPage() strips this same prefix to compare only the page path.
        Prefs.putString(app, "base_url", "http://127.0.0.1:" + server.port() + "/");
        // Set on every setUp, because panelsWithCashDisabled turns it off.
        AdManager.getInstance().cashEnabled = true;
        // An empty date matches no real day. As the last test shows, resolveSteps then falls back
        // to the server's count.
        StepManager.getInstance().date = "";
        // endless view animations would keep idle() drawing frames for ever
        ShadowChoreographer.setPaused(true);
    }

    @After
    public void tearDown() {
        if (controller != null) controller.pause().stop().destroy();
        server.stop();
    }

    /** Starts the app and opens the walk tab from the bottom bar, as a user does. */
    private void open() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        openTab("4500");
    }

    /** Taps the walk tab and waits until it shows these steps and the money. */
    private void openTab(String steps) {
        activity.bottomBar.findViewWithTag(BottomTabEnum.native_walk).performClick();
        // Clears intents started by the app and the tab click, so startedPage() sees only those
        // caused by the test.
        shadowOf(activity).clearNextStartedActivities();
        walk = (MainWalkNativeFragment) activity.getSupportFragmentManager().findFragmentByTag("native_walk");
        // Both the step text and a non-empty money text must show, meaning the Index answer has
        // been applied.
        await(() -> steps.equals(text(R.id.stepCountTv)) && text(R.id.moneyTv).length() > 0);
        // a few frames: what the answers post gets past the layout barriers of the paused choreographer
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    private void await(BooleanSupplier condition) {
        // A wall-clock limit, because the answers come from the server thread and not from looper
        // time.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException ignored) {
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        assertTrue(condition.getAsBoolean());
    }

    private String text(int id) {
        return ((TextView) walk.findView(id)).getText().toString();
    }

    private String info(int panelId) {
        // Reward panels show their label or a countdown in this inner infoTv, so tests read it to
        // follow their state.
        return ((TextView) walk.findView(panelId).findViewById(R.id.infoTv)).getText().toString();
    }

    private void pull() {
        try {
            // Calls the private refresh listener directly, doing what a pull gesture would without
            // any touch handling.
            java.lang.reflect.Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
            f.setAccessible(true);
            ((SwipeRefreshLayout.OnRefreshListener) f.get(walk.refreshLayout)).onRefresh();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private void toast(String expected) {
        // The toast may follow a network answer, so this waits instead of reading it at once.
        await(() -> expected.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void walkIndexShowsStepsMileageAndRewards() {
        open();
        // 4500 steps show 2.2 km, and 10000 steps show 5 km in the next test, about 0.5 m per
        // step.
        assertEquals("2.2", text(R.id.currKmTv));
        ProgressBar bar = (ProgressBar) walk.findView(R.id.progress_bar);
        assertEquals(20000, bar.getMax());
        assertEquals(4500, bar.getProgress());
        LinearLayout mileage = (LinearLayout) walk.findView(R.id.mileagePnl);
        assertEquals(4, mileage.getChildCount());
        // The last marker is the 10+ km one and has layout weight 5; the one before it is the 5 km
        // marker.
        assertEquals(5f, ((LinearLayout.LayoutParams) mileage.getChildAt(3).getLayoutParams()).weight, 0f);
        assertEquals("10+公里", ((TextView) mileage.getChildAt(3).findViewById(R.id.kmTv)).getText().toString());
        assertEquals("5公里", ((TextView) mileage.getChildAt(2).findViewById(R.id.kmTv)).getText().toString());
        assertEquals(View.VISIBLE, walk.findView(R.id.stepRewardPnl).getVisibility());
        assertEquals("400", ((TextView) walk.findView(R.id.stepRewardPnl).findViewById(R.id.coinTv)).getText().toString());
        assertEquals("时段奖励", info(R.id.timeReward2Pnl));
        assertNotNull(walk.findView(R.id.timeReward2Pnl).getAnimation());
        assertEquals("领步数奖励", text(R.id.getStepRewardTv));
        assertEquals(View.GONE, walk.loadingView.getVisibility());

        server.steps = 6000;
        // The fragment keeps reloadTask posted on uiHandler; running it directly skips the wait
        // and fetches 6000 steps.
        assertTrue(walk.uiHandler.hasCallbacks(walk.reloadTask));
        walk.reloadTask.run();
        await(() -> "6000".equals(text(R.id.stepCountTv)));

        // The route now fails with a message, and a pull must show that message as a toast.
        server.routes.put("Walk/Index", body -> BackendServer.fail("服务维护中"));
        pull();
        toast("服务维护中");
    }

    @Test
    public void stepEventUpdatesStepsMileageAndService() {
        WalkingService service = Robolectric.setupService(WalkingService.class);
        // Binding to WalkingService hands back this service's binder, so the notification it posts
        // can be read below.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, WalkingService.class), service.binder);
        open();
        // A step event for today must update the steps, kilometres, bar, 5 km marker and
        // notification at once.
        EventBus.getDefault().post(new StepEvent(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), 10000));
        assertEquals("10000", text(R.id.stepCountTv));
        assertEquals("5", text(R.id.currKmTv));
        assertEquals(10000, ((ProgressBar) walk.findView(R.id.progress_bar)).getProgress());
        View km5 = walk.findView(R.id.mileagePnl).findViewWithTag("mileagePnl_5");
        assertNotNull(km5.findViewById(R.id.rewardTv).getAnimation());
        Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        assertEquals("今日已走10000步", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("可领取400金币", n.extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void destroyedTabUnbindsTheServiceAndAnswersAfterwardsQueueNoReload() throws Exception {
        open();
        assertTrue(shadowOf(app).getBoundServiceConnections().contains(walk));
        CountDownLatch answer = new CountDownLatch(1);
        // The original handler is kept, so the held answer still returns a normal body.
        Function<String, String> index = server.routes.get("Walk/Index");
        server.routes.put("Walk/Index", body -> {
            try {
                answer.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException ignored) {
            }
            return index.apply(body);
        });
        walk.reloadTask.run();
        controller.pause().stop().destroy();
        controller = null;
        assertFalse(shadowOf(app).getBoundServiceConnections().contains(walk));
        assertFalse(walk.uiHandler.hasCallbacks(walk.reloadTask));
        answer.countDown();
        // Polls up to 100 times, 20 ms each, giving the late answer time to arrive and any re-post
        // time to show.
        for (int i = 0; i < 100 && !walk.uiHandler.hasCallbacks(walk.reloadTask); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse(walk.uiHandler.hasCallbacks(walk.reloadTask));
    }

    @Test
    public void stepsCountedBeforeTheTabFirstOpensAreShown() throws Exception {
        // as at a fresh start: no StepManager until the walk tab first loads
        EventBus.getDefault().unregister(StepManager.getInstance());
        Field instance = StepManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        SensorManager sensors = app.getSystemService(SensorManager.class);
        Sensor counter = ShadowSensor.newInstance(Sensor.TYPE_STEP_COUNTER);
        shadowOf(sensors).addSensor(counter);
        shadowOf(app).grantPermissions(Manifest.permission.ACTIVITY_RECOGNITION);
        ActivityRecognitionHelper.getInstance().tracking = false;
        server.steps = 1000;
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // Switches to a different tab, so the walk tab has not loaded while the counter events
        // arrive.
        activity.switchTab(BottomTabEnum.qfq_web_walk);
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(counter, new float[]{3000}).build());
        // The counter goes from 3000 to 4500, so 1500 steps are counted locally. That is more than
        // the server's 1000, so the tab must show 1500.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(counter, new float[]{4500}).build());
        openTab("1500");
    }

    @Test
    public void stepRewardIsClaimedAndDoubled() {
        open();
        walk.findView(R.id.getStepRewardTv).performClick();
        await(() -> walk.findView(R.id.stepRewardPnl).getVisibility() == View.GONE);
        toast("兑换成功");
        AlertDialog coinDialog = ShadowAlertDialog.getLatestAlertDialog();
        // 400 coins with a doubling offer; after the positive button the server holds 800, which
        // is 400 × 2.
        assertEquals("+400金币，可翻2倍", shadowOf(coinDialog).getMessage().toString());
        assertEquals("领时段奖励", text(R.id.getStepRewardTv));
        coinDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != coinDialog);
        assertEquals("翻倍成功", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertEquals(800, server.coin);
    }

    @Test
    public void mainButtonClaimsTimeRewardThenCoolsDown() {
        // With 400 already exchanged, the step reward panel is hidden, and the main button claims
        // the time reward instead.
        server.exchangedCoin = 400;
        open();
        assertEquals(View.GONE, walk.findView(R.id.stepRewardPnl).getVisibility());
        assertEquals("领时段奖励", text(R.id.getStepRewardTv));
        walk.findView(R.id.getStepRewardTv).performClick();
        // After the claim, the time reward panel counts down 30 minutes and stops animating.
        await(() -> "30:00".equals(info(R.id.timeReward2Pnl)));
        assertNull(walk.findView(R.id.timeReward2Pnl).getAnimation());
        assertEquals("+80金币，可翻2倍", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals("继续努力", text(R.id.getStepRewardTv));
        walk.findView(R.id.getStepRewardTv).performClick();
        assertEquals("继续努力，先玩下其他吧", ShadowToast.getTextOfLatestToast());
        walk.findView(R.id.timeReward2Pnl).performClick();
        toast("吉时未到");

        // Index 3 is the time reward, the same index that onRewardChanged(3, …) maps to
        // rewardCooldowns[1] in a later test.
        server.rewardClaims[3] = BackendServer.REWARD_LIMIT;
        pull();
        await(() -> "明天再来".equals(info(R.id.timeReward2Pnl)));
        walk.findView(R.id.timeReward2Pnl).performClick();
        toast("明天再来");

        walk.findView(R.id.videoRewardPnl).performClick();
        // The video reward starts a 5 minute cooldown but stays visible.
        await(() -> "05:00".equals(info(R.id.videoRewardPnl)));
        assertEquals(View.VISIBLE, walk.findView(R.id.videoRewardPnl).getVisibility());
    }

    @Test
    public void reachedMileageIsClaimedOnce() {
        open();
        // 4500 steps (2.2 km) have reached the 2 km marker, so it can be claimed.
        View km2 = walk.findView(R.id.mileagePnl).findViewWithTag("mileagePnl_2");
        km2.performClick();
        await(() -> km2.findViewById(R.id.walkKmCheckedIv).getVisibility() == View.VISIBLE);
        assertEquals("+50金币，可翻2倍", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // A second tap on the claimed marker only shows a toast and sends no new claim.
        km2.performClick();
        assertEquals("该奖励已领过", ShadowToast.getTextOfLatestToast());
        assertTrue(server.claimedMileage.contains(2));
    }

    @Test
    public void panelsWithCashEnabled() {
        server.coin = 5000;
        open();
        // 5000 coins show as 0.50 yuan, that is 5000 / 10000.
        assertEquals("5000金币≈0.50元", text(R.id.moneyTv));
        walk.findView(R.id.howTv).performClick();
        assertTrue(walk.howToDialog.isShowing());
        assertEquals("如何使用", ((TextView) walk.howToDialog.getRootView().findViewById(R.id.titleTv)).getText().toString());
        assertEquals("我知道了", walk.howToDialog.getConfirmView().getText().toString());
        assertEquals(View.GONE, walk.howToDialog.getCancelView().getVisibility());
        walk.howToDialog.getConfirmView().performClick();
        assertTrue(!walk.howToDialog.isShowing());

        walk.findView(R.id.withdrawBtn).performClick();
        assertEquals("page/withdraw", startedPage());
        walk.findView(R.id.moneyTv).performClick();
        assertEquals("page/withdraw", startedPage());

        assertEquals("幸运大转盘", text(R.id.luckTurntableTitleTv));
        walk.findView(R.id.luckTurntablePnl).performClick();
        assertEquals(BottomTabEnum.qfq_web_lucky_turntable, activity.currentTab);
        walk.findView(R.id.drawPacketPnl).performClick();
        assertEquals(BottomTabEnum.qfq_web_draw_packet, activity.currentTab);
        walk.findView(R.id.redpacketPnl).performClick();
        assertEquals(BottomTabEnum.qfq_web_lucky_packet, activity.currentTab);
    }

    @Test
    public void panelsWithCashDisabled() {
        AdManager.getInstance().cashEnabled = false;
        open();
        assertEquals("0金币", text(R.id.moneyTv));
        assertEquals(View.GONE, walk.findView(R.id.withdrawBtn).getVisibility());
        assertEquals(View.GONE, walk.findView(R.id.redpacketPnl).getVisibility());
        assertEquals("金币矿工", text(R.id.luckTurntableTitleTv));
        walk.findView(R.id.luckTurntablePnl).performClick();
        // With cash off, the turntable panel opens the coin miner page instead of switching tab.
        assertEquals("page/game/coinminer", startedPage());
    }

    private String startedPage() {
        // Takes the next started intent without checking its class, then returns the URL after the
        // server base.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        String url = ((WebPageParams) intent.getSerializableExtra(QfqCommonWebActivity.EXTRA_PARAMS)).getUrl();
        return url.substring(("http://127.0.0.1:" + server.port() + "/").length());
    }

    @Test
    public void guideShowsOnceAndStepsThroughTargets() {
        open();
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        // The guide is added as the last child of the decor view.
        InnerGuideView guide = (InnerGuideView) decor.getChildAt(decor.getChildCount() - 1);
        assertEquals(2, guide.targets.size());
        assertEquals("每天走的步数\n都可以在这里换钱", guide.textView.getText().toString());
        assertGuideAt(guide, walk.findView(R.id.getStepRewardTv));
        // An ACTION_UP touch moves the guide to its next target and text.
        guide.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        assertEquals("领完红包就可以去提现啦", guide.textView.getText().toString());
        // One frame, so the guide has laid out over the second target before its hole is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        assertGuideAt(guide, (View) guide.targets.get(1).getKey());
        guide.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        // The tap on the last target removes the guide from the window.
        assertNull(guide.getParent());

        controller.pause().stop().destroy();
        open();
        decor = (ViewGroup) activity.getWindow().getDecorView();
        // After a restart the guide is not added again, so it shows once.
        assertTrue(!(decor.getChildAt(decor.getChildCount() - 1) instanceof InnerGuideView));
    }

    /** The hole is over the laid-out target and the text just below it. */
    private static void assertGuideAt(InnerGuideView guide, View target) {
        int[] at = new int[2];
        target.getLocationInWindow(at);
        assertTrue(target.getHeight() > 0);
        // The hole equals the target's rectangle in window coordinates, and the text's top sits
        // offset below the hole.
        assertEquals(new RectF(at[0], at[1], at[0] + target.getWidth(), at[1] + target.getHeight()), guide.hole);
        assertEquals(guide.hole.bottom + guide.offset, guide.textView.getY(), 0f);
    }

    @Test
    public void countdownFollowsServerOnlyPastThreeSecondsDrift() {
        open();
        walk.onRewardChanged(3, 100);
        // 102 is only 2 s off 100, so the kept value stays 100; 110 is 10 s off, so it is taken.
        walk.onRewardChanged(3, 102);
        assertEquals(100, walk.rewardCooldowns[1]);
        walk.onRewardChanged(3, 110);
        assertEquals(110, walk.rewardCooldowns[1]);
    }

    @Test
    public void tickerCountsDownThenShakes() {
        open();
        // A 2 s cooldown. 40 rounds of 100 ms cover 4 s and record each distinct text.
        walk.onRewardChanged(3, 2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        View panel = walk.findView(R.id.timeReward2Pnl);
        List<String> shown = new ArrayList<>();
        // small steps, as a layout barrier holds the ticker until the next frame
        for (int i = 0; i < 40; i++) {
            String text = info(R.id.timeReward2Pnl);
            if (shown.isEmpty() || !text.equals(shown.get(shown.size() - 1))) {
                shown.add(text);
                // The panel animates exactly when the label shows, and not while a countdown runs.
                assertEquals(text, "时段奖励".equals(text), panel.getAnimation() != null);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertEquals(Arrays.asList("00:02", "00:01", "时段奖励"), shown);
    }

    @Test
    public void resolveStepsTakesLocalStepsOfTheSameDay() {
        StepManager manager = StepManager.getInstance();
        // Local steps for one day: 9000 beats the server's 5000, the server's 12000 beats 9000,
        // and on another day the server's 5000 is used.
        EventBus.getDefault().post(new StepEvent("2026-01-02", 9000));
        assertEquals(9000, manager.resolveSteps("2026-01-02", 5000));
        assertEquals(12000, manager.resolveSteps("2026-01-02", 12000));
        assertEquals(5000, manager.resolveSteps("2026-01-03", 5000));
    }
}
