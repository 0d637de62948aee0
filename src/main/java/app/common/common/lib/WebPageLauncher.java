/*
 * Opens the common web-page activity, passing the page parameters as one serializable extra under
 * that activity's params key.
 */
package app.common.common.lib;

import android.app.Activity;
import android.content.Intent;

import app.common.common.data.data.WebPageParams;
import vip.qqf.component.web.QfqCommonWebActivity;

public class WebPageLauncher {
    public static void launch(Activity activity, WebPageParams params) {
        activity.startActivity(new Intent(activity, QfqCommonWebActivity.class).putExtra(QfqCommonWebActivity.EXTRA_PARAMS, params));
    }
}
