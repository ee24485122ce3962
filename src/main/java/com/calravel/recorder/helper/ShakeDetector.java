package com.calravel.recorder.helper;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Reports a shake from the accelerometer: three strong jolts within one second. The listener is
 * called on the thread that registered, the main thread for an activity.
 */
public class ShakeDetector implements SensorEventListener {

    public interface Listener {
        void hearShake();
    }

    /**
     * A jolt is an acceleration above 1.5 g, i.e. clearly more than gravity alone.
     */
    private static final float JOLT = SensorManager.GRAVITY_EARTH * 1.5f;
    private static final int JOLTS = 3;
    private static final long WINDOW_NS = 1000000000L;

    private final Listener listener;
    private long firstJolt;
    private int jolts;

    public ShakeDetector(Listener listener) {
        this.listener = listener;
    }

    /**
     * @return false when the device has no accelerometer
     */
    public boolean register(SensorManager sensorManager) {
        Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (sensor == null) {
            return false;
        }
        return sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float x = event.values[0];
        float y = event.values[1];
        float z = event.values[2];
        if (Math.sqrt(x * x + y * y + z * z) < JOLT) {
            return;
        }
        if (jolts == 0 || event.timestamp - firstJolt > WINDOW_NS) {
            firstJolt = event.timestamp;
            jolts = 0;
        }
        jolts++;
        if (jolts >= JOLTS) {
            jolts = 0;
            listener.hearShake();
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
