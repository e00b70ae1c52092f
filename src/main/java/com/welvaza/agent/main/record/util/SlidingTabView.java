/*
 * Horizontal strip of tabs that scrolls so the chosen tab sits in the middle of the view. A
 * TabAdapter supplies one view per position, and initTabs puts them in a single horizontal
 * LinearLayout. A tap or a layout change runs selectTab, which recolors every tab and
 * smooth-scrolls the chosen one to the center; taps also report the position to TabCallBack. An
 * optional OnHScrollListener gets onScroll for each scroll change and onStop once a 100 ms Timer
 * sees the scroll position settle. Both callbacks arrive through mHandler, on the thread that
 * built the view.
 */
package com.welvaza.agent.main.record.util;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvaza.agent.R;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * @类名: SlidingTabView
 * @功能描述: 横向滑动标签栏
 * @see android.widget.HorizontalScrollView
 */
public class SlidingTabView extends HorizontalScrollView {
    /**
     * Tab chosen by setViewPage; onLayout selects it again whenever this view's bounds change.
     */
    private int currentTab = 0;// 首次显示位置

    private TabAdapter mAdapter = null;// 字段设置器

    private final LinearLayout mContainer; // 标签容器
    private final ArrayList<View> mTabs = new ArrayList<View>();
    private int tabNum;// 标签数量
    private TabCallBack tabCallBack;// 回调接口

    private int mCurrentPosition;
    /**
     * Latest getScrollX reading, written by the tree-observer callback and compared by the timer
     * task on the Timer thread.
     */
    private int mScrollX;
    /**
     * Scroll position at the previous timer tick; a tick that finds it equal to mScrollX adds to
     * count.
     */
    private int mOldSrollX;
    public static final int HANDLER_STOP = 1;
    public static final int HANDLER_SCROLL = 2;
    private Timer mTimer;
    private Context context;
    // 横向滑动监听器
    private OnHScrollListener mListener;
    // 当前注册的滚动监听
    private ViewTreeObserver.OnScrollChangedListener mScrollChangedListener;

    /**
     * Runs on the looper of the thread that created the view, so STOP messages from the Timer
     * thread and the listener callbacks reach that thread. SCROLL restarts the settle timer before
     * reporting; STOP cancels it and reports the final position.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case HANDLER_STOP:
                    stopTimer();
                    if (mListener != null) {
                        mListener.onStop(mScrollX);
                    }
                    break;
                case HANDLER_SCROLL:
                    startTimer();
                    if (mListener != null) {
                        mListener.onScroll(mScrollX);
                    }
                    break;
                default:
                    break;
            }
        }

    };
    /**
     * Ticks that found the position unchanged; only stopTimer resets it, so a change between such
     * ticks does not clear it.
     */
    private int count = 0;

    // 每100毫秒检查一次滚动位置，连续3次未变化即视为滚动停止
    private void startTimer() {
        if (isTimer) {
            return;
        }
        isTimer = true;
        // stopTimer sets isTimer back to false and count to zero, so the guard above never holds
        // between calls. Each scroll message therefore replaces the running timer with a fresh
        // one, and onStop waits until scroll events cease.
        stopTimer();
        mTimer = new Timer();
        task = new TimerTask() {

            @Override
            public void run() {
                if (mOldSrollX == mScrollX) {
                    count++;
                    // Exactly 3, so STOP is sent once: a fling ending at 300 with mOldSrollX at
                    // 250 copies 300 on the first tick, the next three ticks match, and STOP goes
                    // out about 300 ms after the last restart.
                    if (count == 3) {
                        mHandler.sendEmptyMessage(HANDLER_STOP);
                    }
                } else {
                    mOldSrollX = mScrollX;
                }
            }
        };
        mTimer.schedule(task, 0, 100);
    }

    private TimerTask task = null;
    private volatile boolean isTimer = false;

    /**
     * Works with no timer running; it also clears count, so the next timer starts its tally at
     * zero.
     */
    private void stopTimer() {
        isTimer = false;
        count = 0;
        if (mTimer != null) {
            if (task != null)
                task.cancel();
            mTimer.cancel();
            mTimer = null;
            task = null;
        }
    }

    private void unlistenerScroll() {
        if (mScrollChangedListener != null) {
            getViewTreeObserver().removeOnScrollChangedListener(mScrollChangedListener);
            mScrollChangedListener = null;
        }
    }

    /**
     * A non-null listener replaces the old one and re-registers the tree-observer hook; null only
     * removes the hook.
     */
    public void setOnOnHScrollListener(OnHScrollListener l) {
        if (l != null) {
            mListener = l;
            listenerScroll();
        } else {
            unlistenerScroll();
        }
    }

    public SlidingTabView(Context context) {
        this(context, null);
    }

