/*
 * Posted by ChatLayout for a non-contact, carrying AppConfig.phonenum, not the peer's id.
 */
package com.tencent.qcloud.tim.uikit.event;

public class PostExchangePhoneEvent {
    private final String phonenum;

    public PostExchangePhoneEvent(String phonenum) {
        this.phonenum = phonenum;
    }

    public String getPhonenum() {
        return phonenum;
    }
}
