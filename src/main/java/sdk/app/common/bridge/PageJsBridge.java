package sdk.app.common.bridge;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Process;
import android.webkit.JavascriptInterface;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import org.greenrobot.eventbus.EventBus;

/** "DRQFQ": the page asks for app usage and permission states; the answers come back through the page's functions. */
public class PageJsBridge {
    public final Context context;

    public PageJsBridge(Fragment fragment) {
        this.context = fragment.requireContext().getApplicationContext();
    }

    @JavascriptInterface
    public void getAppUsageList(String packageName, long startTime) {
        EventBus.getDefault().post(new AppUsageEvent(packageName, startTime));
    }

    /** permission: a manifest permission name, or "USAGE" for usage access. */
    @JavascriptInterface
    public void checkPermission(String permission) {
        boolean granted;
        if ("USAGE".equals(permission)) {
            AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            granted = appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), context.getPackageName()) == AppOpsManager.MODE_ALLOWED;
        } else {
            granted = ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
        }
        EventBus.getDefault().post(new PermissionEvent(permission, granted));
    }
}
