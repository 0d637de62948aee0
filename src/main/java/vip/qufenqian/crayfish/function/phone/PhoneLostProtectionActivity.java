package vip.qufenqian.crayfish.function.phone;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import vip.qufenqian.healthstepbao.R;

/** The phone-loss protection screen (opened from the free-WiFi warn menu). */
public class PhoneLostProtectionActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plain_page);
        ((Toolbar) findViewById(R.id.pageToolbar)).setTitle("手机防丢");
    }
}
