/*
 * While the pickup detector reports pickedUp, holds a proximity screen-off wake lock, which lets
 * the system blank the screen when the proximity sensor is covered. A single instance is created
 * lazily by getInstance from the runtime context. startListening registers that instance with the
 * detector, and each pickup change acquires or releases the lock. stopListening unregisters the
 * instance and drops any held lock.
 */
package com.app.sensor;

import android.content.Context;
import android.os.PowerManager;

import com.app.model.RuntimeData;
import com.app.util.MLog;

/**
 * 用以检测电源相关的
 *
 */
@SuppressWarnings("deprecation")
public class AppPowerManager implements PickupDetector.PickupListener {

    private static AppPowerManager instance ;
    private Context context;
    private PowerManager powerManager;

    // proximity sensor detector
    private PickupDetector pickupDetector;
    //wake lock
    private PowerManager.WakeLock wakeLock ;


    private AppPowerManager() {
        context = RuntimeData.getInstance().getContext();
        powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        wakeLock = powerManager.newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, "TAG");
        pickupDetector = new PickupDetector(context);
    }

    /**
     * Synchronized so that two first calls at once still build only one instance; RuntimeData must
     * already hold a context when this runs.
     */
    public static synchronized AppPowerManager getInstance(){
        if (instance == null){
            instance = new AppPowerManager();
        }
        return instance;
    }

    public void startListening(){
        pickupDetector.registerListener(this);
    }

    public void stopListening(){
        pickupDetector.unregisterListener();
        releaseWakeLock();
    }

    @Override
    public void onPickupChanged(boolean pickedUp) {
        if (wakeLock == null){
            MLog.i("AppPowerManager " ," No PROXIMITY_SCREEN_OFF_WAKE_LOCK");
        }else if (pickedUp){
            acquireWakeLock();
        }else {
            releaseWakeLock();
        }
    }

    /**
     * 获取WakeLock以保持唤醒系统时界面息
     */
    private synchronized void acquireWakeLock() {
        // The isHeld check keeps repeated pickup events from stacking acquisitions on the lock.
        if(!wakeLock.isHeld()) {
            wakeLock.acquire();
        }
    }
    /**
     * 释放wakelock来唤醒系统时界面息
     */
    private synchronized void releaseWakeLock(){
        if (wakeLock.isHeld()) {
            try {
                wakeLock.setReferenceCounted(false);  //对未获取的wake lock，调用release()将会抛出一个runtime exception
                // With reference counting off, one release drops the lock however many times it
                // was acquired.
                wakeLock.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }



}
