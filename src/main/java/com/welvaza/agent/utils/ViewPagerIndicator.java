/*
 * Lays the titles out as weighted TextViews in a horizontal row and draws an underline over them
 * in dispatchDraw. The line's position comes from mOffset, which the attached pager's scroll
 * callback sets to the page plus the scrolled fraction; selecting a page recolors the titles. Call
 * setVisibleChildCount before setTitles, because each title's weight is fixed when it is added,
 * while the line's tab width reads the count at every draw.
 */
package com.welvaza.agent.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Tab titles over a ViewPager: one title per page, the current one highlighted with a line
 * under it that follows the swipe; tapping a title shows its page.
 */
public class ViewPagerIndicator extends LinearLayout {

    private static final int COLOR_NORMAL = 0xFF999999;
    private static final int COLOR_SELECTED = Color.BLACK;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mVisibleChildCount = 2;
    private ViewPager mViewPager;
    private float mOffset;

    public ViewPagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setWillNotDraw(false);
        mPaint.setColor(COLOR_SELECTED);
        // The line is 2 dp thick, converted to pixels by the display density.
        mPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    public void setVisibleChildCount(int count) {
        mVisibleChildCount = count;
    }

    public void setTitles(String[] titles) {
        removeAllViews();
        for (int i = 0; i < titles.length; i++) {
            final int index = i;
            TextView tv = new TextView(getContext());
            tv.setText(titles[i]);
            tv.setGravity(Gravity.CENTER);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            tv.setTextColor(COLOR_NORMAL);
            tv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mViewPager != null) {
                        mViewPager.setCurrentItem(index);
                    }
                }
            });
            addView(tv, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f / mVisibleChildCount));
        }
        // Titles rebuilt after a pager is attached still highlight the pager's current page.
        highlight(mViewPager != null ? mViewPager.getCurrentItem() : 0);
    }

    public void setTitleText(int position, String title) {
        // Positions at or past the title count are ignored.
        if (position < getChildCount()) {
            ((TextView) getChildAt(position)).setText(title);
        }
    }

    public void setViewPager(ViewPager viewPager) {
        mViewPager = viewPager;
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Halfway from page 0 to page 1 gives 0 + 0.5 = 0.5, so the line slides between
                // the two tabs.
                mOffset = position + positionOffset;
                invalidate();
            }

            @Override
            public void onPageSelected(int position) {
                highlight(position);
            }
        });
        // Before any scroll, the line starts under the current page.
        mOffset = viewPager.getCurrentItem();
        highlight(viewPager.getCurrentItem());
    }

    private void highlight(int position) {
        for (int i = 0; i < getChildCount(); i++) {
            ((TextView) getChildAt(i)).setTextColor(i == position ? COLOR_SELECTED : COLOR_NORMAL);
        }
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (getChildCount() == 0) {
            return;
        }
        float tabWidth = getWidth() / (float) mVisibleChildCount;
        float lineWidth = tabWidth / 3;
        float left = mOffset * tabWidth + (tabWidth - lineWidth) / 2;
        // The line is raised by the stroke width so all of it stays inside the bottom edge.
        float y = getHeight() - mPaint.getStrokeWidth();
        canvas.drawLine(left, y, left + lineWidth, y, mPaint);
    }
}
