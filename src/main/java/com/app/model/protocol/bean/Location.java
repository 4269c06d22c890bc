/*
 * Holds a position as longitude, latitude and a city name, built in one call or filled by the
 * setters.
 */
package com.app.model.protocol.bean;

/**
 * A position fix: longitude, latitude and city name.
 */
public class Location {
    private double longitude;
    private double latitude;
    private String city;

    public Location() {
    }

    /**
     * Longitude comes first, then latitude, the reverse of the common latitude-longitude order, so
     * callers must not swap them.
     */
    public Location(double longitude, double latitude, String city) {
        this.longitude = longitude;
        this.latitude = latitude;
        this.city = city;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }
}
