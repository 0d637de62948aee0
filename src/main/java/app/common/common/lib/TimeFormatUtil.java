package app.common.common.lib;

import java.util.Locale;

/**
 * Formats a count of seconds as a clock-style duration.
 */
public class TimeFormatUtil {
    /** 75 gives "01:15", 3675 gives "01:01:15". */
    public static String format(long seconds) {
        long h = seconds / 3600;
        // Hours do not wrap, so 90000 gives "25:00:00".
        long m = seconds / 60 % 60;
        long s = seconds % 60;
        return h > 0 ? String.format(Locale.US, "%02d:%02d:%02d", h, m, s) : String.format(Locale.US, "%02d:%02d", m, s);
    }
}
