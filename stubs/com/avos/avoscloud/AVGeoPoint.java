/* Stand-in for the cloud SDK's AVGeoPoint: a latitude and longitude kept as a record's value. */
package com.avos.avoscloud;

public class AVGeoPoint {
    private final double latitude;
    private final double longitude;

    public AVGeoPoint(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
