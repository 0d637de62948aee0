/*
 * Checks for a step-counter sensor through the application instance, so it needs no Context, but
 * it works only after CrayfishApp.onCreate has set instance.
 */
package sdk.base.device.compat;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import vip.qufenqian.crayfish.CrayfishApp;

public class DeviceUtil {

    public static boolean isStepCounterAvailable() {
        SensorManager manager = (SensorManager) CrayfishApp.instance.getSystemService(Context.SENSOR_SERVICE);
        return manager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER) != null;
    }
}
