/*
 * Reads WebPageParams from the intent, or falls back to the base URL's page when none came. It
 * then puts the title bar above its layout, applies an optional status-bar colour and adds the web
 * fragment on first creation only.
 */
package vip.qqf.component.web;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import app.common.common.data.data.WebPageParams;
import app.module.module.config.UrlConfig;
import vip.qufenqian.crayfish.function.base_abstract.BaseActivity;
import vip.qufenqian.healthstepbao.R;

/** Hosts a QfqCommonWebFragment on the page, title and status-bar colour of its WebPageParams. */
public class QfqCommonWebActivity extends BaseActivity {
    public static final String EXTRA_PARAMS = "web_page_params";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_web);
        WebPageParams params = (WebPageParams) getIntent().getSerializableExtra(EXTRA_PARAMS);
        if (params == null) {
            // started on its own (e.g. by the start command): the site's front page
            params = new WebPageParams();
            params.setUrl(UrlConfig.getBaseUrl());
        }
        // This call must come after setContentView, because it moves the content view under the
        // title bar.
        initTitleBar(params.getTitle(), null, 0, true, 0);
        if (!TextUtils.isEmpty(params.getStatusBarColor())) {
            // Color.parseColor throws on text it cannot parse, so a value such as "#FF5722" works
            // but a malformed one ends creation with an exception.
            getWindow().setStatusBarColor(Color.parseColor(params.getStatusBarColor()));
        }
        // After recreation the fragment manager restores the existing fragment, so adding again
        // would stack a second WebView. commitNow attaches it before onCreate returns.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.web_container, QfqCommonWebFragment.newInstance(params.getUrl())).commitNow();
        }
    }
}
