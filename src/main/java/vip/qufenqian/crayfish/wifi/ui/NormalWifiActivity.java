/*
 * Hosts the normal WiFi layout in an activity with no toolbar and asks for permissions on creation
 * when PermissionManager reports them missing. The permission result is passed back into
 * WifiStateManager as the location-granted flag. No listener or state is kept by the activity
 * itself, so every WiFi update comes from the shared manager.
 */
package vip.qufenqian.crayfish.wifi.ui;

import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.netflow.core.wifi.manager.WifiStateManager;

import vip.qufenqian.crayfish.function.base_abstract.BaseActivity;
import vip.qufenqian.crayfish.permission.PermissionManager;
import vip.qufenqian.netflowlibrary.R;

public class NormalWifiActivity extends BaseActivity {
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wifi_activity_normal_wifi);
        // 没权限则申请权限
        if (!PermissionManager.hasPermission(getApplicationContext())) {
            PermissionManager.requestPermission(this);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Same handling as FreeWifiFragmentV4: only request code 123 is processed, and only the
        // location entry updates the granted flag in WifiStateManager.
        if (requestCode == 123) {
            for (int i = 0; i < permissions.length; i++) {
                String permission = permissions[i];
                if (PermissionManager.TPermission.LOCATION.stringValue().equals(permission)) {
                    // 接受返回结果
                    WifiStateManager.getInstance().setLocationGranted(grantResults[i] == PackageManager.PERMISSION_GRANTED);
                }
            }
        }
    }

    @Override
    public boolean shouldShowToolbar() {
        return false;
    }

    @Override
    public int getThemeResId() {
        // Returns 0 rather than a theme resource id.
        return 0;
    }
}
