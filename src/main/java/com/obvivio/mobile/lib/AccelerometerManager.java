/*
 * Detects shakes from the first accelerometer the system reports and passes them to one
 * AccelerometerListener. All state is static, so there is a single registration per process:
 * isSupported caches whether a sensor exists, startListening registers the shared
 * sensorEventListener and stores the callback, and stopListening unregisters it. Readings are
 * compared with the previous one at most once every 100 ms. A shake is reported when the change
 * per unit of time passes a threshold and at least MIN_SHAKE_TIME ms have passed since the last
 * report.
 */
package com.obvivio.mobile.lib;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import java.util.List;

/**
 * Manager for shake detection<br/>
 *
 * A manager for sensor manager that helps detecting of shake.
 */

public class AccelerometerManager {

    /**
     * Minimum gap in milliseconds between two onShake calls, checked against mLastShake.
     */
    private static final int MIN_SHAKE_TIME = 500;
    private static final int X = 0;
    private static final int Y = 1;
    private static final int Z = 2;

    /**
     * Sensor SensorManager
     */
    private static SensorManager sensorManager = null;

    /**
     * Shake Listener
     */
    private static AccelerometerListener listener = null;

    /**
     * Is Accelerometer exists check
     */
    private static Boolean supported;

    /**
     * Is running check
     */
    private static boolean running = false;

    /**
     * Is running check
     * @return True if service is running
     */
    public static boolean isListening() {
        return running;
    }

    /**
     * Returns true if sensor exists
     * @return True if sensor exists
     */
    public static boolean isSupported(MyActivity act) {
        // The answer is computed once and kept in the static Boolean; later calls return it
        // without asking the sensor service again, whichever activity is passed.
        if (supported == null) {
            if (act.getApplicationContext() != null) {
                sensorManager = (SensorManager) act.getApplicationContext().getSystemService(Context.SENSOR_SERVICE);
                List<Sensor> sensors = sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER);
                supported = sensors.size() > 0;
            } else {
                supported = false;
            }
        }

        return supported;
    }

    /**
     * Configure sensor manager
     * @param activity Context
     * @param listener Shake Listener
     */
    public static void startListening(MyActivity activity, AccelerometerListener listener) {
        sensorManager = (SensorManager) activity.getApplicationContext().getSystemService(Context.SENSOR_SERVICE);
        List<Sensor> sensors = sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER);

        if (sensors.size() > 0) {
            Sensor sensor = sensors.get(0);
            // running takes the result of registerListener, so it stays false if registration is
            // refused even though a sensor exists.
            running = sensorManager.registerListener(sensorEventListener, sensor, SensorManager.SENSOR_DELAY_UI);

            // The callback is stored only when a sensor exists; with none, nothing is registered
            // and any previous listener is kept.
            AccelerometerManager.listener = listener;
        }
    }

    /**
     * Unregister sensor manager
     */
    public static void stopListening() {
        // Cleared before unregistering so isListening reports false even if unregistering throws;
        // any exception is only printed.
        running = false;

        try {
            if (sensorManager != null && sensorEventListener != null) {
                sensorManager.unregisterListener(sensorEventListener);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Wall-clock time of the last reported shake; it starts at zero, so the first qualifying
     * reading is never held back by MIN_SHAKE_TIME.
     */
    private static long mLastShake;

    /**
     * Initialize Sensor Event Listener
     */
    private static SensorEventListener sensorEventListener = new SensorEventListener() {

        private static final int SHAKE_THRESHOLD = 1000;
        // Starts at zero, so the first reading sees a diffTime equal to the current epoch time;
        // speed is then near zero and that reading only seeds lastX, lastY and lastZ.
        private long lastUpdate = 0;
        private float x = 0, y = 0, z = 0;
        private float lastX = 0, lastY = 0, lastZ = 0, force = 0;

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) { }

        @Override
        public void onSensorChanged(SensorEvent sensorEvent) {
            long curTime = System.currentTimeMillis();
            // only allow one update every 100ms.
            if ((curTime - lastUpdate) > 100) {
                long diffTime = (curTime - lastUpdate);
                lastUpdate = curTime;

                x = sensorEvent.values[SensorManager.DATA_X];
                y = sensorEvent.values[SensorManager.DATA_Y];
                z = sensorEvent.values[SensorManager.DATA_Z];

                // Compares the sum of the three axes with the previous sum, so changes on
                // different axes in opposite directions cancel each other out.
                force = Math.abs(x + y + z - lastX - lastY - lastZ);
                // Example: a force of 15 over 120 ms gives 15 / 120 * 10000 = 1250, above
                // SHAKE_THRESHOLD; a force of 2 over 150 ms gives about 133 and is ignored.
                float speed = force / diffTime * 10000;

                if (speed > SHAKE_THRESHOLD && (System.currentTimeMillis() - mLastShake) > MIN_SHAKE_TIME) {
                    // Notify listeners
                    listener.onShake(force);
                    mLastShake = System.currentTimeMillis();
                }

                lastX = x;
                lastY = y;
                lastZ = z;
            }
        }
    };
}
