/*
 * Sends the user from an activity to a system settings screen with an implicit action intent; no
 * result comes back.
 */
package app.netflow.core.util;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;

public class OverlaySettingsHelper {

    /** Opens the system's Wi-Fi settings. */
    public static void openSettings(Activity activity) {
        activity.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
    }
}
