package app.common.common.lib;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for the analytics SDK's ext-stat report: records the event here, sends nothing. */
public class ExtStatReporter {
    public static final List<String> reported = new ArrayList<>();

    public static void report(String ext) {
        reported.add(ext);
        Log.i("ExtStatReporter", "ext " + ext);
    }
}
