// Part of the AMap search stand-in (com.amap.api.services), not an AMap class: AMap's search
// answers come from its servers, so the stand-in searches a small list of places shipped on the
// class path as amap/places.json, and answers on the main thread.
package com.amap.api.services.core;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PlaceData {

    /** AMap's result code for a successful search. */
    public static final int CODE_SUCCESS = 1000;
    /** The result code when the place list can't be read. */
    public static final int CODE_ERROR_UNKNOWN = 1900;

    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static List<PoiItem> sPlaces;

    private PlaceData() {
    }

    /** Runs the search later on the main thread, as AMap's asynchronous searches answer there. */
    public static void answerLater(Runnable search) {
        MAIN.post(search);
    }

    /** All places of the list, in its order; null when the list can't be read. */
    public static synchronized List<PoiItem> places() {
        if (sPlaces == null) {
            try (InputStream in = PlaceData.class.getClassLoader().getResourceAsStream("amap/places.json")) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    bytes.write(buffer, 0, n);
                }
                JSONArray array = new JSONArray(bytes.toString("UTF-8"));
                List<PoiItem> places = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    JSONObject p = array.getJSONObject(i);
                    places.add(new PoiItem(p.getString("poiId"),
                            new LatLonPoint(p.getDouble("lat"), p.getDouble("lng")),
                            p.getString("title"), p.getString("snippet"), p.getString("province"),
                            p.getString("city"), p.getString("cityCode"), p.getString("adName"),
                            p.getString("type")));
                }
                sPlaces = Collections.unmodifiableList(places);
            } catch (Exception e) {
                return null;
            }
        }
        return sPlaces;
    }
}
