package com.welvaza.agent.event;

/**
 * The follow state of a user changed: touid = that user, isAttention = the new state.
 */
public class FollowEvent {

    private String touid;
    private int isAttention;

    public FollowEvent(String touid, int isAttention) {
        this.touid = touid;
        this.isAttention = isAttention;
    }

    public String getTouid() {
        return touid;
    }

    public int getIsAttention() {
        return isAttention;
    }
}
