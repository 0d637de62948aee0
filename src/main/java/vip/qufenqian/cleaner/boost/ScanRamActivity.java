/*
 * Shows memory in use and a count of installed non-system apps. The button asks the system to kill
 * each of those apps' background processes. The count covers installed apps, not running ones, so
 * it stays the same after accelerating. scanFlag is static, so the "just accelerated" note appears
 * on every later visit in the same process.
 */
package vip.qufenqian.cleaner.boost;

import android.app.ActivityManager;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.text.format.Formatter;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

import app.common.common.lib.ClickBinder;
import vip.qufenqian.crayfish.function.base_abstract.BaseActivity;
import vip.qufenqian.healthstepbao.R;

/** Phone accelerate: shows the memory in use and ends other apps' background processes. */
public class ScanRamActivity extends BaseActivity {
    /** 0: not accelerated yet; 1: the last visit ended the background processes. */
    public static int scanFlag;
    public ActivityManager activityManager;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tool_scan);
        initTitleBar("手机加速", null, 0, true, 0);
        activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        setTextById(R.id.found_tv, "已用内存 " + memoryInUse() + "\n可结束的后台应用 " + otherApps().size() + " 个");
        setTextById(R.id.done_tv, scanFlag == 0 ? "" : "刚刚已加速");
        setTextById(R.id.action_btn, "一键加速");
        ClickBinder.bind(findViewById(R.id.action_btn), this::accelerate);
    }

    private String memoryInUse() {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(info);
        // In use is total minus available. For example, 8 GB total with 3 GB available shows about
        // 5 GB / 8 GB, formatted for the locale.
        return Formatter.formatFileSize(this, info.totalMem - info.availMem) + " / " + Formatter.formatFileSize(this, info.totalMem);
    }

    /** Installed apps other than this one and the system's. */
    private List<String> otherApps() {
        List<String> packages = new ArrayList<>();
        for (ApplicationInfo app : getPackageManager().getInstalledApplications(0)) {
            // The FLAG_SYSTEM bit test drops preinstalled apps, and the package check keeps this
            // app's own processes out of the list.
            if ((app.flags & ApplicationInfo.FLAG_SYSTEM) == 0 && !app.packageName.equals(getPackageName())) {
                packages.add(app.packageName);
            }
        }
        return packages;
    }

    private void accelerate() {
        List<String> packages = otherApps();
        for (String packageName : packages) {
            // Needs the KILL_BACKGROUND_PROCESSES permission. Foreground and visible processes
            // keep running, and the system may restart the ones it killed.
            activityManager.killBackgroundProcesses(packageName);
        }
        // Static, so the flag outlives this activity for the rest of the process.
        scanFlag = 1;
        // Memory is read again right after the kills, so the figure shows the state at that
        // moment, which may not have dropped yet.
        setTextById(R.id.done_tv, "已结束 " + packages.size() + " 个应用的后台进程\n已用内存 " + memoryInUse());
    }
}
