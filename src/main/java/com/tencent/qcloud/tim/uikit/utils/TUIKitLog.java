package com.tencent.qcloud.tim.uikit.utils;

import com.tencent.imsdk.log.QLog;

/**
 * The module's log, prefixing each tag with "TUIKit-".
 */
public class TUIKitLog {
    private static final String PRE = "TUIKit-";

    public static void i(String tag, String msg) {
        QLog.i(PRE + tag, msg);
    }

    public static void e(String tag, String msg) {
        QLog.e(PRE + tag, msg);
    }
}
