package com.welvaza.agent.downloadapp;

/**
 * Implemented by the screen that offers the app update: binds DownloadService for the APK link.
 */
public interface VersionUpdateImpl {
    void bindService(String link);
}
