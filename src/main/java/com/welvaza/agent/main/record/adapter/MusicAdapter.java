/*
 * Lists music entries in a RecyclerView and tracks a single chosen, playing row. mCurentPosition
 * holds that row's index or -1. Each DataBean's check flag decides whether its row shows the
 * expanded panel with a pause icon or only a play icon. chooseItem toggles the selection and
 * drives the VideoMusicActionListener: it stops the previous track, marks the new item and asks
 * the listener to play it. expand and collapse only change flags and redraw. Tapping a row's
 * expanded panel stops playback and hands that item to onUseClick.
 */
package com.welvaza.agent.main.record.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvaza.agent.R;
import com.welvaza.agent.inter.VideoMusicActionListener;
import com.welvaza.agent.main.record.bean.MusicBean;

import java.util.List;

public class MusicAdapter extends RecyclerView.Adapter<MusicAdapter.ViewHodler> {
    private List<MusicBean.DataBean> mList;
    private Context context;
    private LayoutInflater inflater;
    /**
     * Index of the row chosen through chooseItem, or -1 when none is chosen. The field is public,
     * so callers can read it directly.
     */
    public int mCurentPosition = -1; // 当前展开的

    public VideoMusicActionListener getmActionListener() {
        return mActionListener;
    }

    public void setmActionListener(VideoMusicActionListener mActionListener) {
        this.mActionListener = mActionListener;
    }

    private VideoMusicActionListener mActionListener;

    public MusicAdapter(Context context, List<MusicBean.DataBean> mList) {
        this.context = context;
        this.mList = mList;
        this.inflater = LayoutInflater.from(context);
        notifyDataSetChanged();

    }

    @NonNull
    @Override
    public ViewHodler onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHodler(inflater.inflate(R.layout.adapter_music_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHodler hodler, final int position) {


        // Rows are numbered from 1, so position 0 shows "1". The addition happens before the
        // string concatenation.
        hodler.mNum.setText(position + 1 + "");
        hodler.mName.setText(mList.get(position).getName());
        hodler.mAuthor.setText(mList.get(position).getAuthor());
        hodler.mTime.setText(mList.get(position).getDuration());

        // The check flag alone picks the layout, so any flag change followed by notifyItemChanged
        // shows the new state on the next bind.
        if (mList.get(position).isCheck()) {
            hodler.mLlKp.setVisibility(View.VISIBLE);
            hodler.mPlayStatus.setBackground(context.getResources().getDrawable(R.mipmap.pauce));
        } else {
            hodler.mLlKp.setVisibility(View.GONE);
            hodler.mPlayStatus.setBackground(context.getResources().getDrawable(R.mipmap.play));

        }
        // A new listener is attached on every bind and captures the position of that bind. Stop is
        // sent before onUseClick, so the playing track halts before the item is handed on.
        hodler.mLlKp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               notifyItemChanged(position, "payload");
                if (mActionListener != null) {
                    mActionListener.onStopMusic();
                    mActionListener.onUseClick(mList.get(position));
                }
            }
        });

    }

    /**
     * Toggles the row at position. Choosing the current row clears it and stops the music.
     * Choosing another row first clears and stops the old one, then checks the new row, asks the
     * listener to play it and records it. For example, with row 2 current, chooseItem(5) unchecks
     * 2, stops, checks 5, calls onPlayMusic and sets mCurentPosition to 5; calling chooseItem(5)
     * again resets it to -1. position must be in range, since mList.get runs before any check.
     */
    public void chooseItem(int position) {
        MusicBean.DataBean item = mList.get(position);
        if (item == null) {
            return;
        }
        if (mCurentPosition == position) {
            mCurentPosition = -1;
            item.setCheck(false);
            notifyItemChanged(position, "payload");
            //点击停止音乐
            if (mActionListener != null) {
                mActionListener.onStopMusic();
            }
        } else {
            // This step is skipped when nothing is chosen (-1) or the stored index no longer falls
            // inside the list.
            if (mCurentPosition >= 0 && mCurentPosition < mList.size()) {
                mList.get(mCurentPosition).setCheck(false);
                notifyItemChanged(mCurentPosition, "payload");
                //点击停止音乐
                if (mActionListener != null) {
                    mActionListener.onStopMusic();
                }
            }
            item.setCheck(true);
            //点击播放音乐
            if (mActionListener != null) {
                mActionListener.onPlayMusic(this, item, position);
            }
            // The index is recorded only after onPlayMusic returns, and the new row is redrawn
            // last.
            mCurentPosition = position;
            notifyItemChanged(mCurentPosition, "payload");
        }
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }


    class ViewHodler extends RecyclerView.ViewHolder {
        private TextView mName;
        private TextView mAuthor;
        private TextView mNum;
        private TextView mTime;
        private ImageView mPlayStatus;
        private LinearLayout mLlKp;

        public ViewHodler(View itemView) {
            super(itemView);
            mName = itemView.findViewById(R.id.tv_music_name);
            mAuthor = itemView.findViewById(R.id.tv_music_author);
            mNum = itemView.findViewById(R.id.tv_num);
            mTime = itemView.findViewById(R.id.tv_time);
            mPlayStatus = itemView.findViewById(R.id.play_statu);
            mLlKp = itemView.findViewById(R.id.ll_kp);
        }
    }


    /**
     * Checks an item and redraws its row without touching mCurentPosition or calling the listener.
     * Out-of-range positions are ignored. VideoMusicHolder calls it once the track file is ready
     * to play.
     */
    public void expand(int position) {
        if (position >= 0 && position < mList.size()) {
            MusicBean.DataBean item = mList.get(position);
            if (item != null) {
                item.setCheck(true);
                notifyItemChanged(position, "payload");
            }

        }
    }

    /**
     * Clears the current row's flag and resets mCurentPosition to -1. It does nothing when no
     * valid row is current.
     */
    public void collapse() {
        if (mCurentPosition >= 0 && mCurentPosition < mList.size()) {
            MusicBean.DataBean item = mList.get(mCurentPosition);
            if (item != null) {
                item.setCheck(false);
                notifyItemChanged(mCurentPosition, "payload");
            }
            mCurentPosition = -1;
        }
    }
}
