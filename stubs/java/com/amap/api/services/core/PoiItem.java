// Stand-in for PoiItem (com.amap.api.services.core), written from the app's calls: one place of
// the stand-in's place list (PlaceData).
package com.amap.api.services.core;

public class PoiItem {

    private final String mPoiId;
    private final LatLonPoint mLatLonPoint;
    private final String mTitle;
    private final String mSnippet;
    private final String mProvinceName;
    private final String mCityName;
    private final String mCityCode;
    private final String mAdName;
    private final String mTypeDes;

    /**
     * AMap's public constructor takes only id, point, title and snippet, with the rest set
     * afterwards; this stub takes every field at once.
     */
    public PoiItem(String poiId, LatLonPoint latLonPoint, String title, String snippet, String provinceName,
                   String cityName, String cityCode, String adName, String typeDes) {
        mPoiId = poiId;
        mLatLonPoint = latLonPoint;
        mTitle = title;
        mSnippet = snippet;
        mProvinceName = provinceName;
        mCityName = cityName;
        mCityCode = cityCode;
        mAdName = adName;
        mTypeDes = typeDes;
    }

    public String getPoiId() {
        return mPoiId;
    }

    public LatLonPoint getLatLonPoint() {
        return mLatLonPoint;
    }

    public String getTitle() {
        return mTitle;
    }

    /** The street address. */
    public String getSnippet() {
        return mSnippet;
    }

    public String getProvinceName() {
        return mProvinceName;
    }

    public String getCityName() {
        return mCityName;
    }

    public String getCityCode() {
        return mCityCode;
    }

    /** The district. */
    public String getAdName() {
        return mAdName;
    }

    /** The place type, "category;subcategory;kind", e.g. "商务住宅;住宅区;住宅小区". */
    public String getTypeDes() {
        return mTypeDes;
    }
}
