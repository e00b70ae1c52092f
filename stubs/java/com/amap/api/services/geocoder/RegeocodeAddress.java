// Stand-in for RegeocodeAddress (com.amap.api.services.geocoder), written from the app's calls:
// the province, city and district of a point and the places round it.
package com.amap.api.services.geocoder;

import com.amap.api.services.core.PoiItem;

import java.util.List;

public class RegeocodeAddress {

    private final String mProvince;
    private final String mCity;
    private final String mDistrict;
    private final List<PoiItem> mPois;

    RegeocodeAddress(String province, String city, String district, List<PoiItem> pois) {
        mProvince = province;
        mCity = city;
        mDistrict = district;
        mPois = pois;
    }

    public String getProvince() {
        return mProvince;
    }

    public String getCity() {
        return mCity;
    }

    public String getDistrict() {
        return mDistrict;
    }

    /** The places round the point, nearest first. */
    public List<PoiItem> getPois() {
        return mPois;
    }
}
