/*
 * Returns the display's current height in pixels, read from the application's resources on each
 * call; one shared instance is created on first request and holds no state of its own.
 */
package com.welvaza.agent.utils;

import android.content.res.Resources;

import com.welvaza.agent.MyApplication;

/**
 * Screen dimensions for layouts that size themselves on the screen.
 */
public class ScreenDimenUtil {

    private static ScreenDimenUtil sInstance;

    public static ScreenDimenUtil getInstance() {
        if (sInstance == null) {
            sInstance = new ScreenDimenUtil();
        }
        return sInstance;
    }

    public int getScreenHeight() {
        Resources res = MyApplication.sInstance.getResources();
        return res.getDisplayMetrics().heightPixels;
    }
}
