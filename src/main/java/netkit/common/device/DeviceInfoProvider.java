/*
 * Copies the build constants and the current display metrics into a new DeviceInfo on each call.
 * The shared instance keeps no state, so each result shows the screen as it is at the time of that
 * call.
 */
package netkit.common.device;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;

/** The device facts a phone-info page shows: maker, model, Android version and screen. */
public class DeviceInfoProvider {
    private static final DeviceInfoProvider INSTANCE = new DeviceInfoProvider();

    public static DeviceInfoProvider getInstance() {
        return INSTANCE;
    }

    public DeviceInfo getDeviceInfo(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        DeviceInfo info = new DeviceInfo();
        info.manufacturer = Build.MANUFACTURER;
        info.brand = Build.BRAND;
        info.model = Build.MODEL;
        info.androidVersion = Build.VERSION.RELEASE;
        info.sdkInt = Build.VERSION.SDK_INT;
        // Width and height are physical pixels; divide by density for dp, e.g. 1080 px at density
        // 3.0 is 360 dp.
        info.screenWidth = dm.widthPixels;
        info.screenHeight = dm.heightPixels;
        info.density = dm.density;
        return info;
    }

    /**
     * Result record with public fields, new for each getDeviceInfo call, so a caller may change it
     * without affecting others.
     */
    public static class DeviceInfo {
        public String manufacturer;
        public String brand;
        public String model;
        public String androidVersion;
        public int sdkInt;
        public int screenWidth;
        public int screenHeight;
        public float density;
    }
}
