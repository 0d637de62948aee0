/*
 * Static wrappers over one private SharedPreferences file, "app_prefs", opened from the given
 * Context on each call. Writes use apply. apply returns before the value reaches disk, but it
 * updates the in-memory copy at once, so a read right after a put already sees the new value.
 */
package core.common.base.util;

import android.content.Context;
import android.content.SharedPreferences;

public class Prefs {
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE);
    }

    public static int getInt(Context context, String key) {
        // A missing key reads as 0, so a stored 0 and an absent key look the same to callers.
        return prefs(context).getInt(key, 0);
    }

    public static void putInt(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }

    public static long getLong(Context context, String key, long def) {
        return prefs(context).getLong(key, def);
    }

    public static void putLong(Context context, String key, long value) {
        prefs(context).edit().putLong(key, value).apply();
    }

    public static String getString(Context context, String key, String def) {
        return prefs(context).getString(key, def);
    }

    public static void putString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }
}
