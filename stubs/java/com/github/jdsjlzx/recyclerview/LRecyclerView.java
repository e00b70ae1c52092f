// Stand-in for LRecyclerView (com.github.jdsjlzx), written from the app's calls: a RecyclerView
// that refreshes when pulled down at its top and asks for more when scrolled to its end.
package com.github.jdsjlzx.recyclerview;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.interfaces.OnRefreshListener;

/**
 * With an LRecyclerViewAdapter set, the list carries a refresh header (grown by pulling down at
 * the top; released past its full height it calls OnRefreshListener) and a load-more footer
 * (shown while OnLoadMoreListener's page is loading). refreshComplete ends either; setNoMore(true)
 * stops further load-more calls until setNoMore(false).
 */
public class LRecyclerView extends RecyclerView {

    /**
     * Height of the header and footer while hidden: one blank pixel, so that the layout manager
     * counts them as shown and the list's top and end are told right.
     */
    private static final int COLLAPSED = 1;

    private final TextView mRefreshHeader;
    private final TextView mLoadMoreFooter;
    private final int mRefreshHeight;
    private OnRefreshListener mOnRefreshListener;
    private OnLoadMoreListener mOnLoadMoreListener;
    private boolean mPullRefreshEnabled = true;
    private boolean mLoadMoreEnabled = true;
    private boolean mRefreshing;
    private boolean mLoadingMore;
    private boolean mNoMore;
    private float mLastY = -1;

    public LRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mRefreshHeight = (int) (56 * getResources().getDisplayMetrics().density);
        mRefreshHeader = stateView(context);
        mLoadMoreFooter = stateView(context);
    }

    private static TextView stateView(Context context) {
        TextView view = new TextView(context);
        view.setGravity(Gravity.CENTER);
        view.setTextColor(Color.GRAY);
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, COLLAPSED));
        return view;
    }

    /** Sets the view's text and height; null text at COLLAPSED hides it. */
    private static void show(TextView view, String text, int height) {
        view.setText(text);
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params.height != height) {
            params.height = height;
            view.setLayoutParams(params);
        }
    }

    @Override
    public void setAdapter(Adapter adapter) {
        if (adapter instanceof LRecyclerViewAdapter) {
            ((LRecyclerViewAdapter) adapter).attach(mRefreshHeader, mLoadMoreFooter);
        }
        super.setAdapter(adapter);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mOnRefreshListener = listener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        mOnLoadMoreListener = listener;
    }

    public void setPullRefreshEnabled(boolean enabled) {
        mPullRefreshEnabled = enabled;
    }

    public void setLoadMoreEnabled(boolean enabled) {
        mLoadMoreEnabled = enabled;
    }

    /**
     * Ends a running refresh or page load. pageSize is the number of items the caller loads per
     * page; the end of the data is told through setNoMore.
     */
    public void refreshComplete(int pageSize) {
        mRefreshing = false;
        mLoadingMore = false;
        show(mRefreshHeader, null, COLLAPSED);
        show(mLoadMoreFooter, null, COLLAPSED);
    }

    public void setNoMore(boolean noMore) {
        mNoMore = noMore;
        mLoadingMore = false;
        show(mLoadMoreFooter, null, COLLAPSED);
    }

    private boolean canPull() {
        return mPullRefreshEnabled && mOnRefreshListener != null && !mRefreshing
                && getAdapter() instanceof LRecyclerViewAdapter && !canScrollVertically(-1);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (mLastY == -1) {
            mLastY = e.getRawY();
        }
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = e.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = e.getRawY() - mLastY;
                mLastY = e.getRawY();
                int height = mRefreshHeader.getLayoutParams().height;
                if (canPull() && (dy > 0 || height > COLLAPSED)) {
                    height = Math.max(COLLAPSED, height + (int) (dy / 2));
                    show(mRefreshHeader, height >= mRefreshHeight ? "释放立即刷新" : "下拉刷新", height);
                    if (height > COLLAPSED) {
                        return true;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mLastY = -1;
                if (canPull() && mRefreshHeader.getLayoutParams().height > COLLAPSED) {
                    if (mRefreshHeader.getLayoutParams().height >= mRefreshHeight) {
                        startRefresh();
                    } else {
                        show(mRefreshHeader, null, COLLAPSED);
                    }
                }
                break;
        }
        return super.onTouchEvent(e);
    }

    private void startRefresh() {
        mRefreshing = true;
        show(mRefreshHeader, "正在刷新...", mRefreshHeight);
        mOnRefreshListener.onRefresh();
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        // A scroll that comes to rest at the end of the list asks for the next page.
        if (state == SCROLL_STATE_IDLE && mOnLoadMoreListener != null && mLoadMoreEnabled
                && !mLoadingMore && !mRefreshing && !mNoMore
                && getAdapter() instanceof LRecyclerViewAdapter && !canScrollVertically(1)) {
            mLoadingMore = true;
            show(mLoadMoreFooter, "正在加载...", ViewGroup.LayoutParams.WRAP_CONTENT);
            scrollToPosition(getAdapter().getItemCount() - 1);
            mOnLoadMoreListener.onLoadMore();
        }
    }
}
