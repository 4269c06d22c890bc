// Stand-in for the Baidu location SDK's LocationClientOption: the request settings; only the scan interval changes what LocationClient does.
package com.baidu.location;

/**
 * Member names are those the app calls: a(LocationMode) location mode, a(String) coordinate type,
 * a(int) scan interval in ms, and the on/off switches a(boolean) … i(boolean), which are kept
 * but do not change the fixes (they come from Android's last known location).
 */
public class LocationClientOption {

    public enum LocationMode {
        Hight_Accuracy, Battery_Saving, Device_Sensors
    }

    LocationMode locationMode = LocationMode.Hight_Accuracy;
    String coorType = "gcj02";
    int scanSpan = 0;
    final boolean[] switches = new boolean[9];

    public void a(LocationMode mode) {
        locationMode = mode;
    }

    public void a(String coorType) {
        this.coorType = coorType;
    }

    /** Interval between fixes in ms; below 1000 only one fix is made per start. */
    public void a(int scanSpan) {
        this.scanSpan = scanSpan;
    }

    public void a(boolean on) {
        switches[0] = on;
    }

    public void b(boolean on) {
        switches[1] = on;
    }

    public void c(boolean on) {
        switches[2] = on;
    }

    public void d(boolean on) {
        switches[3] = on;
    }

    public void e(boolean on) {
        switches[4] = on;
    }

    public void f(boolean on) {
        switches[5] = on;
    }

    public void g(boolean on) {
        switches[6] = on;
    }

    public void h(boolean on) {
        switches[7] = on;
    }

    public void i(boolean on) {
        switches[8] = on;
    }
}
