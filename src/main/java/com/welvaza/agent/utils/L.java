package com.welvaza.agent.utils;

import android.util.Log;

/**
 * Short form of the error log.
 */
public class L {

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
