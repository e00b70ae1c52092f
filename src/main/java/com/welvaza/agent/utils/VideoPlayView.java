/*
 * Plays a URL or path in a loop with a MediaPlayer that renders onto a Surface wrapped around the
 * child TextureView's SurfaceTexture. The player and the surface can appear in either order: play
 * attaches an existing surface, and onSurfaceTextureAvailable attaches to an existing player.
 * Preparation is asynchronous, so mPrepared gates pause and resume, and mPaused carries a pause
 * requested before preparation into onPrepared. When rendering starts, the play wrap's hideBg is
 * called.
 */
package com.welvaza.agent.utils;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.view.Gravity;
import android.view.Surface;
import android.view.TextureView;
import android.widget.FrameLayout;

/**
 * 视频播放器: plays one video URL (or file path) in a loop with Android's MediaPlayer on a
 * TextureView; the page it sits in hides its cover once the first frame shows.
 */
public class VideoPlayView extends FrameLayout implements TextureView.SurfaceTextureListener {
    private final TextureView mTextureView;
    private MediaPlayer mPlayer;
    private Surface mSurface;
    private VideoPlayWrap mPlayWrap;
    private boolean mPrepared;
    private boolean mPaused;

    public VideoPlayView(Context context) {
        super(context);
        mTextureView = new TextureView(context);
        mTextureView.setSurfaceTextureListener(this);
        addView(mTextureView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
    }

    public void setPlayWrap(VideoPlayWrap playWrap) {
        mPlayWrap = playWrap;
    }

    public void play(String url) {
        // Releases any earlier player first, so at most one player exists and a new URL replaces
        // the old one; a null URL just stops playback.
        stopPlayer();
        mPaused = false;
        if (url == null) {
            return;
        }
        mPlayer = new MediaPlayer();
        mPlayer.setLooping(true);
        if (mSurface != null) {
            mPlayer.setSurface(mSurface);
        }
        mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mPrepared = true;
                fitVideo(mp.getVideoWidth(), mp.getVideoHeight());
                if (!mPaused) {
                    mp.start();
                }
            }
        });
        mPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START && mPlayWrap != null) {
                    mPlayWrap.hideBg();
                }
                return false;
            }
        });
        mPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                ToastUtil.show(getContext(), ToastUtil.ERROR_TOAST, "视频播放失败");
                // Returning true marks the error as handled, so MediaPlayer does not go on to call
                // a completion listener.
                return true;
            }
        });
        try {
            mPlayer.setDataSource(url);
            mPlayer.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
            stopPlayer();
        }
    }

    /** Keeps the video's aspect ratio inside this view. */
    private void fitVideo(int videoWidth, int videoHeight) {
        // Does nothing until the view has been laid out and the video reports a size.
        if (videoWidth <= 0 || videoHeight <= 0 || getWidth() == 0) {
            return;
        }
        // Fits the video inside the view: a 1080x1920 view and a 1280x720 video give scale
        // min(0.84375, 2.67) = 0.84375, so 1080x607, and the centered gravity keeps it in the
        // middle.
        float scale = Math.min((float) getWidth() / videoWidth, (float) getHeight() / videoHeight);
        LayoutParams lp = (LayoutParams) mTextureView.getLayoutParams();
        lp.width = (int) (videoWidth * scale);
        lp.height = (int) (videoHeight * scale);
        mTextureView.setLayoutParams(lp);
    }

    public void clickPausePlay() {
        mPaused = true;
        // Pause and start are only called on a prepared player, because MediaPlayer rejects them
        // before preparation.
        if (mPlayer != null && mPrepared && mPlayer.isPlaying()) {
            mPlayer.pause();
        }
    }

    public void clickResumePlay() {
        mPaused = false;
        if (mPlayer != null && mPrepared && !mPlayer.isPlaying()) {
            mPlayer.start();
        }
    }



    private void stopPlayer() {
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
        mPrepared = false;
    }

    public void destroy() {
        stopPlayer();
        mPlayWrap = null;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        mSurface = new Surface(surfaceTexture);
        if (mPlayer != null) {
            mPlayer.setSurface(mSurface);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        // The player is detached before the surface is released, and returning true lets the
        // TextureView release its SurfaceTexture.
        if (mPlayer != null) {
            mPlayer.setSurface(null);
        }
        if (mSurface != null) {
            mSurface.release();
            mSurface = null;
        }
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }
}
