/*
 * Queries the system usage statistics from startTime to now and keeps either every package or only
 * the named one. Each kept entry becomes one object with the package name, time in foreground and
 * last use time.
 */
package sdk.app.common.util;

import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/** App usage since a time, as a JSON array literal: [{packageName, foregroundTime, lastTimeUsed}]. */
public class AppUsageUtil {

    public static String getAppUsage(Context context, String packageName, long startTime) throws Exception {
        UsageStatsManager manager = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
        JSONArray list = new JSONArray();
        // INTERVAL_BEST lets the system choose the bucket size, so one package can come back in
        // several entries; each becomes its own array element.
        for (UsageStats stats : manager.queryUsageStats(UsageStatsManager.INTERVAL_BEST, startTime, System.currentTimeMillis())) {
            // A null or empty name keeps every entry; any other name keeps only exact matches.
            if (TextUtils.isEmpty(packageName) || packageName.equals(stats.getPackageName())) {
                list.put(new JSONObject().put("packageName", stats.getPackageName())
                        .put("foregroundTime", stats.getTotalTimeInForeground())
                        .put("lastTimeUsed", stats.getLastTimeUsed()));
            }
        }
        return list.toString();
    }
}
