/*
 * Reports the size of Glide's photo disk cache as readable text and clears Glide's caches.
 * getCacheSize adds up the cache folder's files recursively and formats the total in steps of
 * 1024. clearImageAllCache clears memory only when called on the main thread, and always clears
 * the disk on a new thread.
 */
package com.welvaza.agent.glide;

import android.os.Looper;

import com.bumptech.glide.Glide;
import com.welvaza.agent.MyApplication;

import java.io.File;
import java.util.Locale;

/**
 * Size and clearing of Glide's image caches (memory and disk).
 */
public class GlideCatchUtil {

    private static GlideCatchUtil sInstance;

    public static GlideCatchUtil getInstance() {
        if (sInstance == null) {
            sInstance = new GlideCatchUtil();
        }
        return sInstance;
    }

    /**
     * The disk cache's size as text, e.g. "0.0Byte", "12.50KB", "3.20MB".
     */
    public String getCacheSize() {
        File dir = Glide.getPhotoCacheDir(MyApplication.sInstance);
        return formatSize(dir == null ? 0 : folderSize(dir));
    }

    /**
     * Clears the memory cache now and the disk cache on a worker thread.
     */
    public void clearImageAllCache() {
        // Glide's clearMemory must run on the main thread, so a call from another thread clears
        // only the disk cache.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Glide.get(MyApplication.sInstance).clearMemory();
        }
        // Glide's clearDiskCache must not run on the main thread, hence the new thread.
        new Thread(() -> Glide.get(MyApplication.sInstance).clearDiskCache()).start();
    }

    private long folderSize(File file) {
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        // listFiles returns null for a folder it can't read, which then counts as 0 bytes.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += folderSize(child);
            }
        }
        return size;
    }

    private String formatSize(double size) {
        if (size < 1024) {
            return String.format(Locale.US, "%.1fByte", size);
        }
        String[] units = {"KB", "MB", "GB", "TB"};
        int unit = -1;
        // Divides until below 1024 or at TB: 3,355,443 bytes becomes 3276.8 KB, then 3.2 MB, shown
        // as "3.20MB".
        while (size >= 1024 && unit < units.length - 1) {
            size /= 1024;
            unit++;
        }
        return String.format(Locale.US, "%.2f%s", size, units[unit]);
    }
}
