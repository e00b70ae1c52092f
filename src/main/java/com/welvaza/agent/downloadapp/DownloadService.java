/*
 * Binding starts one background download of the link in the binding intent, writing it to
 * update.apk in the app's downloads folder and posting each chunk's fraction to the main thread.
 * The client gets the service through DownloadBinder and registers an OnProgressListener.
 * mLastFraction keeps the last value, so a listener set after progress began is told at once. At
 * the end DONE is delivered and the installer opened, both on the main thread. An error deletes
 * the file and shows a toast, and onDestroy makes the copy loop stop at its next chunk.
 */
package com.welvaza.agent.downloadapp;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.content.FileProvider;

import com.welvaza.agent.utils.ToastUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Downloads the APK named by the "download_url" extra of the binding intent, reports the
 * fraction done (0..1) to its listener on the main thread and exactly 2 when the file is
 * complete, then opens the system installer on it.
 */
public class DownloadService extends Service {

    /**
     * Lies outside 0..1, so a listener can tell completion apart from a fraction that already
     * reached 1.0 when the last byte was read.
     */
    public static final float DONE = 2;

    /**
     * Bound to the main looper, so every deliver call, and with it every listener call, runs on
     * the main thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private OnProgressListener mListener;
    /**
     * -1 means nothing has been delivered yet, which setOnProgressListener tests with >= 0.
     */
    private float mLastFraction = -1;
    private Thread mThread;
    /**
     * Volatile because onDestroy writes it on the main thread while the download thread reads it
     * on each chunk.
     */
    private volatile boolean mStopped;

    @Override
    public IBinder onBind(Intent intent) {
        final String url = intent.getStringExtra("download_url");
        // Once a thread exists, later binds start no second download, even with a different link.
        if (url != null && mThread == null) {
            mThread = new Thread(() -> download(url), "apk-download");
            mThread.start();
        }
        return new DownloadBinder();
    }

    @Override
    public void onDestroy() {
        mStopped = true;
        super.onDestroy();
    }

    public void setOnProgressListener(OnProgressListener listener) {
        mListener = listener;
        // A listener set late still learns how far the download is
        if (listener != null && mLastFraction >= 0) {
            listener.onProgress(mLastFraction);
        }
    }

    private void download(String url) {
        // The external folder is null when external storage is unavailable, and the app's internal
        // files folder is used instead.
        File dir = getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        if (dir == null) {
            dir = new File(getFilesDir(), Environment.DIRECTORY_DOWNLOADS);
        }
        dir.mkdirs();
        File apk = new File(dir, "update.apk");
        Request request = new Request.Builder().url(url).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            ResponseBody body = response.body();
            if (!response.isSuccessful() || body == null) {
                throw new IOException("HTTP " + response.code());
            }
            // contentLength is -1 when the server sends no length; then the total > 0 test skips
            // every fraction, and only DONE arrives.
            long total = body.contentLength();
            long read = 0;
            try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(apk)) {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) != -1) {
                    if (mStopped) {
                        // Stops without DONE or install; the partial file stays until the next
                        // download's FileOutputStream truncates it.
                        return;
                    }
                    out.write(buf, 0, n);
                    read += n;
                    if (total > 0) {
                        // One post per chunk of at most 8 KB; 4 MB read of 8 MB gives 0.5.
                        post((float) read / total);
                    }
                }
            }
        } catch (IOException e) {
            // Also reached from the HTTP status check above, so a failed response leaves no file
            // behind.
            apk.delete();
            ToastUtil.show(this, ToastUtil.ERROR_TOAST, "下载失败");
            return;
        }
        // Posted after all progress posts, so the Handler's queue order makes DONE the last value
        // the listener sees.
        mHandler.post(() -> {
            deliver(DONE);
            install(apk);
        });
    }

    private void post(final float fraction) {
        mHandler.post(() -> deliver(fraction));
    }

    private void deliver(float fraction) {
        mLastFraction = fraction;
        if (mListener != null) {
            mListener.onProgress(fraction);
        }
    }

    private void install(File apk) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", apk);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(apk);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // Needed because the activity is started from a Service context, not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    public class DownloadBinder extends Binder {
        public DownloadService getService() {
            return DownloadService.this;
        }
    }

    public interface OnProgressListener {
        /**
         * @param fraction 0..1 while downloading, 2 when the file is complete
         */
        void onProgress(float fraction);
    }
}
