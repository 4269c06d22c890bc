/*
 * Fetches the device position through the Baidu LocationClient and hands it to the app. start
 * keeps the callback, builds the client once, configures it, registers this object as the listener
 * and starts it. The SDK then calls onReceiveLocation, which stops the client, stores the fix in
 * RuntimeData and passes it to the callback. stop uses the client that start builds, so start must
 * run first.
 */
package com.app.model;

import android.content.Context;

import com.app.controller.DataCallback;
import com.app.model.protocol.bean.Location;
import com.app.util.MLog;
import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

public class LocationManager extends BDAbstractLocationListener {
    /**
     * Equals 300000 ms; it is passed to the option at the end of start.
     */
    private static final int SCAN_TIME = 5 * 60 * 1000;    //直接设置为5min
    /**
     * Sentinel for a missing coordinate; it equals Double.MIN_VALUE, the same value that
     * onReceiveLocation also compares against directly.
     */
    private static final double GET_LOCATION_FAIL = Double.MIN_VALUE;
    public LocationClient mLocationClient = null;
    private Context context = null;
    private DataCallback<Location> dataCallback = null;

    public LocationManager(Context context) {
        this.context = context;
    }

    public void start(DataCallback<Location> dataCallback) {
        this.dataCallback = dataCallback;
        try {
            if (mLocationClient == null) {
                mLocationClient = new LocationClient(context);
            }

            if (mLocationClient.a()) {
                return;
            }
            LocationClientOption option = new LocationClientOption();
            option.a(LocationClientOption.LocationMode.Hight_Accuracy);
            option.a("bd09ll");
            option.a(3000);
            option.a(true);
            option.e(true);
            option.d(false);
            option.c(false);
            option.i(true);
            option.e(true);
            option.g(true);
            option.h(false);
            option.b(true);
            option.f(false);

            option.a(SCAN_TIME);//扫描间隔，单位毫秒
            mLocationClient.a(option);
            mLocationClient.a(this);//注册监听函数
            mLocationClient.b();
            MLog.i("kestrel", "start baidu location");
        } catch (Exception e) {
            // Any exception during setup is only printed, and the caller gets no error signal.
            e.printStackTrace();
        }
    }

    public void stop() {
        mLocationClient.c();//停止定位
        mLocationClient.b(this);
    }

    @Override
    public void onReceiveLocation(BDLocation location) {
        //Receive Location
        MLog.i("kestrel", "location:" + location);
        if (location == null) {
            return;
        }

        MLog.i("kestrel", "getLatitude:" + location.d());
        // A fix is accepted unless both coordinates equal the sentinel. The client is stopped
        // before the result is stored and delivered, which ends this location session.
        if (location.e() != Double.MIN_VALUE || location.d() != GET_LOCATION_FAIL) {
            //断开定位,获取不到新的定位点
            stop();
            Location mLocation = new Location(location.e(), location.d(), location.k());
            RuntimeData.getInstance().updateLocation(mLocation);
            if (dataCallback != null) {
                dataCallback.dataCallback(mLocation);
            }
        }
    }
}