    public SlidingTabView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The scroll view's one child is mContainer; initTabs adds the tabs to it, never to this view
     * directly.
     */
    public SlidingTabView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs);
        this.context = context;
        this.setHorizontalScrollBarEnabled(false);
        this.setHorizontalFadingEdgeEnabled(false);
        mContainer = new LinearLayout(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        mContainer.setBackgroundColor(Color.TRANSPARENT);
        mContainer.setLayoutParams(params);
        mContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(mContainer);
    }

    /**
     * num sets how many positions initTabs asks the adapter for; with a null adapter the current
     * tabs stay as they are.
     */
    public void setAdapter(TabAdapter adapter, int num) {
        this.mAdapter = adapter;
        this.tabNum = num;
        if (mAdapter != null) {
            initTabs();
        }
    }

    /**
     * A negative index is stored without a rebuild; otherwise the tabs are rebuilt, and onLayout
     * applies the index when this view's bounds change.
     */
    public void setViewPage(int itemCurrent) {
        currentTab = itemCurrent;
        if (currentTab >= 0) {
            initTabs();
        }
    }

    /**
     * Each call rebuilds from scratch, dropping the old views and their click handlers, so calling
     * it twice gives no duplicates.
     */
    public void initTabs() {
        mContainer.removeAllViews();
        mTabs.clear();
        if (mAdapter == null) {
            return;
        }
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        // This is the screen width in pixels, not this view's width; half of it becomes the outer
        // margin.
        wm.getDefaultDisplay().getMetrics(outMetrics);
        int width = outMetrics.widthPixels;
        for (int i = 0; i < tabNum; i++) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
            final View view = mAdapter.getView(i);
            // 首尾标签留出半屏边距，使其可滚动到中间
            if (i == 0) {
                // A 1080 px screen gives 540 px before the first tab and after the last, so the
                // end tabs can reach the center; with a single tab only this left margin is set.
                params.setMargins(width / 2, 0, 0, 0);
            } else if (i == tabNum - 1) {
                // The last tab also gets a fixed 40 px gap on its left.
                params.setMargins(40, 0, width / 2, 0);
            } else {
                params.setMargins(0, 0, 0, 0);
            }
            mContainer.addView(view, params);
            view.setFocusable(true);
            mTabs.add(view);
            final int index = i;
            // Replaces any click listener the adapter put on the view. A tap selects and centers
            // the tab, then notifies TabCallBack.
            view.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    mCurrentPosition = index;
                    selectTab(index);
                    tabClick(index);
                }
            });
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // changed is true only when this view's own bounds change, as on the first layout, once
        // child positions are known for centering.
        if (changed) {
            mCurrentPosition = currentTab;
            selectTab(currentTab);
        }
    }

    /**
     * Every child needs a TextView with id tabs. A position with no tab (none built yet, or past
     * the last) selects none and scrolls nowhere.
     */
    public void selectTab(final int position) {
        // j always equals i, so the selected state and the text color use the same index.
        for (int i = 0, j = 0; i < mContainer.getChildCount(); i++, j++) {
            View child = mContainer.getChildAt(i);
            if (position == i) {
                ((TextView) child.findViewById(R.id.tabs)).setTextColor(context.getResources().getColor(R.color.white));
            } else {
                ((TextView) child.findViewById(R.id.tabs)).setTextColor(context.getResources().getColor(R.color.record_second_color));
            }
            child.setSelected(j == position);
        }
        // 将选中的标签滚动到中间
        View child = mContainer.getChildAt(position);
        if (child == null) {
            return;
        }
        int width = child.getMeasuredWidth();
        // Scrolls so the child's center meets this view's center: left 700, child width 200 and
        // view width 1080 give 700 - 540 + 100 = 260. smoothScrollTo keeps the value within the
        // scrollable range.
        smoothScrollTo(child.getLeft() - getWidth() / 2 + width / 2, getScrollY());

    }

    /**
     * @方法描述：@param tabCallBack 标签回调接口
     */
    public void setTabCallBack(TabCallBack tabCallBack) {
        this.tabCallBack = tabCallBack;
    }

    /**
     * Called after selectTab on a tap; with no callback set, a tap only changes the selection.
     */
    public void tabClick(int position) {
        if (tabCallBack != null) {
            tabCallBack.onPageSelected(position);
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
    }

    private void listenerScroll() {
        // Removing first keeps at most one registered observer hook per view.
        unlistenerScroll();
        mScrollChangedListener = new ViewTreeObserver.OnScrollChangedListener() {

            public void onScrollChanged() {
                // Read here on the UI thread; the timer task only compares this value.
                mScrollX = getScrollX();
                mHandler.sendEmptyMessage(HANDLER_SCROLL);
            }
        };
        getViewTreeObserver().addOnScrollChangedListener(mScrollChangedListener);
    }

    /**
     * @类名: TabCallBack
     * @功能描述: 标签回调接口
     */
    public interface TabCallBack {
        // 标签点击事件
        void onPageSelected(int itemCurrent);
    }

    /**
     * Both callbacks get the horizontal scroll offset in pixels; onStop follows a run of onScroll
     * calls once the position settles.
     */
    public interface OnHScrollListener {
        public void onStop(int scrollX);

        public void onScroll(int scrollX);
    }
}
