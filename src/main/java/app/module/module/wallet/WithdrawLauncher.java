/*
 * Builds web-page parameters for the withdraw page and opens it through WebPageLauncher.
 */
package app.module.module.wallet;

import android.app.Activity;

import app.common.common.data.data.WebPageParams;
import app.common.common.lib.WebPageLauncher;
import app.module.module.config.UrlConfig;

/** Opens the withdraw page. */
public class WithdrawLauncher {
    public static void open(Activity activity) {
        WebPageParams params = new WebPageParams();
        params.setTitle("提现");
        // getBaseUrl always ends with "/", so no extra slash is needed here.
        params.setUrl(UrlConfig.getBaseUrl() + "page/withdraw");
        WebPageLauncher.launch(activity, params);
    }
}
