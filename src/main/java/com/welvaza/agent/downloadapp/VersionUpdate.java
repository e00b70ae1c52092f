package com.welvaza.agent.downloadapp;

import android.app.Activity;

/**
 * Starts the download of a new app version through the screen that shows its progress.
 */
public class VersionUpdate {

    /**
     * @param activity the update screen; it must implement VersionUpdateImpl
     * @param url      the APK link
     */
    public static void checkVersion(Activity activity, String url) {
        if (activity instanceof VersionUpdateImpl && url != null && !url.isEmpty()) {
            ((VersionUpdateImpl) activity).bindService(url);
        }
    }
}
