/*
 * Immutable event object carrying one video url string.
 */
package com.tencent.qcloud.tim.uikit.event;

public class ViewPictureEvent {
    private final String videoUrl;

    public ViewPictureEvent(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public String getVideoUrl() {
        return videoUrl;
    }
}
