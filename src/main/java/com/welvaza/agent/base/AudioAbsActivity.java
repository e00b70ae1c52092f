/*
 * Adds an optional swipe-back gesture to BaseActivity. setSwipeBackEnable builds one gesture
 * detector, and dispatchTouchEvent passes each touch to it before normal dispatch. A qualifying
 * fling finishes the activity and consumes the event, so child views never see it.
 */
package com.welvaza.agent.base;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Base of the playback screen: a BaseActivity that, when swipe-back is enabled, finishes on a
 * rightward swipe starting at the left edge.
 */
public abstract class AudioAbsActivity extends BaseActivity {

    private boolean mSwipeBackEnable;
    private GestureDetector mGestureDetector;

    public void setSwipeBackEnable(boolean enable) {
        mSwipeBackEnable = enable;
        // The detector is built only on the first enable and kept after a disable, so the flag
        // alone switches the gesture off.
        if (enable && mGestureDetector == null) {
            mGestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                    // Example: on a screen 1080 pixels wide the edge is 108 px. A fling must start
                    // left of x=108, move more than 108 px to the right, and be faster
                    // horizontally than vertically.
                    float edge = getResources().getDisplayMetrics().widthPixels / 10f;
                    if (e1 != null && e1.getX() < edge && e2.getX() - e1.getX() > edge
                            && Math.abs(velocityX) > Math.abs(velocityY)) {
                        finish();
                        return true;
                    }
                    return false;
                }
            });
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (mSwipeBackEnable && mGestureDetector != null && mGestureDetector.onTouchEvent(ev)) {
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }
}
