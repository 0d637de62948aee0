/*
 * Once started, listens to the accelerometer and calls the listener on each shake. start and stop
 * register and unregister this object with the system sensor service.
 */
package app.common.common.lib;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.SystemClock;

/** Tells when the phone is shaken: the accelerometer's force beyond 2.5 g, at most once a second. */
public class ShakeSensor implements SensorEventListener {

    public interface OnShakeListener {
        void onShake();
    }

    public final SensorManager sensorManager;
    public OnShakeListener listener;
    public boolean started;
    public long lastShakeTime;

    public ShakeSensor(Context context) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }

    public void setOnShakeListener(OnShakeListener listener) {
        this.listener = listener;
    }

    public void start() {
        Sensor sensor = sensorManager == null ? null : sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // Does nothing when already listening or when the device has no accelerometer, so repeated
        // starts do not register twice.
        if (started || sensor == null) return;
        // started keeps the registration result, so a failed registration leaves it false and a
        // later start tries again.
        started = sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
    }

    public void stop() {
        if (started) sensorManager.unregisterListener(this);
        started = false;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float x = event.values[0];
        float y = event.values[1];
        float z = event.values[2];
        // Acceleration magnitude in units of g: about 1.0 at rest, while 24.5 m/s² gives about
        // 2.5.
        double force = Math.sqrt(x * x + y * y + z * z) / SensorManager.GRAVITY_EARTH;
        long now = SystemClock.elapsedRealtime();
        // The 1000 ms gap drops the burst of readings that one shake produces.
        if (force > 2.5 && now - lastShakeTime > 1000) {
            lastShakeTime = now;
            if (listener != null) listener.onShake();
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
