/*
 * Each method opens one tool: the speed test as a web page, phone boost, junk clean and signal
 * boost as app activities, and app management as a system settings screen.
 */
package app.netflow.core.tool;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;

import org.greenrobot.eventbus.EventBus;

import app.common.common.data.data.WebPageParams;
import app.common.common.lib.WebPageLauncher;
import app.module.module.config.UrlConfig;
import common.app.core.event.TabJumpEvent;
import vip.qufenqian.cleaner.boost.ScanRamActivity;
import vip.qufenqian.cleaner.junk.JunkActivity;
import vip.qufenqian.crayfish.constant.BottomTabEnum;
import vip.qufenqian.crayfish.wifi.ui.optimize.WiFiOptimizeActivity;

/** Opens the tool screens. */
public class ToolLauncher {
    public static void launchSpeedTest(Activity activity) {
        WebPageParams params = new WebPageParams();
        params.setTitle("网络测速");
        // The base URL ends with "/", so this opens base + "speedtest2" under the speed-test
        // title.
        params.setUrl(UrlConfig.getBaseUrl() + "speedtest2");
        WebPageLauncher.launch(activity, params);
    }

    public static void launchPhoneAccelerate(Activity activity) {
        activity.startActivity(new Intent(activity, ScanRamActivity.class));
    }

    public static void launchGarbageClean(Activity activity) {
        activity.startActivity(new Intent(activity, JunkActivity.class));
    }

    /**
     * Starts nothing itself: it posts a TabJumpEvent on the default EventBus so that a subscriber
     * switches to the netflow web tab. The activity argument is not used.
     */
    public static void launchFreeTraffic(Activity activity) {
        EventBus.getDefault().post(new TabJumpEvent(BottomTabEnum.qfq_web_netflow));
    }

    public static void launchEnhancedSignal(Activity activity) {
        activity.startActivity(new Intent(activity, WiFiOptimizeActivity.class));
    }

    public static void launchSoftwareManage(Activity activity) {
        activity.startActivity(new Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS));
    }
}
