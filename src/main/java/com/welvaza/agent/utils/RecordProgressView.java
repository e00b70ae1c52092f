package com.welvaza.agent.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 录制进度条: the recorded time as a bar over the maximum, with a mark at each end of a part.
 */
public class RecordProgressView extends View {
    private final Paint mBgPaint = new Paint();
    private final Paint mProgressPaint = new Paint();
    private final Paint mSplitPaint = new Paint();
    private final List<Integer> mSplits = new ArrayList<>();
    private int mMaxDuration = 1;
    private int mProgress;

    public RecordProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mBgPaint.setColor(0x66000000);
        mProgressPaint.setColor(0xFFFFD200);
        mSplitPaint.setColor(0xFFFFFFFF);
    }

    public void setMaxDuration(int maxDuration) {
        mMaxDuration = Math.max(1, maxDuration);
        invalidate();
    }

    public void setProgress(int progress) {
        mProgress = progress;
        invalidate();
    }

    /** Marks the end of a part at the current progress. */
    public void clipComplete() {
        if (mSplits.isEmpty() || mSplits.get(mSplits.size() - 1) != mProgress) {
            mSplits.add(mProgress);
        }
        invalidate();
    }

    /** Takes the last part off: the bar goes back to the end of the part before. */
    public void deleteLast() {
        if (!mSplits.isEmpty()) {
            mSplits.remove(mSplits.size() - 1);
        }
        mProgress = mSplits.isEmpty() ? 0 : mSplits.get(mSplits.size() - 1);
        invalidate();
    }

    public void release() {
        mSplits.clear();
        mProgress = 0;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth(), h = getHeight();
        canvas.drawRect(0, 0, w, h, mBgPaint);
        canvas.drawRect(0, 0, (float) w * Math.min(mProgress, mMaxDuration) / mMaxDuration, h, mProgressPaint);
        float splitWidth = 2 * getResources().getDisplayMetrics().density;
        for (int split : mSplits) {
            float x = (float) w * Math.min(split, mMaxDuration) / mMaxDuration;
            canvas.drawRect(x - splitWidth, 0, x, h, mSplitPaint);
        }
    }
}
