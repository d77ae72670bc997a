/*
 * Infers portrait or landscape from accelerometer readings and reports flips to a single listener.
 * start and stop register and unregister the listener with the sensor service. portrait holds the
 * last inferred state, and canChange, when false, lets the next flip update the state silently
 * before it is re-armed.
 */
package com.tellevia.util;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

public class SensorControler implements SensorEventListener {
    private static SensorControler mInstance;

    public interface OrientationListener {
        void onChanged(boolean portrait);
    }

    private OrientationListener orientationListener;
    private SensorManager mSensorManager;
    private Sensor mSensor;

    private boolean portrait = true;
    /**
     * Package-visible flag; false means swallow one orientation callback.
     */
    boolean canChange = true;

    private SensorControler(Context context) {
        mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

    }

    public static SensorControler getInstance(Context context) {
        // Lazy and unsynchronized; it keeps the application context, so no Activity is held.
        if (mInstance == null) mInstance = new SensorControler(context.getApplicationContext());
        return mInstance ;
    }

    public void setOrientationListener(OrientationListener orientationListener) {
        this.orientationListener = orientationListener;
    }

    public void setCanChange(boolean canChange){
        this.canChange = canChange;
    }

    public void start() {
        mSensorManager.registerListener(this, mSensor, SensorManager.SENSOR_DELAY_NORMAL);
    }

    public void stop() {
        mSensorManager.unregisterListener(this, mSensor);
    }

    public boolean getPortrait() {
        return portrait;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor == null) {
            return;
        }
        if (event.sensor.getType() != Sensor.TYPE_ACCELEROMETER) {
            return;
        }

        // Readings are truncated to int, so the 7.5 thresholds act as 8 or more; for example, x =
        // 7.9 becomes 7 and does not switch.
        int x = (int) event.values[SensorManager.DATA_X];
        int y = (int) event.values[SensorManager.DATA_Y];
        // A sideways tilt in either direction switches to landscape, but only upright tilt
        // (positive y) switches back to portrait.
        if (portrait && Math.abs(x) > 7.5 ) {   //切换到横屏
            portrait = false;
            // While suppressed, the flip still updates portrait but only re-arms canChange instead
            // of calling the listener.
            if (!canChange) {
                canChange = true;
            } else if (orientationListener != null)
                orientationListener.onChanged(portrait);

        } else if (!portrait && y > 7.5) {  //切换到竖屏
            portrait = true;
            if (!canChange) {
                canChange = true;
            } else if (orientationListener != null)
                orientationListener.onChanged(portrait);
        }  else if (!canChange){ //手机姿态与当前方向一致时，恢复可切换

            // When the posture already matches the current state (for example, landscape with |x|
            // of 8), the suppression is lifted without a flip.
            if ((Math.abs(x) > 7 && !portrait) || (y > 7 && portrait)){
                canChange = true;
            }
        }
    }

}
