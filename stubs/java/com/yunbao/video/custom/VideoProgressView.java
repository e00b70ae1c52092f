// Stand-in for the video-timeline view of an unpublished video-editing helper module: a strip of
// thumbnails with a cursor for the current time; VideoProgressController drives it.
package com.yunbao.video.custom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class VideoProgressView extends FrameLayout {
    private final LinearLayout mStrip;
    private final View mCursor;
    private int mViewWidth;
    private VideoProgressController mController;

    public VideoProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mStrip = new LinearLayout(context);
        mStrip.setOrientation(LinearLayout.HORIZONTAL);
        addView(mStrip, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mCursor = new View(context);
        mCursor.setBackgroundColor(Color.WHITE);
        addView(mCursor, new LayoutParams((int) (3 * getResources().getDisplayMetrics().density), LayoutParams.MATCH_PARENT));
    }

    public void setViewWidth(int width) {
        mViewWidth = width;
    }

    int getViewWidth() {
        return mViewWidth > 0 ? mViewWidth : getWidth();
    }

    /** Clears the thumbnails before a new set arrives. */
    public void setThumbnailData() {
        mStrip.removeAllViews();
    }

    public void addThumbnail(Bitmap bitmap) {
        ImageView iv = new ImageView(getContext());
        iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
        iv.setImageBitmap(bitmap);
        int count = mController != null ? mController.getThumbnailCount() : 10;
        mStrip.addView(iv, new LinearLayout.LayoutParams(getViewWidth() / Math.max(1, count), LayoutParams.MATCH_PARENT));
    }

    void setController(VideoProgressController controller) {
        mController = controller;
    }

    void setCursorX(float x) {
        mCursor.setTranslationX(x);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mController == null) {
            return super.onTouchEvent(event);
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                mController.seekTo(event.getX(), false);
                return true;
            case MotionEvent.ACTION_UP:
                mController.seekTo(event.getX(), true);
                return true;
            default:
                return true;
        }
    }
}
