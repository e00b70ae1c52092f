package com.welvaza.agent.utils;

import android.os.SystemClock;

/**
 * Debounce for taps: isFastClick() is true when called again within MIN_INTERVAL of the last
 * accepted tap.
 */
public class FastClick {

    private static final long MIN_INTERVAL = 500;
    private static long sLastClickTime;

    public static boolean isFastClick() {
        long now = SystemClock.elapsedRealtime();
        if (now - sLastClickTime < MIN_INTERVAL) {
            return true;
        }
        sLastClickTime = now;
        return false;
    }
}
