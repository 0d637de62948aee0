// Stand-in for the analytics SDK: events are counted locally, nothing is sent.
package sdk.app.common.util;

import android.content.Context;
import android.content.SharedPreferences;

public class AnalyticsHelper {
    private static final AnalyticsHelper INSTANCE = new AnalyticsHelper();

    public static AnalyticsHelper getInstance() {
        return INSTANCE;
    }

    public void recordEvent(Context context, String name) {
        SharedPreferences prefs = context.getSharedPreferences("analytics", Context.MODE_PRIVATE);
        prefs.edit().putInt(name, prefs.getInt(name, 0) + 1).apply();
    }
}
