package com.welvaza.agent.presenter;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

import com.welvaza.agent.inter.GlobalLayoutChangedListener;
import com.welvaza.agent.utils.ViewPagerSlide;

/**
 * Watches the layout of the video pager: while the soft keyboard covers part of the window the
 * pager can't be swiped, so typing doesn't flip to the next page; when it closes, the swipe comes
 * back. The host (listener) adds and removes this watch as its pages come and go.
 */
public class GlobalLayoutPresenter implements ViewTreeObserver.OnGlobalLayoutListener {
    private ViewPagerSlide mViewPager;
    private boolean mAdded;
    private boolean mLocked;

    public GlobalLayoutPresenter(GlobalLayoutChangedListener listener, ViewPagerSlide viewPager) {
        mViewPager = viewPager;
    }

    public void addLayoutListener() {
        if (!mAdded && mViewPager != null) {
            mViewPager.getViewTreeObserver().addOnGlobalLayoutListener(this);
            mAdded = true;
        }
    }

    public void removeLayoutListener() {
        if (mAdded && mViewPager != null) {
            mViewPager.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            mAdded = false;
        }
    }

    @Override
    public void onGlobalLayout() {
        View root = mViewPager.getRootView();
        Rect visible = new Rect();
        root.getWindowVisibleDisplayFrame(visible);
        boolean keyboardShown = root.getHeight() > 0 && root.getHeight() - visible.bottom > root.getHeight() / 4;
        if (keyboardShown && !mLocked) {
            mLocked = true;
            mViewPager.setCanScroll(false);
        } else if (!keyboardShown && mLocked) {
            mLocked = false;
            mViewPager.setCanScroll(true);
        }
    }

    public void release() {
        removeLayoutListener();
        mViewPager = null;
    }
}
