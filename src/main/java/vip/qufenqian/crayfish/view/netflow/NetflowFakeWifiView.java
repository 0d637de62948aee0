package vip.qufenqian.crayfish.view.netflow;

import android.content.Context;
import android.util.AttributeSet;

import vip.qufenqian.healthstepbao.R;

/** The "free Wi-Fi" list: the same networks as NetflowRealWifiView in its own row layout. */
public class NetflowFakeWifiView extends NetflowRealWifiView {

    public NetflowFakeWifiView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public int getItemLayoutId() {
        return R.layout.wifi_layout_fake_wifi_item;
    }
}
