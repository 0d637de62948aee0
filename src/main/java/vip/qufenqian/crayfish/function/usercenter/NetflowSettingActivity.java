package vip.qufenqian.crayfish.function.usercenter;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import vip.qufenqian.healthstepbao.R;

/** The settings screen (opened from the free-WiFi setting menu). */
public class NetflowSettingActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plain_page);
        ((Toolbar) findViewById(R.id.pageToolbar)).setTitle("设置");
    }
}
