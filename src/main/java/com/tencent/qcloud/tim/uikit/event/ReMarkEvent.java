package com.tencent.qcloud.tim.uikit.event;

/**
 * Asks to edit the remark of the user of the conversation row at position.
 */
public class ReMarkEvent {
    private final String userId;
    private final int position;

    public ReMarkEvent(String userId, int position) {
        this.userId = userId;
        this.position = position;
    }

    public String getUserId() {
        return userId;
    }

    public int getPosition() {
        return position;
    }
}
