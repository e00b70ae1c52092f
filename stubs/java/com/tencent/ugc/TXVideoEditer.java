// Stand-in for the Tencent UGC SDK's video editor (decoder, renderer and encoder are native and
// can't run here). The preview is a clock: it shows the frame at the start time where Android can
// decode one and reports progress every 100 ms between the given times, playing the background
// music with MediaPlayer. Thumbnails are real frames where Android can decode them, else plain
// bitmaps. generateVideo writes the cut range: a recording made by the recorder stand-in is
// written again with the cut length; any other video is copied whole, since cutting it would need
// the native encoder. Effects (filter, beauty) are kept but not rendered. Every callback arrives
// asynchronously on the main thread.
package com.tencent.ugc;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class TXVideoEditer {
    private static final int TICK_MS = 100;

    public interface TXVideoPreviewListener {
        void onPreviewProgress(int timeUs);

        void onPreviewFinished();
    }

    public interface TXThumbnailListener {
        void onThumbnail(int index, long timeMs, Bitmap bitmap);
    }

    public interface TXVideoProcessListener {
        void onProcessProgress(float progress);

        void onProcessComplete(TXVideoEditConstants.TXGenerateResult result);
    }

    public interface TXVideoGenerateListener {
        void onGenerateProgress(float progress);

        void onGenerateComplete(TXVideoEditConstants.TXGenerateResult result);
    }

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Context mContext;
    private String mVideoPath;
    private long mDurationMs;
    private TXVideoPreviewListener mPreviewListener;
    private TXThumbnailListener mThumbnailListener;
    private TXVideoProcessListener mProcessListener;
    private TXVideoGenerateListener mGenerateListener;
    private ImageView mFrameView;
    private long mCutStart, mCutEnd;
    private long mPlayEnd;
    private long mPlayPos = -1;
    private long mPlayStartedAt;
    private TXVideoEditConstants.TXThumbnail mThumbnail;
    private String mBgmPath;
    private MediaPlayer mBgm;
    private boolean mBgmLoop;
    private float mBgmVolume = 1f;
    private float mVideoVolume = 1f;
    private long mBgmStart, mBgmEnd;
    private Bitmap mFilter;
    private float mSpecialRatio;
    private int mBeautyLevel, mWhiteningLevel;
    private volatile Thread mGenerating;

    public TXVideoEditer(Context context) {
        mContext = context;
    }

    /** Sets the source video; 0 on success, -1 when the file is missing. */
    public int setVideoPath(String videoPath) {
        mVideoPath = videoPath;
        File f = videoPath == null ? null : new File(videoPath);
        if (f == null || !f.isFile()) {
            return -1;
        }
        mDurationMs = Mp4File.durationMs(f);
        if (mDurationMs == 0) {
            MediaMetadataRetriever mmr = new MediaMetadataRetriever();
            try {
                mmr.setDataSource(videoPath);
                mDurationMs = Long.parseLong(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            } catch (Exception ignored) {
                mDurationMs = 0;
            } finally {
                release(mmr);
            }
        }
        mCutStart = 0;
        mCutEnd = mDurationMs;
        return 0;
    }

    public void initWithPreview(TXVideoEditConstants.TXPreviewParam param) {
        mFrameView = new ImageView(param.videoView.getContext());
        mFrameView.setScaleType(param.renderMode == TXVideoEditConstants.PREVIEW_RENDER_MODE_FILL_SCREEN
                ? ImageView.ScaleType.CENTER_CROP : ImageView.ScaleType.FIT_CENTER);
        param.videoView.addView(mFrameView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    }

    public void setTXVideoPreviewListener(TXVideoPreviewListener listener) {
        mPreviewListener = listener;
    }

    public void setThumbnailListener(TXThumbnailListener listener) {
        mThumbnailListener = listener;
    }

    public void setVideoProcessListener(TXVideoProcessListener listener) {
        mProcessListener = listener;
    }

    public void setVideoGenerateListener(TXVideoGenerateListener listener) {
        mGenerateListener = listener;
    }

    // ---- preview ----

    public void startPlayFromTime(long startTime, long endTime) {
        stopPlay();
        mPlayPos = Math.max(0, startTime);
        mPlayEnd = endTime > 0 && mDurationMs > 0 ? Math.min(endTime, mDurationMs) : Math.max(endTime, mDurationMs);
        showFrame(mPlayPos);
        resumePlay();
    }

    public void pausePlay() {
        if (mPlayStartedAt > 0) {
            mPlayPos += SystemClock.uptimeMillis() - mPlayStartedAt;
            mPlayStartedAt = 0;
        }
        mHandler.removeCallbacks(mTick);
        if (mBgm != null && mBgm.isPlaying()) {
            mBgm.pause();
        }
    }

    public void resumePlay() {
        if (mPlayPos < 0 || mPlayStartedAt > 0) {
            return;
        }
        mPlayStartedAt = SystemClock.uptimeMillis();
        startBgm();
        mHandler.postDelayed(mTick, TICK_MS);
    }

    public void stopPlay() {
        pausePlay();
        mPlayPos = -1;
        if (mBgm != null) {
            mBgm.release();
            mBgm = null;
        }
    }

    public void previewAtTime(final long timeMs) {
        pausePlay();
        showFrame(timeMs);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mPreviewListener != null) {
                    mPreviewListener.onPreviewProgress((int) (timeMs * 1000));
                }
            }
        });
    }

    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            long pos = mPlayPos + SystemClock.uptimeMillis() - mPlayStartedAt;
            if (pos >= mPlayEnd) {
                stopPlay();
                if (mPreviewListener != null) {
                    mPreviewListener.onPreviewFinished();
                }
                return;
            }
            if (mPreviewListener != null) {
                mPreviewListener.onPreviewProgress((int) (pos * 1000));
            }
            mHandler.postDelayed(this, TICK_MS);
        }
    };

    private void showFrame(long timeMs) {
        if (mFrameView != null) {
            Bitmap frame = frameAt(timeMs, 0, 0);
            if (frame != null) {
                mFrameView.setImageBitmap(frame);
            }
        }
    }

    private Bitmap frameAt(long timeMs, int width, int height) {
        if (mVideoPath == null || Mp4File.isOwn(new File(mVideoPath))) {
            return null;
        }
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        try {
            mmr.setDataSource(mVideoPath);
            Bitmap bmp = mmr.getFrameAtTime(timeMs * 1000, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
            return bmp != null && width > 0 ? Bitmap.createScaledBitmap(bmp, width, height, true) : bmp;
        } catch (Exception e) {
            return null;
        } finally {
            release(mmr);
        }
    }

    private static void release(MediaMetadataRetriever mmr) {
        try {
            mmr.release();
        } catch (Exception ignored) {
            // nothing to free
        }
    }

    // ---- cut, thumbnails, generation ----

    public void setCutFromTime(long startTime, long endTime) {
        mCutStart = Math.max(0, startTime);
        mCutEnd = mDurationMs > 0 ? Math.min(endTime, mDurationMs) : endTime;
    }

    /** Delivers count thumbnails evenly spread over the video to the listener. */
    public void getThumbnail(final int count, final int width, final int height, boolean fast, final TXThumbnailListener listener) {
        // The fast flag is ignored in this stub, while the SDK uses it to trade frame accuracy for
        // speed.
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < count; i++) {
                    final int index = i;
                    final long timeMs = count == 0 ? 0 : mDurationMs * i / count;
                    Bitmap bmp = frameAt(timeMs, width, height);
                    if (bmp == null) {
                        bmp = Bitmap.createBitmap(Math.max(1, width), Math.max(1, height), Bitmap.Config.ARGB_8888);
                        int shade = 0x40 + 0x80 * i / Math.max(1, count);
                        bmp.eraseColor(0xFF000000 | shade << 16 | shade << 8 | shade);
                    }
                    final Bitmap thumb = bmp;
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onThumbnail(index, timeMs, thumb);
                            }
                        }
                    });
                }
            }
        }).start();
    }

    public void setThumbnail(TXVideoEditConstants.TXThumbnail thumbnail) {
        mThumbnail = thumbnail;
    }

    /** Pre-processes the video: delivers the thumbnails set by setThumbnail, then completes. */
    public void processVideo() {
        if (mThumbnail != null && mThumbnailListener != null) {
            getThumbnail(mThumbnail.count, mThumbnail.width, mThumbnail.height, false, mThumbnailListener);
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                TXVideoEditConstants.TXGenerateResult result = new TXVideoEditConstants.TXGenerateResult();
                result.retCode = mVideoPath != null && new File(mVideoPath).isFile() ? 0 : -1;
                if (mProcessListener != null) {
                    mProcessListener.onProcessProgress(1f);
                    mProcessListener.onProcessComplete(result);
                }
            }
        });
    }

    /** Writes the cut video to outPath on a worker thread, reporting progress and the result. */
    public void generateVideo(int videoCompressed, final String outPath) {
        // The videoCompressed argument is ignored in this stub, unlike the SDK, which chooses the
        // output resolution from it; background music and volume settings are not mixed into the
        // file either.
        final long cutStart = mCutStart, cutEnd = mCutEnd;
        final String source = mVideoPath;
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                TXVideoEditConstants.TXGenerateResult result = new TXVideoEditConstants.TXGenerateResult();
                try {
                    File src = new File(source);
                    File out = new File(outPath);
                    if (Mp4File.isOwn(src)) {
                        progress(0.5f);
                        Mp4File.write(out, cutEnd - cutStart);
                    } else {
                        copy(src, out);
                    }
                    result.retCode = Thread.currentThread() == mGenerating ? 0 : -1;
                    result.descMsg = result.retCode == 0 ? "generate success" : "cancelled";
                } catch (Exception e) {
                    result.retCode = -1;
                    result.descMsg = String.valueOf(e.getMessage());
                }
                if (result.retCode == 0) {
                    progress(1f);
                }
                final TXVideoEditConstants.TXGenerateResult done = result;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mGenerateListener != null) {
                            mGenerateListener.onGenerateComplete(done);
                        }
                    }
                });
            }
        });
        mGenerating = worker;
        worker.start();
    }

    private void copy(File src, File out) throws Exception {
        long total = Math.max(1, src.length()), done = 0;
        try (InputStream in = new FileInputStream(src); OutputStream os = new FileOutputStream(out)) {
            byte[] buf = new byte[64 * 1024];
            int n;
            while ((n = in.read(buf)) > 0) {
                if (Thread.currentThread() != mGenerating) {
                    throw new InterruptedException("cancelled");
                }
                os.write(buf, 0, n);
                done += n;
                progress((float) done / total);
            }
        }
    }

    private void progress(final float p) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mGenerateListener != null) {
                    mGenerateListener.onGenerateProgress(p);
                }
            }
        });
    }

    /** Stops a generation in progress; it completes with a non-zero code. */
    public void cancel() {
        mGenerating = null;
    }

    // ---- music and effects ----

    /** 0 on success, -1 when the file can't be read. */
    public int setBGM(String path) {
        mBgmPath = path;
        if (mBgm != null) {
            mBgm.release();
            mBgm = null;
        }
        return path != null && new File(path).isFile() ? 0 : -1;
    }

    public void setBGMVolume(float volume) {
        mBgmVolume = volume;
        if (mBgm != null) {
            mBgm.setVolume(volume, volume);
        }
    }

    public void setBGMLoop(boolean loop) {
        mBgmLoop = loop;
    }

    public void setBGMStartTime(long startTime, long endTime) {
        // In this stub the end time is stored but never read, so the music does not stop there,
        // while the SDK plays only the chosen span.
        mBgmStart = startTime;
        mBgmEnd = endTime;
    }

    public void setVideoVolume(float volume) {
        // The volume is only stored in this stub, which plays no sound from the video itself; the
        // SDK applies it to the video's own audio.
        mVideoVolume = volume;
    }

    private void startBgm() {
        if (mBgmPath == null) {
            return;
        }
        try {
            if (mBgm == null) {
                mBgm = new MediaPlayer();
                mBgm.setDataSource(mBgmPath);
                mBgm.prepare();
                mBgm.setLooping(mBgmLoop);
                mBgm.setVolume(mBgmVolume, mBgmVolume);
                mBgm.seekTo((int) mBgmStart);
            }
            mBgm.start();
        } catch (Exception e) {
            if (mBgm != null) {
                mBgm.release();
                mBgm = null;
            }
        }
    }

    public void setFilter(Bitmap filter) {
        mFilter = filter;
    }

    public void setSpecialRatio(float ratio) {
        mSpecialRatio = ratio;
    }

    public void setBeautyFilter(int beautyLevel, int whiteningLevel) {
        mBeautyLevel = beautyLevel;
        mWhiteningLevel = whiteningLevel;
    }

    public void deleteAllEffect() {
        mFilter = null;
        mSpecialRatio = 0;
        mBeautyLevel = 0;
        mWhiteningLevel = 0;
        setBGM(null);
    }

    public void release() {
        stopPlay();
        cancel();
        mHandler.removeCallbacksAndMessages(null);
        mPreviewListener = null;
        mThumbnailListener = null;
        mProcessListener = null;
        mGenerateListener = null;
    }
}
