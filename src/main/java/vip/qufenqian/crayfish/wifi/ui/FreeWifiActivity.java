/*
 * Activity for the free Wi-Fi screen built from activity_free_wifi, with a toolbar back button
 * that finishes it. On creation it requests permission when PermissionManager reports it missing.
 * When the result arrives, it forwards whether location was granted to WifiStateManager.
 */
package vip.qufenqian.crayfish.wifi.ui;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import app.netflow.core.wifi.manager.WifiStateManager;

import vip.qufenqian.crayfish.function.base_abstract.BaseActivity;
import vip.qufenqian.crayfish.permission.PermissionManager;
import vip.qufenqian.netflowlibrary.R;

public class FreeWifiActivity extends BaseActivity {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_free_wifi);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.default_btn_back);
        toolbar.setNavigationOnClickListener(this::onBackClick);

        // The check works with the application context, but the request is given this activity so
        // the result comes back to onRequestPermissionsResult.
        if (!PermissionManager.hasPermission(getApplicationContext())) {
            PermissionManager.requestPermission(FreeWifiActivity.this);
        }
    }


    private void onBackClick(View view) {
        finish();
    }

    @Override
    public boolean enableImmersive() {
        return false;
    }

    @Override
    public int getStatusBarColorResId() {
        return 0;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only results for request code 123 are handled. The arrays are parallel, so
        // grantResults[i] is the outcome for permissions[i]; entries other than location are
        // ignored.
        if (requestCode == 123) {
            for (int i = 0; i < permissions.length; i++) {
                if (PermissionManager.TPermission.LOCATION.stringValue().equals(permissions[i])) {
                    //定位权限授权结果
                    WifiStateManager.getInstance().setLocationGranted(grantResults[i] == PackageManager.PERMISSION_GRANTED);
                }
            }
        }
    }
}
