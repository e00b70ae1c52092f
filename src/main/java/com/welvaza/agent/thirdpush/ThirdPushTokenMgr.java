package com.welvaza.agent.thirdpush;

import com.welvaza.agent.im.util.DemoLog;

/**
 * Hands a vendor push token to the IM service for offline pushes.
 */
public class ThirdPushTokenMgr {
    private static final String TAG = "ThirdPushTokenMgr";
    private static final ThirdPushTokenMgr sInstance = new ThirdPushTokenMgr();

    public static ThirdPushTokenMgr getInstance() {
        return sInstance;
    }

    /** No vendor push service runs in this build, so there is no token to hand on; that is logged. */
    public void setPushTokenToTIM() {
        DemoLog.i(TAG, "setPushTokenToTIM: no vendor push token in this build");
    }
}
