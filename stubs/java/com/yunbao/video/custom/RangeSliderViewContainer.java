// Stand-in for the cut-range slider of an unpublished video-editing helper module: two handles
// over the timeline; dragging one reports the new range (in ms) when the finger lifts.
package com.yunbao.video.custom;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

public class RangeSliderViewContainer extends FrameLayout {
    private final View mLeft;
    private final View mRight;
    private final View mRange;
    private VideoProgressController mController;
    private OnDurationChangeListener mListener;
    private long mStartMs, mEndMs, mMaxDurationMs;
    private View mDragging;

    public interface OnDurationChangeListener {
        void onDurationChange(long leftTime, long rightTime);
    }

    public RangeSliderViewContainer(Context context) {
        super(context);
        int handle = (int) (16 * getResources().getDisplayMetrics().density);
        mRange = new View(context);
        mRange.setBackgroundColor(0x33FFD200);
        addView(mRange, new LayoutParams(0, LayoutParams.MATCH_PARENT));
        mLeft = new View(context);
        mLeft.setBackgroundColor(0xFFFFD200);
        addView(mLeft, new LayoutParams(handle, LayoutParams.MATCH_PARENT));
        mRight = new View(context);
        mRight.setBackgroundColor(0xFFFFD200);
        addView(mRight, new LayoutParams(handle, LayoutParams.MATCH_PARENT));
    }

    public void init(VideoProgressController controller, long startTimeMs, long durationMs, long maxDurationMs) {
        mController = controller;
        mStartMs = startTimeMs;
        mEndMs = startTimeMs + durationMs;
        mMaxDurationMs = maxDurationMs;
        layoutHandles();
    }

    public void setDurationChangeListener(OnDurationChangeListener listener) {
        mListener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        layoutHandles();
    }

    private void layoutHandles() {
        if (mController == null) {
            return;
        }
        float l = mController.timeToX(mStartMs);
        float r = mController.timeToX(mEndMs);
        mLeft.setTranslationX(l);
        mRight.setTranslationX(r - mRight.getLayoutParams().width);
        mRange.setTranslationX(l);
        mRange.getLayoutParams().width = (int) Math.max(0, r - l);
        mRange.requestLayout();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mController == null) {
            return false;
        }
        float x = event.getX();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                float l = mController.timeToX(mStartMs), r = mController.timeToX(mEndMs);
                int slop = mLeft.getLayoutParams().width * 2;
                mDragging = Math.abs(x - l) <= slop ? mLeft : Math.abs(x - r) <= slop ? mRight : null;
                return mDragging != null;
            case MotionEvent.ACTION_MOVE:
                move(x);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDragging != null) {
                    move(x);
                    mDragging = null;
                    if (mListener != null) {
                        mListener.onDurationChange(mStartMs, mEndMs);
                    }
                }
                return true;
            default:
                return true;
        }
    }

    private void move(float x) {
        long t = mController.xToTime(x);
        if (mDragging == mLeft) {
            mStartMs = Math.max(0, Math.min(t, mEndMs));
        } else if (mDragging == mRight) {
            mEndMs = Math.min(mMaxDurationMs, Math.max(t, mStartMs));
        }
        layoutHandles();
    }
}
