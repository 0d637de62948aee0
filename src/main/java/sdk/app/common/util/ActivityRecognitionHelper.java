package sdk.app.common.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import org.greenrobot.eventbus.EventBus;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import sdk.app.common.bridge.StepEvent;

/**
 * Counts today's steps with the step-counter sensor and posts each new count as a StepEvent. The
 * sensor counts since boot, so the first value seen on a day is kept as that day's start. The event is
 * sticky, so StepManager, registered when the walk tab first opens, still gets the count.
 */
public class ActivityRecognitionHelper implements SensorEventListener {
    private static final ActivityRecognitionHelper INSTANCE = new ActivityRecognitionHelper();
    public boolean tracking;
    public SharedPreferences prefs;
    public String date = today();
    public int steps;

    public static ActivityRecognitionHelper getInstance() {
        return INSTANCE;
    }

    public void startTracking(Activity activity) {
        if (tracking) {
            return;
        }
        SensorManager manager = (SensorManager) activity.getApplicationContext().getSystemService(Context.SENSOR_SERVICE);
        Sensor sensor = manager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER);
        if (sensor != null) {
            prefs = activity.getApplicationContext().getSharedPreferences("step_counter", Context.MODE_PRIVATE);
            tracking = manager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        int total = (int) event.values[0];
        date = today();
        int start = prefs.getInt(date, -1);
        if (start < 0 || start > total) {
            start = total;
            prefs.edit().putInt(date, start).apply();
        }
        steps = total - start;
        EventBus.getDefault().postSticky(new StepEvent(date, steps));
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    private static String today() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
    }
}
