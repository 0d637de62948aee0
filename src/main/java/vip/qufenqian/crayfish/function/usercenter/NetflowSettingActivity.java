/*
 * Uses the same plain page layout as the phone-loss screen; all it adds is its title, passed to
 * initTitleBar after super.onCreate.
 */
package vip.qufenqian.crayfish.function.usercenter;

import android.os.Bundle;

import vip.qufenqian.crayfish.function.base_abstract.BaseActivity;
import vip.qufenqian.healthstepbao.R;

/** The settings screen (opened from the free-WiFi setting menu). */
public class NetflowSettingActivity extends BaseActivity {
    @Override
    public int getLayoutId() {
        return R.layout.activity_plain_page;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initTitleBar("设置", null, 0, true, 0);
    }
}
