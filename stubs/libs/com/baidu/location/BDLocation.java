// Stand-in for the Baidu location SDK's BDLocation: one fix (latitude, longitude, city); Double.MIN_VALUE marks "no fix".
package com.baidu.location;

/**
 * Member names are those the app calls: d() latitude, e() longitude, k() city.
 */
public class BDLocation {
    private double latitude = Double.MIN_VALUE;
    private double longitude = Double.MIN_VALUE;
    private String city;

    public BDLocation() {
    }

    public BDLocation(double latitude, double longitude, String city) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.city = city;
    }

    /** Latitude. */
    public double d() {
        return latitude;
    }

    /** Longitude. */
    public double e() {
        return longitude;
    }

    /** City name, or null when it is not known. */
    public String k() {
        return city;
    }

    @Override
    public String toString() {
        return "BDLocation{latitude=" + latitude + ", longitude=" + longitude + ", city=" + city + "}";
    }
}
