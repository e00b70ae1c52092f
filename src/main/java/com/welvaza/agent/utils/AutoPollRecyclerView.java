/*
 * Scrolls the list by itself. start() queues mPoll, which moves the content STEP_PX in both
 * directions every DELAY_MS (about 67 px per second) and queues itself again while mRunning and
 * mCanRun are both true. A touch down stops the loop, and lifting or cancelling the touch restarts
 * it only if start() has been called once, since only start() sets mCanRun.
 */
package com.welvaza.agent.utils;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A RecyclerView that scrolls on by itself once started, pausing while touched.
 */
public class AutoPollRecyclerView extends RecyclerView {
    private static final long DELAY_MS = 30;
    private static final int STEP_PX = 2;
    private boolean mRunning;
    private boolean mCanRun;

    public AutoPollRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    private final Runnable mPoll = new Runnable() {
        @Override
        public void run() {
            if (mRunning && mCanRun) {
                scrollBy(STEP_PX, STEP_PX);
                postDelayed(this, DELAY_MS);
            }
        }
    };

    public void start() {
        // Clearing any queued mPoll first keeps repeated starts from running two loops at double
        // speed.
        stop();
        mRunning = true;
        mCanRun = true;
        postDelayed(mPoll, DELAY_MS);
    }

    public void stop() {
        mRunning = false;
        removeCallbacks(mPoll);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (mRunning) {
                    stop();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mCanRun) {
                    start();
                }
                break;
        }
        return super.onTouchEvent(e);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Drops the pending step so the loop halts off screen; mRunning is left as it was.
        removeCallbacks(mPoll);
    }
}
