// Stand-in for AMapLocationClient (com.amap.api.location): the device's position can't be had
// here, so it comes from a setting. Each startLocation() reports one result to the listener,
// later on the main thread: the position from the Java system properties "amap.lat", "amap.lng",
// with "amap.city" and "amap.citycode", read at that moment; without a valid amap.lat/amap.lng
// the result carries ERROR_CODE_FAILURE_LOCATION.
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AMapLocationClient {

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private AMapLocationClientOption mOption = new AMapLocationClientOption();
    private AMapLocationListener mListener;

    private final Runnable mLocate = new Runnable() {
        @Override
        public void run() {
            if (mListener != null) {
                mListener.onLocationChanged(locate());
            }
        }
    };

    public AMapLocationClient(Context context) {
    }

    public void setLocationOption(AMapLocationClientOption option) {
        mOption = option;
    }

    public void setLocationListener(AMapLocationListener listener) {
        mListener = listener;
    }

    public void startLocation() {
        mMainHandler.removeCallbacks(mLocate);
        mMainHandler.post(mLocate);
    }

    private AMapLocation locate() {
        AMapLocation location = new AMapLocation("lbs");
        try {
            location.setLatitude(Double.parseDouble(System.getProperty("amap.lat")));
            location.setLongitude(Double.parseDouble(System.getProperty("amap.lng")));
        } catch (NullPointerException | NumberFormatException e) {
            location.setError(AMapLocation.ERROR_CODE_FAILURE_LOCATION);
            return location;
        }
        if (mOption.isNeedAddress()) {
            location.setCity(System.getProperty("amap.city", ""), System.getProperty("amap.citycode", ""));
        }
        location.setTime(System.currentTimeMillis());
        return location;
    }
}
