// Stand-in for LRecyclerViewAdapter (com.github.jdsjlzx), written from the app's calls: wraps an
// adapter, adds footer views and the LRecyclerView's refresh header / load-more footer, and reports
// item clicks.
package com.github.jdsjlzx.recyclerview;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.github.jdsjlzx.interfaces.OnItemClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Positions: [refresh header] [wrapped adapter's items] [footer views] [load-more footer]. The
 * header and the load-more footer are present once the adapter is set on an LRecyclerView.
 */
public class LRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_REFRESH_HEADER = Integer.MIN_VALUE;
    private static final int TYPE_LOAD_MORE_FOOTER = Integer.MIN_VALUE + 1;
    private static final int TYPE_FOOTER_BASE = Integer.MIN_VALUE + 2;

    private final RecyclerView.Adapter mInnerAdapter;
    private final List<View> mFooterViews = new ArrayList<>();
    private View mRefreshHeader;
    private View mLoadMoreFooter;
    private OnItemClickListener mOnItemClickListener;

    public LRecyclerViewAdapter(RecyclerView.Adapter innerAdapter) {
        mInnerAdapter = innerAdapter;
        // Changes the wrapped adapter announces are passed on at the wrapped positions.
        mInnerAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                notifyItemRangeChanged(positionStart + headerCount(), itemCount);
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
                notifyItemRangeChanged(positionStart + headerCount(), itemCount, payload);
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                notifyItemRangeInserted(positionStart + headerCount(), itemCount);
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                notifyItemRangeRemoved(positionStart + headerCount(), itemCount);
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                notifyItemMoved(fromPosition + headerCount(), toPosition + headerCount());
            }
        });
    }

    public void addFooterView(View view) {
        mFooterViews.add(view);
        notifyDataSetChanged();
    }

    /**
     * Takes taps only; the library's adapter also has setOnItemLongClickListener, which this stub
     * lacks.
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
        notifyDataSetChanged();
    }

    /** Called by LRecyclerView.setAdapter with its own header and footer. */
    void attach(View refreshHeader, View loadMoreFooter) {
        mRefreshHeader = refreshHeader;
        mLoadMoreFooter = loadMoreFooter;
    }

    /**
     * Counts only the refresh header, because this stub has no addHeaderView, unlike the library's
     * adapter, which also places added header views before the wrapped items.
     */
    int headerCount() {
        return mRefreshHeader != null ? 1 : 0;
    }

    @Override
    public int getItemCount() {
        return headerCount() + mInnerAdapter.getItemCount() + mFooterViews.size()
                + (mLoadMoreFooter != null ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        if (position < headerCount()) {
            return TYPE_REFRESH_HEADER;
        }
        int inner = position - headerCount();
        if (inner < mInnerAdapter.getItemCount()) {
            return mInnerAdapter.getItemViewType(inner);
        }
        int footer = inner - mInnerAdapter.getItemCount();
        if (footer < mFooterViews.size()) {
            return TYPE_FOOTER_BASE + footer;
        }
        return TYPE_LOAD_MORE_FOOTER;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View special = null;
        if (viewType == TYPE_REFRESH_HEADER) {
            special = mRefreshHeader;
        } else if (viewType == TYPE_LOAD_MORE_FOOTER) {
            special = mLoadMoreFooter;
        } else if (viewType >= TYPE_FOOTER_BASE && viewType < TYPE_FOOTER_BASE + mFooterViews.size()) {
            special = mFooterViews.get(viewType - TYPE_FOOTER_BASE);
        }
        if (special == null) {
            return mInnerAdapter.onCreateViewHolder(parent, viewType);
        }
        // A view sits in one list at a time: take it from the list that showed it before.
        if (special.getParent() instanceof ViewGroup) {
            ((ViewGroup) special.getParent()).removeView(special);
        }
        if (special.getLayoutParams() == null) {
            special.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        return new RecyclerView.ViewHolder(special) {
        };
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        int inner = position - headerCount();
        if (inner < 0 || inner >= mInnerAdapter.getItemCount()) {
            return;
        }
        mInnerAdapter.onBindViewHolder(holder, inner);
        if (mOnItemClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int clicked = holder.getAdapterPosition() - headerCount();
                    if (clicked >= 0 && clicked < mInnerAdapter.getItemCount()) {
                        mOnItemClickListener.onItemClick(v, clicked);
                    }
                }
            });
        }
    }
}
