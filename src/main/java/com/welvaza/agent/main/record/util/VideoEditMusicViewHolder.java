/*
 * Builds a bottom panel with a music name and two volume seek bars, kept out of the parent until
 * addToParent and hidden until show. User drags go to the ActionListener divided by 100, e.g.
 * progress 80 as 0.8f. Closing through the hide button also notifies onHide. The music bar stays
 * disabled until setMusicBean supplies a track, and release detaches both the listener and the
 * view.
 */
package com.welvaza.agent.main.record.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.welvaza.agent.R;
import com.welvaza.agent.main.record.bean.MusicBean;

/**
 * Volume panel of the edit screen: the original sound and the chosen music, 0..100 each,
 * reported as 0..1.
 */
public class VideoEditMusicViewHolder {
    private final ViewGroup mParent;
    private final View mContentView;
    private final TextView mMusicName;
    private final SeekBar mOriginal;
    private final SeekBar mBgm;
    private final boolean mHasOriginBgm;
    private ActionListener mActionListener;

    public interface ActionListener {
        void onOriginalVolumeChanged(float volume);

        void onBgmVolumeChanged(float volume);

        void onHide();
    }

    public VideoEditMusicViewHolder(Context context, ViewGroup parent, boolean hasOriginBgm) {
        mParent = parent;
        mHasOriginBgm = hasOriginBgm;
        // Inflating against parent without attaching gives the view layout params of the parent's
        // type, which addToParent's addView later reuses.
        mContentView = LayoutInflater.from(context).inflate(R.layout.view_video_edit_music, parent, false);
        ViewGroup.LayoutParams lp = mContentView.getLayoutParams();
        if (lp instanceof RelativeLayout.LayoutParams) {
            ((RelativeLayout.LayoutParams) lp).addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        }
        mMusicName = mContentView.findViewById(R.id.tv_music_name);
        mOriginal = mContentView.findViewById(R.id.sb_original);
        mBgm = mContentView.findViewById(R.id.sb_bgm);
        // A recording made with music already carries it in its own sound, which is muted when
        // other music is chosen.
        mOriginal.setProgress(100);
        mBgm.setProgress(80);
        // Disabled until setMusicBean, so its preset 80 cannot be dragged before any music is
        // chosen.
        mBgm.setEnabled(false);
        mOriginal.setOnSeekBarChangeListener(new SeekListener(true));
        mBgm.setOnSeekBarChangeListener(new SeekListener(false));
        // Setting even a null click listener makes the panel clickable, so taps on its empty areas
        // are consumed instead of reaching views beneath.
        mContentView.setOnClickListener(null);
        mContentView.findViewById(R.id.iv_hide).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
            }
        });
        mContentView.setVisibility(View.GONE);
    }

    public void setActionListener(ActionListener listener) {
        mActionListener = listener;
    }

    public void addToParent() {
        // Guards against adding twice, which the framework rejects for a view that already has a
        // parent.
        if (mContentView.getParent() == null) {
            mParent.addView(mContentView);
        }
    }

    public void show() {
        mContentView.setVisibility(View.VISIBLE);
        // Brought to the front so the panel draws above siblings added after it.
        mContentView.bringToFront();
    }

    public void hide() {
        mContentView.setVisibility(View.GONE);
        if (mActionListener != null) {
            mActionListener.onHide();
        }
    }

    /** Shows the chosen music; its volume slider works from then on. */
    public void setMusicBean(MusicBean.DataBean bean) {
        // Neither this setProgress nor the constructor's reaches the listener, since programmatic
        // changes arrive with fromUser false; the listener only learns of a volume when the user
        // drags.
        mMusicName.setText(bean.getName());
        mBgm.setEnabled(true);
        if (mHasOriginBgm) {
            mOriginal.setProgress(0);
        }
    }

    public void release() {
        // Clearing the listener stops further reports from the seek bars and the hide button.
        mActionListener = null;
        if (mContentView.getParent() != null) {
            mParent.removeView(mContentView);
        }
    }

    private class SeekListener implements SeekBar.OnSeekBarChangeListener {
        private final boolean mOriginalSound;

        SeekListener(boolean originalSound) {
            mOriginalSound = originalSound;
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (mActionListener == null || !fromUser) {
                return;
            }
            if (mOriginalSound) {
                mActionListener.onOriginalVolumeChanged(progress / 100f);
            } else {
                mActionListener.onBgmVolumeChanged(progress / 100f);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    }
}
