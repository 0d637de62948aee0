/*
 * Reads the app id from the app_id string resource of the running app.
 */
package appconfig;

import vip.qufenqian.crayfish.CrayfishApp;
import vip.qufenqian.healthstepbao.R;

public class AppInfo {
    public static String getAppId() {
        return CrayfishApp.instance.getString(R.string.app_id);
    }
}
