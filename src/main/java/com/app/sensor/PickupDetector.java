/*
 * Turns proximity-sensor readings into a near/far state and tells one listener only when that
 * state changes. registerListener stores the listener and subscribes to the default proximity
 * sensor. unregisterListener unsubscribes, drops the listener and resets the state to far, so the
 * next registration reports the first near reading again.
 */
package com.app.sensor;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * 用距离传感器检测手机是否贴近耳朵（拿起接听）
 */
public class PickupDetector implements SensorEventListener {

    /**
     * 拿起/放下的回调
     */
    public interface PickupListener {
        void onPickupChanged(boolean pickedUp);
    }

    private SensorManager sensorManager;
    private Sensor proximitySensor;
    private PickupListener listener;
    private boolean pickedUp = false;

    public PickupDetector(Context context) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        if (sensorManager != null) {
            proximitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
        }
    }

    public void registerListener(PickupListener listener) {
        this.listener = listener;
        // On a device without a proximity sensor the listener is stored but never called.
        if (proximitySensor != null) {
            sensorManager.registerListener(this, proximitySensor, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    public void unregisterListener() {
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
        }
        listener = null;
        pickedUp = false;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // 距离小于传感器量程即视为贴近
        boolean near = event.values[0] < Math.min(event.sensor.getMaximumRange(), 5f);
        // The threshold is min(maximum range, 5): with range 8, a reading of 3 is near; with range
        // 1, a far reading of 1 is not below 1, so it is far. Repeated readings in the same state
        // report nothing.
        if (near != pickedUp) {
            pickedUp = near;
            if (listener != null) {
                listener.onPickupChanged(near);
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
