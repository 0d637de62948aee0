package app.netflow.core.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.provider.Settings;
import android.webkit.WebView;
import android.widget.TextView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import app.common.common.data.data.WebPageParams;
import app.common.common.lib.WebPageLauncher;
import common.app.core.event.TabJumpEvent;
import core.common.base.util.Prefs;
import vip.qqf.component.web.QfqCommonWebActivity;
import vip.qqf.component.web.QfqCommonWebFragment;
import vip.qufenqian.cleaner.boost.ScanRamActivity;
import vip.qufenqian.cleaner.junk.JunkActivity;
import vip.qufenqian.crayfish.constant.BottomTabEnum;
import vip.qufenqian.crayfish.wifi.ui.optimize.WiFiOptimizeActivity;
import vip.qufenqian.healthstepbao.R;

@RunWith(RobolectricTestRunner.class)
public class ToolLauncherTest {
    private final List<TabJumpEvent> jumps = new ArrayList<>();
    private Activity host;

    @Subscribe
    public void onTabJump(TabJumpEvent event) {
        jumps.add(event);
    }

    @Before
    public void setUp() {
        host = Robolectric.buildActivity(Activity.class).setup().get();
        Prefs.putString(host, "base_url", "http://127.0.0.1:9999");
    }

    private Intent next() {
        return shadowOf(host).getNextStartedActivity();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void eachActionReachesItsTarget() {
        ToolLauncher.launchSpeedTest(host);
        Intent web = next();
        assertEquals(QfqCommonWebActivity.class.getName(), web.getComponent().getClassName());
        WebPageParams params = (WebPageParams) web.getSerializableExtra(QfqCommonWebActivity.EXTRA_PARAMS);
        assertEquals("http://127.0.0.1:9999/speedtest2", params.getUrl());
        ToolLauncher.launchPhoneAccelerate(host);
        assertEquals(ScanRamActivity.class.getName(), next().getComponent().getClassName());
        ToolLauncher.launchGarbageClean(host);
        assertEquals(JunkActivity.class.getName(), next().getComponent().getClassName());
        ToolLauncher.launchEnhancedSignal(host);
        assertEquals(WiFiOptimizeActivity.class.getName(), next().getComponent().getClassName());
        ToolLauncher.launchSoftwareManage(host);
        assertEquals(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS, next().getAction());
        EventBus.getDefault().register(this);
        ToolLauncher.launchFreeTraffic(host);
        EventBus.getDefault().unregister(this);
        assertEquals(BottomTabEnum.qfq_web_netflow, jumps.get(0).tab);
    }

    @Test
    public void phoneAccelerateEndsOtherAppsProcesses() {
        PackageInfo other = new PackageInfo();
        other.packageName = "com.example.other";
        other.applicationInfo = new ApplicationInfo();
        other.applicationInfo.packageName = other.packageName;
        shadowOf(host.getPackageManager()).installPackage(other);
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.totalMem = 4L << 30;
        memory.availMem = 1L << 30;
        ActivityManager am = (ActivityManager) host.getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setMemoryInfo(memory);

        ToolLauncher.launchPhoneAccelerate(host);
        Activity screen = Robolectric.buildActivity(ScanRamActivity.class, next()).setup().get();
        assertTrue(text(screen, R.id.found_tv).contains("可结束的后台应用 1 个"));
        screen.findViewById(R.id.action_btn).performClick();
        assertEquals("com.example.other", shadowOf(am).getBackgroundPackage());
        assertTrue(text(screen, R.id.done_tv).startsWith("已结束 1 个应用的后台进程"));
        assertEquals(1, ScanRamActivity.scanFlag);
    }

    @Test
    public void garbageCleanDeletesCacheFiles() throws Exception {
        File dir = new File(host.getCacheDir(), "web");
        dir.mkdirs();
        File junk = new File(dir, "a.tmp");
        try (FileOutputStream out = new FileOutputStream(junk)) {
            out.write(new byte[2048]);
        }
        new File(host.getCacheDir(), "b.tmp").createNewFile();

        ToolLauncher.launchGarbageClean(host);
        Activity screen = Robolectric.buildActivity(JunkActivity.class, next()).setup().get();
        assertTrue(text(screen, R.id.found_tv).startsWith("发现垃圾文件 2 个"));
        screen.findViewById(R.id.action_btn).performClick();
        assertFalse(junk.exists());
        assertEquals(0, host.getCacheDir().list().length);
        assertTrue(text(screen, R.id.done_tv).startsWith("已清理 2 个文件"));
    }

    @Test
    public void webPageOpensOnBaseUrlWithTitleAndColour() {
        WebPageParams params = new WebPageParams();
        params.setTitle("打卡");
        params.setUrl(app.module.module.config.UrlConfig.getBaseUrl() + "punch/index");
        params.setStatusBarColor("#3b6ee3");
        WebPageLauncher.launch(host, params);
        QfqCommonWebActivity screen = Robolectric.buildActivity(QfqCommonWebActivity.class, next()).setup().get();
        assertEquals("打卡", text(screen, R.id.base_title_tv));
        assertEquals(Color.parseColor("#3b6ee3"), screen.getWindow().getStatusBarColor());
        QfqCommonWebFragment page = (QfqCommonWebFragment) screen.getSupportFragmentManager().findFragmentById(R.id.web_container);
        WebView webView = page.getWebView();
        assertEquals("http://127.0.0.1:9999/punch/index", shadowOf(webView).getLastLoadedUrl());
    }
}
