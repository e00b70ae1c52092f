/*
 * Static wrapper over QLog that puts one fixed prefix before every tag and then forwards the
 * message at the same level, so all of these log lines share a tag prefix.
 */
package com.welvaza.agent.im.util;

import com.tencent.imsdk.log.QLog;

public class DemoLog extends QLog {

    private static final String PRE = "TUIKitDemo-";

    /**
     * Example: tag "Login" becomes "TUIKitDemo-Login".
     */
    private static String mixTag(String tag) {
        return PRE + tag;
    }

    public static void v(String tag, String msg) {
        // The calls name QLog explicitly because an unqualified v(...) here would resolve to this
        // hiding method and recurse.
        QLog.v(mixTag(tag), msg);
    }

    public static void d(String tag, String msg) {
        QLog.d(mixTag(tag), msg);
    }

    public static void i(String tag, String msg) {
        QLog.i(mixTag(tag), msg);
    }

    public static void w(String tag, String msg) {
        QLog.w(mixTag(tag), msg);
    }

    public static void e(String tag, String msg) {
        QLog.e(mixTag(tag), msg);
    }
}
