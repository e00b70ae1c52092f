/*
 * Streams an HTTP response body to a temporary file beside the target, renames it into place on
 * success, and posts progress, success and errors to the main thread through the caller's
 * Callback. A separate static method registers a finished video with the system media store,
 * branching on the platform version. The OkHttp client is shared by all instances, while each
 * instance posts through its own main-thread Handler.
 */
package com.welvaza.agent.main.record.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Downloads a file to a folder with OkHttp; the callbacks arrive on the main thread.
 */
public class DownloadUtil {
    /**
     * One client for every instance, so they share its connection pool and dispatcher.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient();
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public interface Callback {
        void onSuccess(File file);

        void onProgress(int progress);

        void onError(Throwable e);
    }

    /**
     * Saves url as dir/fileName (a part file until complete). Without a file name, the last part
     * of the URL's path is used.
     */
    public void download(String tag, String dir, String fileName, String url, final Callback callback) {
        if (TextUtils.isEmpty(fileName)) {
            // For example a URL ending in "/media/clip.mp4?x=1" gives "clip.mp4", as the query is
            // not part of the path.
            fileName = Uri.parse(url).getLastPathSegment();
        }
        File folder = new File(dir);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        final File target = new File(folder, fileName);
        final File part = new File(folder, fileName + ".part");
        Request request;
        try {
            // A malformed URL makes the builder throw; that is reported through the callback
            // instead of being thrown to the caller.
            request = new Request.Builder().url(url).tag(tag).build();
        } catch (IllegalArgumentException e) {
            error(callback, e);
            return;
        }
        CLIENT.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                error(callback, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try (ResponseBody body = response.body()) {
                    if (!response.isSuccessful() || body == null) {
                        // A non-2xx status becomes an IOException, so the catch below removes the
                        // part file and reports the error.
                        throw new IOException("HTTP " + response.code());
                    }
                    long total = body.contentLength();
                    long done = 0;
                    int last = -1;
                    try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(part)) {
                        byte[] buf = new byte[16 * 1024];
                        int n;
                        while ((n = in.read(buf)) > 0) {
                            out.write(buf, 0, n);
                            done += n;
                            // The percent is computed in long arithmetic so large files don't
                            // overflow; e.g. 3 MB done of 12 MB gives 25. When the server sends no
                            // length, total is -1 and progress stays 0.
                            final int progress = total > 0 ? (int) (done * 100 / total) : 0;
                            // Posting only when the percent changes limits main-thread posts to at
                            // most 101 per download, instead of one per 16 KB block.
                            if (progress != last) {
                                last = progress;
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        callback.onProgress(progress);
                                    }
                                });
                            }
                        }
                    }
                    // Any earlier file with the target name is removed so the rename leaves only
                    // the fresh download.
                    if (target.exists()) {
                        target.delete();
                    }
                    if (!part.renameTo(target)) {
                        throw new IOException("can't write " + target);
                    }
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(target);
                        }
                    });
                } catch (IOException e) {
                    // Removing the part file keeps an interrupted or rejected download from being
                    // left half-written in the folder.
                    part.delete();
                    error(callback, e);
                }
            }
        });
    }

    private void error(final Callback callback, final Throwable e) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onError(e);
            }
        });
    }

    /**
     * Adds a saved video to the system's media library: by its path on older systems, as a copy
     * in Movies/ on Android 10 and later, which refuse file paths.
     */
    public static void saveVideoInfo(Context context, String path) {
        File file = new File(path);
        long now = System.currentTimeMillis();
        ContentValues values = new ContentValues();
        values.put(MediaStore.Video.Media.TITLE, file.getName());
        values.put(MediaStore.Video.Media.DISPLAY_NAME, file.getName());
        // DATE_ADDED and DATE_MODIFIED take seconds and DATE_TAKEN milliseconds, hence the
        // division on only two of them.
        values.put(MediaStore.Video.Media.DATE_MODIFIED, now / 1000);
        values.put(MediaStore.Video.Media.DATE_ADDED, now / 1000);
        values.put(MediaStore.Video.Media.DATE_TAKEN, now);
        values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
        ContentResolver resolver = context.getContentResolver();
        try {
            if (Build.VERSION.SDK_INT < 29) {
                values.put(MediaStore.Video.Media.DATA, file.getAbsolutePath());
                values.put(MediaStore.Video.Media.SIZE, file.length());
                resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
                return;
            }
            // The new row goes under Movies/ and the bytes are copied in through the returned URI;
            // a null URI means the insert was refused, so nothing is copied.
            values.put(MediaStore.Video.Media.RELATIVE_PATH, Environment.DIRECTORY_MOVIES);
            Uri uri = resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
            if (uri == null) {
                return;
            }
            try (InputStream in = new FileInputStream(file); OutputStream out = resolver.openOutputStream(uri)) {
                byte[] buf = new byte[64 * 1024];
                int n;
                while ((n = in.read(buf)) > 0) {
                    out.write(buf, 0, n);
                }
            } catch (Exception e) {
                // A failed copy deletes the row it just created, so no empty entry stays in the
                // library, then rethrows to the outer catch.
                resolver.delete(uri, null, null);
                throw e;
            }
        } catch (Exception e) {
            // Every failure ends here and is only logged; the caller is not told whether the video
            // was added.
            e.printStackTrace();
        }
    }
}
