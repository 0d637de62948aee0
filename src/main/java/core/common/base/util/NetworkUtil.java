/*
 * Reads the active network from ConnectivityManager and reduces it to a level byte or a ready
 * flag.
 */
package core.common.base.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtil {

    /** -1 no network, 4 Wi-Fi, 1 a mobile network. */
    public static byte getNetworkLevel(Context context) {
        NetworkInfo info = activeNetwork(context);
        if (info == null || !info.isConnected()) {
            return -1;
        }
        // Any connected type other than Wi-Fi, such as a mobile network, reports 1.
        return (byte) (info.getType() == ConnectivityManager.TYPE_WIFI ? 4 : 1);
    }

    public static boolean isNetworkReady(Context context) {
        NetworkInfo info = activeNetwork(context);
        // True exactly when getNetworkLevel would not return -1.
        return info != null && info.isConnected();
    }

    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo();
    }
}
