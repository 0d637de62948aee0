package app.module.module.config;

import core.common.base.util.Prefs;
import vip.qufenqian.crayfish.CrayfishApp;
import vip.qufenqian.healthstepbao.R;

public class UrlConfig {
    /** The "base_url" preference, else the base_url resource; always ends with "/". */
    public static String getBaseUrl() {
        CrayfishApp app = CrayfishApp.instance;
        String url = Prefs.getString(app, "base_url", app.getString(R.string.base_url));
        return url.endsWith("/") ? url : url + "/";
    }
}
