/*
 * Posted by ChatLayout's request-viewing row with the chat peer's user id.
 */
package com.tencent.qcloud.tim.uikit.event;

public class InviteViewHouseEvent {
    private final String userId;

    public InviteViewHouseEvent(String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }
}
