// Stand-in for RegeocodeQuery (com.amap.api.services.geocoder), written from the app's calls: a
// reverse-geocode request for a point.
package com.amap.api.services.geocoder;

import com.amap.api.services.core.LatLonPoint;

public class RegeocodeQuery {

    final LatLonPoint mPoint;
    final float mRadius;
    final String mPoiType;

    /**
     * radius: how far round the point to list places, as the app gives it (3 for "nearby"), in
     * kilometres. poiType: the kind of place to list (the app gives "商务住宅"); "" lists all.
     */
    public RegeocodeQuery(LatLonPoint point, float radius, String poiType) {
        mPoint = point;
        mRadius = radius;
        mPoiType = poiType;
    }
}
