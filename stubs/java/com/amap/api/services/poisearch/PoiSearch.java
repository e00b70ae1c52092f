// Stand-in for PoiSearch (com.amap.api.services.poisearch), written from the app's calls: keyword
// search over the stand-in's place list (PlaceData), answered later on the main thread with AMap's
// success code 1000.
package com.amap.api.services.poisearch;

import android.content.Context;

import com.amap.api.services.core.PlaceData;
import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;
import java.util.List;

public class PoiSearch {

    public interface OnPoiSearchListener {
        void onPoiSearched(PoiResult result, int rCode);

        void onPoiItemSearched(PoiItem item, int rCode);
    }

    /**
     * A keyword search: places whose name, address, district or type contain the keyword, of the
     * given type ("" for any), in the given city (name with or without "市", or city code; "" for
     * the whole country), in pages of pageSize counted from 0.
     */
    public static class Query {
        private final String mKeyword;
        private final String mType;
        private final String mCity;
        private int mPageSize = 20;
        private int mPageNum = 0;

        public Query(String keyword, String type, String city) {
            mKeyword = keyword == null ? "" : keyword.trim().toLowerCase();
            mType = type == null ? "" : type;
            mCity = city == null ? "" : city.trim();
        }

        public void setPageSize(int pageSize) {
            mPageSize = pageSize;
        }

        public void setPageNum(int pageNum) {
            mPageNum = pageNum;
        }

        boolean matches(PoiItem place) {
            String text = (place.getTitle() + " " + place.getSnippet() + " " + place.getAdName() + " "
                    + place.getTypeDes()).toLowerCase();
            return text.contains(mKeyword)
                    && place.getTypeDes().contains(mType)
                    && (mCity.isEmpty() || mCity.equals(place.getCityCode())
                    || cityName(mCity).equals(cityName(place.getCityName())));
        }

        private static String cityName(String city) {
            return city.endsWith("市") ? city.substring(0, city.length() - 1) : city;
        }
    }

    private final Query mQuery;
    private OnPoiSearchListener mListener;

    public PoiSearch(Context context, Query query) {
        mQuery = query;
    }

    public void setOnPoiSearchListener(OnPoiSearchListener listener) {
        mListener = listener;
    }

    public void searchPOIAsyn() {
        final Query query = mQuery;
        PlaceData.answerLater(new Runnable() {
            @Override
            public void run() {
                if (mListener == null) {
                    return;
                }
                List<PoiItem> places = PlaceData.places();
                if (places == null) {
                    mListener.onPoiSearched(null, PlaceData.CODE_ERROR_UNKNOWN);
                    return;
                }
                List<PoiItem> found = new ArrayList<>();
                for (PoiItem place : places) {
                    if (query.matches(place)) {
                        found.add(place);
                    }
                }
                int from = Math.min(found.size(), Math.max(0, query.mPageNum) * query.mPageSize);
                int to = Math.min(found.size(), from + query.mPageSize);
                mListener.onPoiSearched(new PoiResult(query, new ArrayList<>(found.subList(from, to))),
                        PlaceData.CODE_SUCCESS);
            }
        });
    }
}
