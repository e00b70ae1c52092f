/*
 * 视频播放页 shows videos in a vertical RecyclerView whose PagerSnapHelper pages one at a time, and
 * moves the single VideoPlayView into the page settled on. The list, page number and start
 * position come from the DataHelper when the view is created. Reaching the last video asks the
 * helper for the next page, which the host adds through the adapter's insertList. select runs on a
 * settled scroll or when the first page attaches, and tells a VideoChangeListener host the current
 * video. Playback pauses while the fragment isn't resumed or the outer pager shows another page.
 */
package com.welvaza.agent.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welvaza.agent.R;
import com.welvaza.agent.bean.VideoBean;
import com.welvaza.agent.inter.GlobalLayoutChangedListener;
import com.welvaza.agent.inter.VideoChangeListener;
import com.welvaza.agent.utils.VideoPlayView;
import com.welvaza.agent.utils.VideoPlayWrap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 视频播放页: the videos as full-screen pages swiped up and down; the one player moves to the
 * page in view, and the host is told which video that is.
 */
public class VideoPlayFragment extends Fragment {
    /**
     * The one player all pages share; a page only hosts it while it is current.
     */
    public VideoPlayView mPlayView;
    public VideoPlayAdapter mAdapter;
    private RecyclerView mRecyclerView;
    private LinearLayoutManager mLayoutManager;
    private final PagerSnapHelper mSnapHelper = new PagerSnapHelper();
    private final List<VideoBean.DataBean.ListBean> mList = new ArrayList<>();
    private DataHelper mDataHelper;
    private VideoPlayWrap.ActionListener mActionListener;
    private VideoPlayWrap mCurWrap;
    /**
     * -1 while no page holds the player; onViewAttachedToWindow selects the first page only in
     * that state.
     */
    private int mCurPosition = -1;
    private int mFirstPosition;
    /**
     * Last page number loaded; loadMoreData gets mPage + 1, and insertList raises mPage.
     */
    private int mPage;
    /**
     * False while the host's outer pager shows a page other than the player.
     */
    private boolean mOuterSelected = true;
    /**
     * Latest follow state per author id; a later call for the same id overwrites the earlier
     * value.
     */
    private final Map<String, Integer> mAttention = new HashMap<>();

    public interface DataHelper {
        int getInitPosition();

        List<VideoBean.DataBean.ListBean> getInitVideoList();

        void loadMoreData(int nextPage);

        int getInitPage();

        void initData();
    }

    public void setDataHelper(DataHelper dataHelper) {
        mDataHelper = dataHelper;
    }

