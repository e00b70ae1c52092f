package com.welvaza.agent.utils;

import com.welvaza.agent.MyApplication;

/**
 * Reads a string resource through the application context.
 */
public class WordUtil {

    public static String getString(int res) {
        return MyApplication.sInstance.getString(res);
    }
}
