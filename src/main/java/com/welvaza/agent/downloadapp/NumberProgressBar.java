/*
 * Draws a progress bar in three parts along the view's vertical middle: a thick blue line for the
 * done part, the percentage text, then a thin grey line for the rest. setProgress clamps to 0..100
 * and redraws. onDraw keeps room for the text and a gap on each side of it, so all three parts fit
 * inside the padding.
 */
package com.welvaza.agent.downloadapp;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A horizontal progress bar (0..100) with the percentage written at the end of the filled part.
 */
public class NumberProgressBar extends View {

    private static final int MAX = 100;

    private final Paint mReachedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mUnreachedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mProgress;

    public NumberProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        mReachedPaint.setColor(0xFF1E88E5);
        mReachedPaint.setStrokeWidth(3 * density);
        mUnreachedPaint.setColor(0xFFCCCCCC);
        mUnreachedPaint.setStrokeWidth(2 * density);
        mTextPaint.setColor(0xFF1E88E5);
        // Uses scaledDensity, so the text follows the user's font size setting.
        mTextPaint.setTextSize(12 * context.getResources().getDisplayMetrics().scaledDensity);
    }

    public void setProgress(int progress) {
        mProgress = Math.max(0, Math.min(MAX, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        String text = mProgress + "%";
        float textWidth = mTextPaint.measureText(text);
        float gap = textWidth / 4;
        // Track length left after the text and two gaps. In a 400 px view without padding, "50%"
        // 40 px wide gives a 10 px gap, a 340 px track, blue to 170, text from 180 and grey from
        // 230 to 400.
        float width = getWidth() - getPaddingLeft() - getPaddingRight() - textWidth - 2 * gap;
        float y = getHeight() / 2f;
        float reachedEnd = getPaddingLeft() + width * mProgress / MAX;
        if (mProgress > 0) {
            canvas.drawLine(getPaddingLeft(), y, reachedEnd, y, mReachedPaint);
        }
        float textStart = reachedEnd + gap;
        // Moving the baseline by half of ascent plus descent centres the text vertically on y.
        canvas.drawText(text, textStart, y - (mTextPaint.descent() + mTextPaint.ascent()) / 2, mTextPaint);
        float unreachedStart = textStart + textWidth + gap;
        // At 100% the grey line would start exactly at the right edge, so none is drawn.
        if (unreachedStart < getWidth() - getPaddingRight()) {
            canvas.drawLine(unreachedStart, y, getWidth() - getPaddingRight(), y, mUnreachedPaint);
        }
    }
}
