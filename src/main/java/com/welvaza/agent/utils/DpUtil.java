package com.welvaza.agent.utils;

import com.welvaza.agent.MyApplication;

/**
 * dp to px on this device's density.
 */
public class DpUtil {

    public static int dp2px(int dpVal) {
        float scale = MyApplication.sInstance.getResources().getDisplayMetrics().density;
        return (int) (scale * dpVal + 0.5f);
    }
}
