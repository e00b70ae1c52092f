/*
 * Registers a global-layout listener on an activity's decor view that measures the window's
 * visible frame height on each layout and compares it with the last recorded height. The first
 * layout only records the baseline. A change larger than 200 pixels counts as the keyboard opening
 * (the height shrank) or closing (the height grew) and becomes the new baseline. Smaller changes
 * leave the baseline untouched.
 */
package com.welvaza.agent.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Tells when the soft keyboard opens or closes on an activity, by watching its visible height.
 */
public class SoftKeyBoardListener {

    private View mRootView;
    private int mRootViewVisibleHeight;
    private OnSoftKeyBoardChangeListener mListener;

    private SoftKeyBoardListener(Activity activity) {
        mRootView = activity.getWindow().getDecorView();
        mRootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                mRootView.getWindowVisibleDisplayFrame(r);
                int visibleHeight = r.height();
                if (mRootViewVisibleHeight == 0) {
                    mRootViewVisibleHeight = visibleHeight;
                    return;
                }
                // A positive diff is a shrink: a baseline of 1800 and a visible height of 1000
                // give a diff of 800, reported as keyBoardShow(800); going from 1000 back to 1800
                // gives -800, reported as keyBoardHide(800).
                int diff = mRootViewVisibleHeight - visibleHeight;
                // Changes smaller than this are bars, not the keyboard
                if (Math.abs(diff) <= 200) {
                    return;
                }
                if (mListener != null) {
                    if (diff > 0) {
                        mListener.keyBoardShow(diff);
                    } else {
                        mListener.keyBoardHide(-diff);
                    }
                }
                mRootViewVisibleHeight = visibleHeight;
            }
        });
    }

    public static void setListener(Activity activity, OnSoftKeyBoardChangeListener listener) {
        new SoftKeyBoardListener(activity).mListener = listener;
    }

    public interface OnSoftKeyBoardChangeListener {
        void keyBoardShow(int height);

        void keyBoardHide(int height);
    }
}
