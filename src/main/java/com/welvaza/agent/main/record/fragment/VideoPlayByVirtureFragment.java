/*
 * Shows a dialog fragment whose full-screen black root holds one VideoPlayView. The player starts
 * playing while the dialog is built, taking its path from the hosting BaseActivity. The fragment's
 * pause and resume callbacks pause and resume the player, and onDestroyView destroys it and drops
 * the reference.
 */
package com.welvaza.agent.main.record.fragment;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.welvaza.agent.base.BaseActivity;
import com.welvaza.agent.utils.VideoPlayView;

/**
 * Full-screen preview of the video being published: plays the host's generated file; a tap
 * closes it.
 */
public class VideoPlayByVirtureFragment extends DialogFragment {
    private VideoPlayView mPlayView;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The full-screen no-title theme lets the black root cover the whole screen.
        Dialog dialog = new Dialog(getActivity(), android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        FrameLayout root = new FrameLayout(getActivity());
        root.setBackgroundColor(Color.BLACK);
        mPlayView = new VideoPlayView(getActivity());
        root.addView(mPlayView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Tapping the root dismisses the dialog, which ends in onDestroyView releasing the player.
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        dialog.setContentView(root);
        mPlayView.play(videoPath());
        return dialog;
    }

    /** The publish screens keep the generated file in mVideoPath. */
    private String videoPath() {
        return getActivity() instanceof BaseActivity ? ((BaseActivity) getActivity()).mVideoPath : null;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Null until onCreateDialog has run, and again after onDestroyView.
        if (mPlayView != null) {
            mPlayView.clickPausePlay();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mPlayView != null) {
            mPlayView.clickResumePlay();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The null check and reset keep later lifecycle calls from touching a player that has
        // already been destroyed; a new dialog builds a fresh one.
        if (mPlayView != null) {
            mPlayView.destroy();
            mPlayView = null;
        }
    }
}