    public void setActionListener(VideoPlayWrap.ActionListener actionListener) {
        mActionListener = actionListener;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_video_play, container, false);
        mPlayView = new VideoPlayView(getContext());
        mRecyclerView = root.findViewById(R.id.recyclerView);
        mLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mSnapHelper.attachToRecyclerView(mRecyclerView);
        mAdapter = new VideoPlayAdapter();
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                // Acts only once a fling settles; the snapped view is the page now in view.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    View page = mSnapHelper.findSnapView(mLayoutManager);
                    if (page != null) {
                        onPageSelected(mLayoutManager.getPosition(page));
                    }
                }
            }
        });
        int position = 0;
        if (mDataHelper != null) {
            List<VideoBean.DataBean.ListBean> list = mDataHelper.getInitVideoList();
            if (list != null) {
                mList.addAll(list);
            }
            mPage = mDataHelper.getInitPage();
            // Clamps into the list: a start position of 7 with 5 videos gives 4, and an empty list
            // gives max(0, -1) = 0.
            position = Math.max(0, Math.min(mDataHelper.getInitPosition(), mList.size() - 1));
            mDataHelper.initData();
        }
        mFirstPosition = position;
        mAdapter.notifyDataSetChanged();
        mRecyclerView.scrollToPosition(position);
        if (getActivity() instanceof GlobalLayoutChangedListener) {
            ((GlobalLayoutChangedListener) getActivity()).addLayoutListener();
        }
        return root;
    }

    /**
     * Moves the player to the page at position and tells the host; at the last page the next
     * page of videos is asked for.
     */
    private void onPageSelected(int position) {
        // Ignoring the current position means settling again on the same page doesn't restart its
        // playback.
        if (position == mCurPosition || position < 0 || position >= mList.size() || mRecyclerView == null) {
            return;
        }
        RecyclerView.ViewHolder holder = mRecyclerView.findViewHolderForAdapterPosition(position);
        // A page not laid out has no holder, and then nothing is selected.
        if (holder != null) {
            select(position, (VideoPlayWrap) holder.itemView);
        }
    }

    private void select(int position, VideoPlayWrap wrap) {
        // A view can have only one parent, so the player leaves the old page before it joins the
        // new one.
        if (mCurWrap != null) {
            mCurWrap.removePlayView();
        }
        mCurPosition = position;
        mCurWrap = wrap;
        mCurWrap.addPlayView(mPlayView);
        mCurWrap.play();
        // The video starts and is paused at once when the outer pager covers it or the fragment
        // isn't resumed; onResume starts it again.
        if (!mOuterSelected || !isResumed()) {
            mPlayView.clickPausePlay();
        }
        if (getActivity() instanceof VideoChangeListener) {
            ((VideoChangeListener) getActivity()).changeVideo(mList.get(position));
        }
        // With 10 videos, landing on index 9 asks for page mPage + 1.
        if (position == mList.size() - 1 && mDataHelper != null) {
            mDataHelper.loadMoreData(mPage + 1);
        }
    }

    public VideoBean.DataBean.ListBean getCurListBean() {
        if (mList.isEmpty()) {
            return null;
        }
        if (mCurPosition >= 0 && mCurPosition < mList.size()) {
            return mList.get(mCurPosition);
        }
        // Before any selection, falls back to the start position clamped into the list.
        int position = mDataHelper != null ? mDataHelper.getInitPosition() : 0;
        return mList.get(Math.max(0, Math.min(position, mList.size() - 1)));
    }

    /**
     * The host's outer pager: page 0 is this player, other pages cover it.
     */
    public void onOuterPageSelected(int position) {
        // Only records the flag; playback changes at the next select or onResume.
        mOuterSelected = position == 0;
    }

    /**
     * Keeps the followed state of each video author after a follow or unfollow elsewhere.
     */
    public void refreshVideoAttention(String touid, int isAttention) {
        mAttention.put(touid, isAttention);
    }

    /**
     * Takes the player off its page and stops it, before the host closes.
     */
    public void backDestroyPlayView() {
        if (mCurWrap != null) {
            mCurWrap.removePlayView();
            mCurWrap = null;
        }
        // Back to -1, so a later attach of the first page may select it again.
        mCurPosition = -1;
        if (mPlayView != null) {
            mPlayView.destroy();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resumes only while the outer pager shows the player page.
        if (mPlayView != null && mOuterSelected) {
            mPlayView.clickResumePlay();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mPlayView != null) {
            mPlayView.clickPausePlay();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mCurWrap != null) {
            // Runs before backDestroyPlayView, which sets mCurWrap to null.
            mCurWrap.release();
        }
        backDestroyPlayView();
        // Nulled so that a late onPageSelected call returns early once the view is gone.
        mRecyclerView = null;
    }

    public class VideoPlayAdapter extends RecyclerView.Adapter<VideoPlayAdapter.Holder> {

        /** Adds the next page of videos after the ones shown. */
        public void insertList(List<VideoBean.DataBean.ListBean> list) {
            // An empty page leaves mPage as it is, so the next request asks for the same page
            // again.
            if (list == null || list.isEmpty()) {
                return;
            }
            int start = mList.size();
            mList.addAll(list);
            mPage++;
            // A range insert keeps the current page and its player in place: 10 videos plus 10 new
            // ones adds items 10 to 19.
            notifyItemRangeInserted(start, list.size());
        }

        @NonNull
        @Override
        public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_video_play, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull Holder holder, int position) {
            VideoPlayWrap wrap = (VideoPlayWrap) holder.itemView;
            if (wrap == mCurWrap && position != mCurPosition) {
                // The page holding the player is reused for another video: take the player off.
                wrap.removePlayView();
                mCurWrap = null;
                mCurPosition = -1;
            }
            // Pages are recycled, so the old video's data is cleared before the new one loads.
            wrap.clearData();
            wrap.setActionListener(mActionListener);
            wrap.loadData(mList.get(position));
            wrap.loadBg(mList.get(position));
        }

        @Override
        public void onViewAttachedToWindow(@NonNull Holder holder) {
            // The first page shows without a scroll: the player goes to it once it is on screen.
            if (mCurPosition < 0 && holder.getAdapterPosition() == mFirstPosition) {
                select(mFirstPosition, (VideoPlayWrap) holder.itemView);
            }
        }

        @Override
        public int getItemCount() {
            return mList.size();
        }

        class Holder extends RecyclerView.ViewHolder {
            Holder(View itemView) {
                super(itemView);
            }
        }
    }
}
