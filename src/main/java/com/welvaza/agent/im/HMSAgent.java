package com.welvaza.agent.im;

import android.app.Activity;

import com.welvaza.agent.im.handler.ConnectHandler;
import com.welvaza.agent.im.push.handler.GetTokenHandler;

/**
 * Huawei push glue. Huawei Mobile Services are not part of this build, so each call reports
 * HMS_UNAVAILABLE through its handler.
 */
public class HMSAgent {
    /** Huawei Mobile Services are not available. */
    public static final int HMS_UNAVAILABLE = -1005;

    public static void connect(Activity activity, ConnectHandler handler) {
        handler.onConnect(HMS_UNAVAILABLE);
    }

    public static class Push {
        public static void getToken(GetTokenHandler handler) {
            handler.onResult(HMS_UNAVAILABLE);
        }
    }
}
