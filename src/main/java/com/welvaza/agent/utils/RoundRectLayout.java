/*
 * Clips the drawing of its children to a rounded rectangle the size of the layout. Any mode other
 * than MODE_NONE clips, and setRoundMode(MODE_NONE) draws the children unclipped.
 */
package com.welvaza.agent.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * A RelativeLayout that clips its children to rounded corners (round mode 1) or not (mode 0).
 */
public class RoundRectLayout extends RelativeLayout {

    public static final int MODE_NONE = 0;
    public static final int MODE_ALL = 1;

    private final Path mPath = new Path();
    /**
     * The radius is fixed at 6 dp in pixels, for example 18 px at density 3.
     */
    private final float mRadius;
    private int mRoundMode = MODE_ALL;

    public RoundRectLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mRadius = 6 * context.getResources().getDisplayMetrics().density;
        setWillNotDraw(false);
    }

    public void setRoundMode(int roundMode) {
        mRoundMode = roundMode;
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (mRoundMode == MODE_NONE) {
            super.dispatchDraw(canvas);
            return;
        }
        mPath.reset();
        mPath.addRoundRect(new RectF(0, 0, getWidth(), getHeight()), mRadius, mRadius, Path.Direction.CW);
        // Saving and then restoring to this count confines the clip to the children's drawing, so
        // whatever draws on this canvas afterwards is not cut.
        int save = canvas.save();
        canvas.clipPath(mPath);
        super.dispatchDraw(canvas);
        canvas.restoreToCount(save);
    }
}
