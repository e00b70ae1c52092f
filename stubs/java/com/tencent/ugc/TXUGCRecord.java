// Stand-in for the Tencent UGC SDK's camera recorder (camera, encoder and renderer are native and
// can't run here). It keeps the SDK's part model: startRecord/resumeRecord open a part, pauseRecord
// closes it (event 1), stopRecord closes the last one and writes the whole recording as a small
// valid MP4 (no frames, real length) plus a plain cover image at the given paths. Progress ticks
// every 100 ms and all callbacks arrive asynchronously on the main thread. Background music plays
// with Android's MediaPlayer; filters and beauty levels are kept but not rendered.
package com.tencent.ugc;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;

import com.tencent.rtmp.ui.TXCloudVideoView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class TXUGCRecord {
    private static final int TICK_MS = 100;
    private static TXUGCRecord sInstance;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final TXUGCPartsManager mPartsManager = new TXUGCPartsManager();
    private TXRecordCommon.ITXVideoRecordListener mListener;
    private TXRecordCommon.TXUGCCustomConfig mConfig;
    private TXCloudVideoView mPreview;
    private String mVideoPath;
    private String mCoverPath;
    private long mPartStart = -1;
    private boolean mFront;
    private boolean mTorch;
    private int mHomeOrientation, mRenderRotation, mRecordSpeed, mAspectRatio;
    private Bitmap mFilter;
    private float mSpecialRatio;
    private int mBeautyStyle, mBeautyLevel, mWhiteningLevel, mRuddyLevel;
    private MediaPlayer mBgm;
    private float mMicVolume = 1f;
    private VideoCustomProcessListener mProcessListener;

    public interface VideoCustomProcessListener {
        int onTextureCustomProcess(int textureId, int width, int height);

        void onDetectFacePoints(float[] points);

        void onTextureDestroyed();
    }

    private TXUGCRecord() {
    }

    public static synchronized TXUGCRecord getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new TXUGCRecord();
        }
        return sInstance;
    }

    /**
     * This and the next three setters only store their value, which nothing reads; the SDK applies
     * orientation, render rotation, record speed and aspect ratio to the preview and the
     * recording.
     */
    public void setHomeOrientation(int orientation) {
        mHomeOrientation = orientation;
    }

    public void setRenderRotation(int rotation) {
        mRenderRotation = rotation;
    }

    public void setRecordSpeed(int speed) {
        mRecordSpeed = speed;
    }

    public void setAspectRatio(int ratio) {
        mAspectRatio = ratio;
    }

    public void setVideoRecordListener(TXRecordCommon.ITXVideoRecordListener listener) {
        mListener = listener;
    }

    public void setVideoProcessListener(VideoCustomProcessListener listener) {
        // The listener is kept but never called, while the SDK hands it each camera texture and
        // the detected face points as frames arrive.
        mProcessListener = listener;
    }

    /** Starts the (simulated) camera preview in the given view; 0 on success. */
    public int startCameraCustomPreview(TXRecordCommon.TXUGCCustomConfig config, TXCloudVideoView view) {
        mConfig = config;
        mFront = config.isFront;
        mPreview = view;
        showPreview();
        return 0;
    }

    public void stopCameraPreview() {
        if (mPreview != null) {
            mPreview.setBackgroundColor(Color.BLACK);
        }
        mPreview = null;
    }

    public boolean switchCamera(boolean isFront) {
        mFront = isFront;
        if (!isFront) {
            mTorch = false;
        }
        showPreview();
        return true;
    }

    public boolean toggleTorch(boolean enable) {
        mTorch = enable && !mFront;
        showPreview();
        return mTorch == enable;
    }

    private void showPreview() {
        if (mPreview != null) {
            // Front and back camera (and the torch) show as different plain colours.
            mPreview.setBackgroundColor(mFront ? 0xFF35505E : mTorch ? 0xFF8A8F6A : 0xFF3E4A3A);
            mPreview.setVisibility(View.VISIBLE);
        }
    }

    /** 0 ok; -1 a recording is running; -2 no video path; -4 the preview has not started. */
    public int startRecord(String videoPath, String coverPath) {
        if (mVideoPath != null) {
            return -1;
        }
        if (TextUtils.isEmpty(videoPath)) {
            return -2;
        }
        if (mPreview == null) {
            return -4;
        }
        mVideoPath = videoPath;
        mCoverPath = coverPath;
        openPart();
        return 0;
    }

    public int pauseRecord() {
        if (mPartStart < 0) {
            return -1;
        }
        closePart();
        final Bundle param = new Bundle();
        param.putInt("EVT_ID", TXRecordCommon.EVT_ID_PAUSE);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onRecordEvent(TXRecordCommon.EVT_ID_PAUSE, param);
                }
            }
        });
        return 0;
    }

    public int resumeRecord() {
        if (mVideoPath == null || mPreview == null) {
            return -1;
        }
        if (mPartStart < 0) {
            openPart();
        }
        return 0;
    }

    /** Ends the recording: writes the video and cover and reports onRecordComplete. */
    public int stopRecord() {
        if (mVideoPath == null) {
            return -1;
        }
        if (mPartStart >= 0) {
            closePart();
        }
        final TXRecordCommon.TXRecordResult result = new TXRecordCommon.TXRecordResult();
        result.videoPath = mVideoPath;
        result.coverPath = mCoverPath;
        try {
            Mp4File.write(new File(mVideoPath), mPartsManager.getDuration());
            if (!TextUtils.isEmpty(mCoverPath)) {
                writeCover(mCoverPath);
            }
            result.retCode = 0;
            result.descMsg = "record success";
        } catch (IOException e) {
            result.retCode = -1;
            result.descMsg = e.getMessage();
        }
        mVideoPath = null;
        mCoverPath = null;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onRecordComplete(result);
                }
            }
        });
        return 0;
    }

    public TXUGCPartsManager getPartsManager() {
        return mPartsManager;
    }

    private void openPart() {
        mPartStart = SystemClock.uptimeMillis();
        mHandler.postDelayed(mTick, TICK_MS);
    }

    private void closePart() {
        long length = SystemClock.uptimeMillis() - mPartStart;
        int max = mConfig != null && mConfig.maxDuration > 0 ? mConfig.maxDuration : Integer.MAX_VALUE;
        length = Math.min(length, max - mPartsManager.getDuration());
        mPartStart = -1;
        mHandler.removeCallbacks(mTick);
        String path = mVideoPath + ".part" + mPartsManager.getPartsPathList().size() + ".mp4";
        try {
            Mp4File.write(new File(path), length);
        } catch (IOException ignored) {
            // the part is still counted; the final file is written again on stopRecord
        }
        mPartsManager.addPart(path, length);
    }

    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            if (mPartStart < 0) {
                return;
            }
            long progress = mPartsManager.getDuration() + SystemClock.uptimeMillis() - mPartStart;
            int max = mConfig != null && mConfig.maxDuration > 0 ? mConfig.maxDuration : Integer.MAX_VALUE;
            if (mListener != null) {
                mListener.onRecordProgress(Math.min(progress, max));
            }
            if (progress >= max) {
                if (mVideoPath != null) {
                    stopRecord();
                }
            } else if (mPartStart >= 0) {
                mHandler.postDelayed(this, TICK_MS);
            }
        }
    };

    private static void writeCover(String path) throws IOException {
        Bitmap bmp = Bitmap.createBitmap(72, 128, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(0xFF3E4A3A);
        try (FileOutputStream out = new FileOutputStream(path)) {
            bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        bmp.recycle();
    }

    /** Loads the background music; returns its length in ms, or -1 when it can't be read. */
    public int setBGM(String path) {
        stopBGM();
        try {
            mBgm = new MediaPlayer();
            mBgm.setDataSource(path);
            mBgm.prepare();
            return mBgm.getDuration();
        } catch (Exception e) {
            stopBGM();
            return -1;
        }
    }

    public boolean playBGMFromTime(int startTime, int endTime) {
        if (mBgm == null) {
            return false;
        }
        // endTime is ignored, so the music plays on to the end of the track, whereas the SDK stops
        // at endTime.
        mBgm.seekTo(Math.max(0, startTime));
        mBgm.start();
        return true;
    }

    public boolean pauseBGM() {
        if (mBgm != null && mBgm.isPlaying()) {
            mBgm.pause();
            return true;
        }
        return false;
    }

    public boolean resumeBGM() {
        if (mBgm != null) {
            mBgm.start();
            return true;
        }
        return false;
    }

    public boolean stopBGM() {
        if (mBgm != null) {
            mBgm.release();
            mBgm = null;
            return true;
        }
        return false;
    }

    public boolean setBGMVolume(float volume) {
        if (mBgm != null) {
            mBgm.setVolume(volume, volume);
        }
        return mBgm != null;
    }

    public boolean setMicVolume(float volume) {
        // The volume is stored but not applied to any audio, unlike the SDK, which scales the
        // recorded microphone level.
        mMicVolume = volume;
        return true;
    }

    public void setFilter(Bitmap filter) {
        mFilter = filter;
    }

    public void setSpecialRatio(float ratio) {
        mSpecialRatio = ratio;
    }

    public void setBeautyDepth(int style, int beautyLevel, int whiteningLevel, int ruddyLevel) {
        mBeautyStyle = style;
        mBeautyLevel = beautyLevel;
        mWhiteningLevel = whiteningLevel;
        mRuddyLevel = ruddyLevel;
    }

    /** Stops everything and forgets the listeners; the next getInstance call starts afresh. */
    public void release() {
        mHandler.removeCallbacksAndMessages(null);
        stopBGM();
        mPartStart = -1;
        mVideoPath = null;
        mListener = null;
        mProcessListener = null;
        mPreview = null;
        synchronized (TXUGCRecord.class) {
            if (sInstance == this) {
                sInstance = null;
            }
        }
    }
}
