/*
 * Reports whether the GPS location provider is switched on, as read from the system
 * LocationManager.
 */
package app.netflow.core.util;

import android.content.Context;
import android.location.LocationManager;

public class GpsUtil {

    public static boolean isGpsEnabled(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }
}
