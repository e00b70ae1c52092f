/*
 * Immutable event object carrying one invite id string, set once at construction.
 */
package com.tencent.qcloud.tim.uikit.event;

public class YijingSendInviteEvent {
    private final String inviteId;

    public YijingSendInviteEvent(String inviteId) {
        this.inviteId = inviteId;
    }

    public String getInviteId() {
        return inviteId;
    }
}
