/*
 * Wraps one looping MediaPlayer that is rebuilt on each startPlay and prepared asynchronously.
 * mPaused records a pause requested before preparation ends, so onPrepared starts playback only if
 * no pause is pending.
 */
package com.welvaza.agent.main.record.util;

import android.media.MediaPlayer;

/**
 * Plays one music file at a time, looping, for the music list.
 */
public class MusicMediaPlayerUtil {
    private MediaPlayer mPlayer;
    private boolean mPrepared;
    private boolean mPaused;

    public void startPlay(String path) {
        // Releases any current player first, which also clears both flags so the new track starts
        // unpaused.
        stopPlay();
        mPlayer = new MediaPlayer();
        mPlayer.setLooping(true);
        mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mPrepared = true;
                if (!mPaused) {
                    mp.start();
                }
            }
        });
        try {
            mPlayer.setDataSource(path);
            mPlayer.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
            // A bad path or source releases the new player again, leaving the util as it is after
            // stopPlay.
            stopPlay();
        }
    }

    public void stopPlay() {
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
        mPrepared = false;
        mPaused = false;
    }

    public void pausePlay() {
        mPaused = true;
        if (mPlayer != null && mPrepared && mPlayer.isPlaying()) {
            mPlayer.pause();
        }
    }

    public void resumePlay() {
        mPaused = false;
        if (mPlayer != null && mPrepared && !mPlayer.isPlaying()) {
            mPlayer.start();
        }
    }
}
