// Stand-in for GeocodeSearch (com.amap.api.services.geocoder), written from the app's calls:
// reverse geocoding over the stand-in's place list (PlaceData), answered later on the main thread
// with AMap's success code 1000.
package com.amap.api.services.geocoder;

import android.content.Context;

import com.amap.api.services.core.PlaceData;
import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class GeocodeSearch {

    /** A point farther than this from every listed place lies outside the cities the list covers. */
    private static final double CITY_REACH_METRES = 50000;

    public interface OnGeocodeSearchListener {
        void onRegeocodeSearched(RegeocodeResult result, int rCode);

        void onGeocodeSearched(GeocodeResult result, int rCode);
    }

    private OnGeocodeSearchListener mListener;

    public GeocodeSearch(Context context) {
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        mListener = listener;
    }

    /**
     * Lists the places of the query's kind within its radius of the point, nearest first; the
     * province, city and district are those of the nearest listed place.
     */
    public void getFromLocationAsyn(final RegeocodeQuery query) {
        PlaceData.answerLater(new Runnable() {
            @Override
            public void run() {
                if (mListener == null) {
                    return;
                }
                List<PoiItem> places = PlaceData.places();
                if (places == null) {
                    mListener.onRegeocodeSearched(null, PlaceData.CODE_ERROR_UNKNOWN);
                    return;
                }
                List<PoiItem> sorted = new ArrayList<>(places);
                Collections.sort(sorted, new Comparator<PoiItem>() {
                    @Override
                    public int compare(PoiItem a, PoiItem b) {
                        return Double.compare(query.mPoint.distanceTo(a.getLatLonPoint()),
                                query.mPoint.distanceTo(b.getLatLonPoint()));
                    }
                });
                List<PoiItem> pois = new ArrayList<>();
                for (PoiItem place : sorted) {
                    double distance = query.mPoint.distanceTo(place.getLatLonPoint());
                    if (distance <= query.mRadius * 1000
                            && (query.mPoiType == null || place.getTypeDes().contains(query.mPoiType))) {
                        pois.add(place);
                    }
                }
                RegeocodeAddress address;
                if (!sorted.isEmpty() && query.mPoint.distanceTo(sorted.get(0).getLatLonPoint()) <= CITY_REACH_METRES) {
                    PoiItem nearest = sorted.get(0);
                    address = new RegeocodeAddress(nearest.getProvinceName(), nearest.getCityName(), nearest.getAdName(), pois);
                } else {
                    address = new RegeocodeAddress("", "", "", pois);
                }
                mListener.onRegeocodeSearched(new RegeocodeResult(address), PlaceData.CODE_SUCCESS);
            }
        });
    }
}
