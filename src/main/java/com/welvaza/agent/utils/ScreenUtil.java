/*
 * Gives the display's height in pixels from the application's display metrics, through a lazily
 * created shared instance that keeps no state, so each call reflects the metrics at that moment.
 */
package com.welvaza.agent.utils;

import android.util.DisplayMetrics;

import com.welvaza.agent.MyApplication;

/**
 * The screen's height in px.
 */
public class ScreenUtil {

    private static ScreenUtil sInstance;

    public static ScreenUtil getInstance() {
        if (sInstance == null) {
            sInstance = new ScreenUtil();
        }
        return sInstance;
    }

    public int getHeight() {
        return metrics().heightPixels;
    }

    private DisplayMetrics metrics() {
        return MyApplication.sInstance.getResources().getDisplayMetrics();
    }
}
