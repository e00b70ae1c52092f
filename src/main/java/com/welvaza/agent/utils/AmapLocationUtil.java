package com.welvaza.agent.utils;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.welvaza.agent.MyApplication;
import com.welvaza.agent.inter.AmapCallBack;

/**
 * Locates the device through AMap. Each startLocationAmap() asks for one position; the result
 * arrives later on the main thread and goes to the AmapCallBack set at that time: ampCallBack with
 * the location, or ampError when AMap reports an error code.
 */
public class AmapLocationUtil {

    private static AmapLocationUtil sInstance;
    private AMapLocationClient mLocationClient;
    private AmapCallBack mAmapCallBack;

    private AmapLocationUtil() {
    }

    public static synchronized AmapLocationUtil getInstance() {
        if (sInstance == null) {
            sInstance = new AmapLocationUtil();
        }
        return sInstance;
    }

    public void setAmapCallBack(AmapCallBack amapCallBack) {
        mAmapCallBack = amapCallBack;
    }

    public void startLocationAmap() {
        if (mLocationClient == null) {
            mLocationClient = new AMapLocationClient(MyApplication.sInstance);
            AMapLocationClientOption option = new AMapLocationClientOption();
            // The city and its code are what the index loads by.
            option.setNeedAddress(true);
            mLocationClient.setLocationOption(option);
            mLocationClient.setLocationListener(new AMapLocationListener() {
                @Override
                public void onLocationChanged(AMapLocation aMapLocation) {
                    if (mAmapCallBack == null) {
                        return;
                    }
                    if (aMapLocation != null && aMapLocation.getErrorCode() == AMapLocation.LOCATION_SUCCESS) {
                        mAmapCallBack.ampCallBack(aMapLocation);
                    } else {
                        mAmapCallBack.ampError();
                    }
                }
            });
        }
        mLocationClient.startLocation();
    }
}
