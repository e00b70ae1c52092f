/*
 * Shows short toasts from any thread by posting each one to a handler on the main looper, where
 * the toast is then built and shown.
 */
package com.tencent.qcloud.tim.uikit.utils;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.tencent.qcloud.tim.uikit.TUIKit;

public class ToastUtil {
    /**
     * One handler bound to the main looper, created once and shared by every call.
     */
    private static final Handler sHandler = new Handler(Looper.getMainLooper());

    /** Shows a short toast; callable from any thread. */
    public static void toastShortMessage(final String message) {
        sHandler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(TUIKit.getAppContext(), message, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
