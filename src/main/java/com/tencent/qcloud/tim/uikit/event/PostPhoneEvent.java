/*
 * Posted by ChatLayout when the peer is a contact, carrying AppConfig.phonenum.
 */
package com.tencent.qcloud.tim.uikit.event;

public class PostPhoneEvent {
    private final String phonenum;

    public PostPhoneEvent(String phonenum) {
        this.phonenum = phonenum;
    }

    public String getPhonenum() {
        return phonenum;
    }
}
