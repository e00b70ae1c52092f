/*
 * Carries two string counts from the lease contact list to the contact screen over EventBus; if
 * either is null, the receiving screen hides the counts.
 */
package com.welvaza.agent.main.contact.event;

public class FlashAcceptSize {
    private String acceptedVideos;
    private String acceptSize;

    public FlashAcceptSize(String acceptedVideos, String acceptSize) {
        this.acceptedVideos = acceptedVideos;
        this.acceptSize = acceptSize;
    }



    public String getAcceptedVideos() {
        return acceptedVideos;
    }

    public void setAcceptedVideos(String acceptedVideos) {
        this.acceptedVideos = acceptedVideos;
    }

    public String getAcceptSize() {
        return acceptSize;
    }

    public void setAcceptSize(String acceptSize) {
        this.acceptSize = acceptSize;
    }
}
