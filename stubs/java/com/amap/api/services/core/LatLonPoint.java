// Stand-in for LatLonPoint (com.amap.api.services.core), written from the app's calls.
package com.amap.api.services.core;

public class LatLonPoint {

    /**
     * Fixed at construction in this stub; AMap's LatLonPoint also offers setLatitude and
     * setLongitude.
     */
    private final double mLatitude;
    private final double mLongitude;

    public LatLonPoint(double latitude, double longitude) {
        mLatitude = latitude;
        mLongitude = longitude;
    }

    public double getLatitude() {
        return mLatitude;
    }

    public double getLongitude() {
        return mLongitude;
    }

    /** Great-circle distance to the other point, in metres. */
    public double distanceTo(LatLonPoint other) {
        double lat1 = Math.toRadians(mLatitude);
        double lat2 = Math.toRadians(other.mLatitude);
        double dLat = lat2 - lat1;
        double dLng = Math.toRadians(other.mLongitude - mLongitude);
        double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6378137.0 * Math.asin(Math.sqrt(h));
    }
}
