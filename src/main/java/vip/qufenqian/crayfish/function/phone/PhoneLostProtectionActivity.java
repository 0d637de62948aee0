/*
 * Pairs the shared plain page layout with its own title, set through initTitleBar once
 * super.onCreate has run.
 */
package vip.qufenqian.crayfish.function.phone;

import android.os.Bundle;

import vip.qufenqian.crayfish.function.base_abstract.BaseActivity;
import vip.qufenqian.healthstepbao.R;

/** The phone-loss protection screen (opened from the free-WiFi warn menu). */
public class PhoneLostProtectionActivity extends BaseActivity {
    @Override
    public int getLayoutId() {
        return R.layout.activity_plain_page;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initTitleBar("手机防丢", null, 0, true, 0);
    }
}
