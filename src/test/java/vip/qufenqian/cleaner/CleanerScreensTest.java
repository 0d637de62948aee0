/*
 * Drives the two cleaner screens, ScanRamActivity and JunkActivity, through Robolectric. Each test
 * prepares shadow or file state, builds the screen, reads the found count from found_tv, clicks
 * action_btn and reads the result from done_tv. The found count is asserted right after setup, so
 * the installed package, the memory figures and the cache files must all exist before the activity
 * is built.
 */
package vip.qufenqian.cleaner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import vip.qufenqian.cleaner.boost.ScanRamActivity;
import vip.qufenqian.cleaner.junk.JunkActivity;
import vip.qufenqian.healthstepbao.R;

/** The phone-accelerate and garbage-clean screens that the tool tiles open. */
@RunWith(RobolectricTestRunner.class)
public class CleanerScreensTest {
    private final Context host = RuntimeEnvironment.getApplication();

    /**
     * The cast is unchecked, so the id must name a TextView in the activity's layout.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void phoneAccelerateEndsOtherAppsProcesses() {
        PackageInfo other = new PackageInfo();
        other.packageName = "com.example.other";
        other.applicationInfo = new ApplicationInfo();
        other.applicationInfo.packageName = other.packageName;
        shadowOf(host.getPackageManager()).installPackage(other);
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // 4 GiB total and 1 GiB available, written as shifts: 4L << 30 = 4,294,967,296 bytes.
        memory.totalMem = 4L << 30;
        memory.availMem = 1L << 30;
        ActivityManager am = (ActivityManager) host.getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setMemoryInfo(memory);

        Activity screen = Robolectric.buildActivity(ScanRamActivity.class).setup().get();
        // The text means "background apps that can be ended: 1", which matches the single extra
        // package installed above.
        assertTrue(text(screen, R.id.found_tv).contains("可结束的后台应用 1 个"));
        screen.findViewById(R.id.action_btn).performClick();
        // The shadow's getBackgroundPackage reports the package last passed to
        // killBackgroundProcesses, so the click must have ended com.example.other's processes.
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
        // The count of 2 covers both the 2048-byte file nested in web/ and this zero-length file
        // in the cache root. So empty files and files in subdirectories both count as junk.
        new File(host.getCacheDir(), "b.tmp").createNewFile();

        Activity screen = Robolectric.buildActivity(JunkActivity.class).setup().get();
        assertTrue(text(screen, R.id.found_tv).startsWith("发现垃圾文件 2 个"));
        screen.findViewById(R.id.action_btn).performClick();
        assertFalse(junk.exists());
        // The cache root must list nothing afterwards, so the emptied web directory is removed
        // along with the files.
        assertEquals(0, host.getCacheDir().list().length);
        assertTrue(text(screen, R.id.done_tv).startsWith("已清理 2 个文件"));
    }
}
