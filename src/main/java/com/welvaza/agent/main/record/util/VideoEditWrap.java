/*
 * Lazily creates one shared instance that owns at most one saved editor. saveVideoEditer takes
 * over a new editor and releases the previous one, getTXVideoEditer hands it out, and release
 * frees it. The class also creates editors for a given video and builds output paths.
 */
package com.welvaza.agent.main.record.util;

import android.content.Context;

import com.tencent.ugc.TXVideoEditer;
import com.welvaza.agent.AppConfig;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Holds the editor between the edit screen and the publish screens, and names output files.
 */
public class VideoEditWrap {
    private static VideoEditWrap sInstance;
    private TXVideoEditer mTXVideoEditer;

    private VideoEditWrap() {
    }

    public static synchronized VideoEditWrap getInstance() {
        if (sInstance == null) {
            sInstance = new VideoEditWrap();
        }
        return sInstance;
    }

    /**
     * A new, unused ".mp4" path in AppConfig.VIDEO_PATH, e.g. ".../android_20240101_120000_123.mp4".
     */
    public String generateVideoOutputPath() {
        File dir = new File(AppConfig.VIDEO_PATH);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // Millisecond-resolution timestamps make clashes rare; the loop below still appends _1, _2
        // and so on until the name is free.
        String name = "android_" + new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date());
        File file = new File(dir, name + ".mp4");
        for (int i = 1; file.exists(); i++) {
            file = new File(dir, name + "_" + i + ".mp4");
        }
        return file.getAbsolutePath();
    }

    public TXVideoEditer createVideoEditer(Context context, String videoPath) {
        TXVideoEditer editer = new TXVideoEditer(context);
        editer.setVideoPath(videoPath);
        return editer;
    }

    /**
     * Keeps the editor, with its cut and effects, for the publish screen.
     */
    public void saveVideoEditer(TXVideoEditer editer) {
        // Saving the same editor again keeps it alive; only a different, earlier one is released.
        if (mTXVideoEditer != null && mTXVideoEditer != editer) {
            mTXVideoEditer.release();
        }
        mTXVideoEditer = editer;
    }

    public TXVideoEditer getTXVideoEditer() {
        return mTXVideoEditer;
    }

    public void release() {
        if (mTXVideoEditer != null) {
            mTXVideoEditer.release();
            // Nulling it lets a later release or save skip the already-released editor.
            mTXVideoEditer = null;
        }
    }
}
