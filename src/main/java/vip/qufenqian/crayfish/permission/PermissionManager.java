/*
 * Wraps the fine location permission in a check and a request, both reading the permission string
 * from the single TPermission constant.
 */
package vip.qufenqian.crayfish.permission;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/** The location permission the Wi-Fi list needs. */
public class PermissionManager {

    public enum TPermission {
        LOCATION(Manifest.permission.ACCESS_FINE_LOCATION);

        private final String value;

        TPermission(String value) {
            this.value = value;
        }

        public String stringValue() {
            return value;
        }
    }

    public static boolean hasPermission(Context context) {
        return ContextCompat.checkSelfPermission(context, TPermission.LOCATION.stringValue()) == PackageManager.PERMISSION_GRANTED;
    }

    public static void requestPermission(Activity activity) {
        // The answer arrives in the activity's onRequestPermissionsResult with code 123, the code
        // MainActivity matches before handing it to its fragments.
        ActivityCompat.requestPermissions(activity, new String[]{TPermission.LOCATION.stringValue()}, 123);
    }
}
