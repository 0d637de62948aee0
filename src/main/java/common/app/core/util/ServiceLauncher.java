/*
 * Starts a service from any context with the given intent through startService.
 */
package common.app.core.util;

import android.content.Context;
import android.content.Intent;

public class ServiceLauncher {
    public static void start(Context context, Intent intent) {
        context.startService(intent);
    }
}
