/*
 * Cycles through resource ids with a self-reposting Runnable on a Handler. startAnim posts it
 * once, and each run shows the next frame and reposts itself after FRAME_MS. mRunning both ends
 * the chain and blocks a second start while one is running. stopAnim returns to the first frame,
 * while release only stops posting.
 */
package com.welvaza.agent.main.record.util;

import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import java.util.List;

/**
 * An ImageView that plays a list of frames in a loop while started; stopped, it shows the first.
 */
public class AnimImageView extends AppCompatImageView {
    private static final int FRAME_MS = 120;
    /**
     * Created on the thread that builds the view, so the frames change on that thread's looper.
     */
    private final Handler mHandler = new Handler();
    private List<Integer> mImgList;
    private int mIndex;
    private boolean mRunning;

    public AnimImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImgList(List<Integer> imgList) {
        mImgList = imgList;
        mIndex = 0;
        if (imgList != null && !imgList.isEmpty()) {
            setImageResource(imgList.get(0));
        }
    }

    public void startAnim() {
        if (mRunning || mImgList == null || mImgList.isEmpty()) {
            return;
        }
        mRunning = true;
        mHandler.post(mNextFrame);
    }

    public void stopAnim() {
        mRunning = false;
        mHandler.removeCallbacks(mNextFrame);
        mIndex = 0;
        if (mImgList != null && !mImgList.isEmpty()) {
            setImageResource(mImgList.get(0));
        }
    }

    public void release() {
        mRunning = false;
        mHandler.removeCallbacksAndMessages(null);
    }

    private final Runnable mNextFrame = new Runnable() {
        @Override
        public void run() {
            if (!mRunning) {
                return;
            }
            // The first run follows the frame set by setImgList, so it shows index 1; with four
            // frames one full loop takes 4 × 120 = 480 ms.
            mIndex = (mIndex + 1) % mImgList.size();
            setImageResource(mImgList.get(mIndex));
            mHandler.postDelayed(this, FRAME_MS);
        }
    };
}
