// Stand-in for AMap's search SDK (com.amap.api:search), which asks AMap's servers (restsdk.amap.com)
// and so cannot be reached here. See PoiSearch.
package com.amap.api.services.core;

public class LatLonPoint {
    private double latitude;
    private double longitude;

    public LatLonPoint(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
