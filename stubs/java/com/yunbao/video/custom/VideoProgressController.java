// Stand-in for the timeline controller of an unpublished video-editing helper module: maps time
// to the VideoProgressView's width, moves its cursor, reports seeks and hosts the range slider.
package com.yunbao.video.custom;

import android.view.ViewGroup;
import android.widget.FrameLayout;

public class VideoProgressController {
    private final long mDurationMs;
    private VideoProgressView mView;
    private VideoProgressSeekListener mSeekListener;
    private int mThumbnailCount = 10;
    private int mDisplayWidth;

    public interface VideoProgressSeekListener {
        void onVideoProgressSeek(long currentTimeMs);

        void onVideoProgressSeekFinish(long currentTimeMs);
    }

    public VideoProgressController(long durationMs) {
        mDurationMs = durationMs;
    }

    public void setVideoProgressView(VideoProgressView view) {
        mView = view;
        view.setController(this);
    }

    public void setThumbnailPicListDisplayWidth(int count) {
        mThumbnailCount = count;
    }

    int getThumbnailCount() {
        return mThumbnailCount;
    }

    public void setVideoProgressDisplayWidth(int width) {
        mDisplayWidth = width;
    }

    public void setVideoProgressSeekListener(VideoProgressSeekListener listener) {
        mSeekListener = listener;
    }

    public void addRangeSliderView(RangeSliderViewContainer slider) {
        if (slider.getParent() != null) {
            ((ViewGroup) slider.getParent()).removeView(slider);
        }
        mView.addView(slider, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    }

    public void setCurrentTimeMs(long timeMs) {
        if (mView != null) {
            mView.setCursorX(timeToX(timeMs));
        }
    }

    int width() {
        if (mDisplayWidth > 0) {
            return mDisplayWidth;
        }
        return mView != null ? mView.getViewWidth() : 0;
    }

    float timeToX(long timeMs) {
        return mDurationMs <= 0 ? 0 : (float) width() * timeMs / mDurationMs;
    }

    long xToTime(float x) {
        int w = width();
        if (w <= 0) {
            return 0;
        }
        return Math.max(0, Math.min(mDurationMs, (long) (x * mDurationMs / w)));
    }

    void seekTo(float x, boolean finished) {
        long time = xToTime(x);
        setCurrentTimeMs(time);
        if (mSeekListener != null) {
            if (finished) {
                mSeekListener.onVideoProgressSeekFinish(time);
            } else {
                mSeekListener.onVideoProgressSeek(time);
            }
        }
    }
}
