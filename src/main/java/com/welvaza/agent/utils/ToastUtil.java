/*
 * Displays a short Toasty message whose style is chosen by an integer type code, moving to the
 * main thread first when called from another thread. The class only holds static members.
 */
package com.welvaza.agent.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import es.dmoral.toasty.Toasty;

public class ToastUtil {

    public static final int ERROR_TOAST = 0;//带icon的错误toast
    public static final int SUCCESS_TOAST = 1;//带icon的正确toast
    public static final int INFO_TOAST = 2;//带icon的普通toast2
    public static final int WARDING_TOAST = 3;//带icon的警告toast
    public static final int NORMAL_TOAST_WITHOUTICON = 4;//不带icon的普通toast
    public static final int NORMAL_TOAST_WITHICON = 5;//带icon的普通toast

    private ToastUtil() {
    }
    /**
     * The switch maps codes 0 to 4 to Toasty styles, and any other value falls through and shows
     * nothing.
     */
    public static void show(Context context, int type, String message) {
        // Toasts need the main thread: a call from a worker thread (an HTTP reply) is posted there
        if (Looper.myLooper() != Looper.getMainLooper()) {
            // The posted lambda re-enters show on the main thread, where the check passes, so this
            // call returns before the toast appears.
            new Handler(Looper.getMainLooper()).post(() -> show(context, type, message));
            return;
        }
        try {
            switch (type) {
                case ERROR_TOAST:
                    // LENGTH_SHORT sets the short display time and the trailing true asks Toasty
                    // to draw the style's icon; for example, SUCCESS_TOAST with "Saved" shows a
                    // short success toast with its icon.
                    Toasty.error(context, message, Toast.LENGTH_SHORT, true).show();
                    break;
                case SUCCESS_TOAST:
                    Toasty.success(context, message, Toast.LENGTH_SHORT, true).show();
                    break;
                case INFO_TOAST:
                    Toasty.info(context, message, Toast.LENGTH_SHORT, true).show();
                    break;
                case WARDING_TOAST:
                    Toasty.warning(context, message, Toast.LENGTH_SHORT, true).show();
                    break;
                case NORMAL_TOAST_WITHOUTICON:
                    // Relies on Toasty's defaults for duration and icon instead of passing them as
                    // the other cases do.
                    Toasty.normal(context, message).show();
                    break;
            }
        } catch (Exception e) {
            // Showing failed (e.g. no Looper on this thread): set one up and retry
            Looper.prepare();
            switch (type) {
                case ERROR_TOAST:
                    Toasty.error(context, message, Toast.LENGTH_SHORT, true).show();
                    break;
                case SUCCESS_TOAST:
                    Toasty.success(context, message, Toast.LENGTH_SHORT, true).show();
                    break;
                case INFO_TOAST:
                    Toasty.info(context, message, Toast.LENGTH_SHORT, true).show();
                    break;
                case WARDING_TOAST:
                    Toasty.warning(context, message, Toast.LENGTH_SHORT, true).show();
                    break;
                case NORMAL_TOAST_WITHOUTICON:
                    Toasty.normal(context, message).show();
                    break;
            }
            // loop() runs this thread's message queue and does not return until the looper is
            // quit, so show blocks here.
            Looper.loop();
        }
    }
}
