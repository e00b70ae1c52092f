// Stand-in for AMapLocationListener (com.amap.api.location), written from the app's calls.
package com.amap.api.location;

/** Receives each location result, successful or not (see AMapLocation.getErrorCode). */
public interface AMapLocationListener {
    void onLocationChanged(AMapLocation location);
}
