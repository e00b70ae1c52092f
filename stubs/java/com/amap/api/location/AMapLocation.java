// Stand-in for AMapLocation (com.amap.api.location), written from the app's calls: a located
// position with its city, or an error code when locating failed.
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {

    public static final int LOCATION_SUCCESS = 0;
    /** No position could be had: the position setting (see AMapLocationClient) is missing. */
    public static final int ERROR_CODE_FAILURE_LOCATION = 6;

    private int mErrorCode = LOCATION_SUCCESS;
    private String mCity = "";
    private String mCityCode = "";

    public AMapLocation(String provider) {
        super(provider);
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    public String getCity() {
        return mCity;
    }

    public String getCityCode() {
        return mCityCode;
    }

    void setError(int code) {
        mErrorCode = code;
    }

    void setCity(String city, String cityCode) {
        mCity = city;
        mCityCode = cityCode;
    }
}
