/*
 * Immutable event object carrying one action string.
 */
package com.tencent.qcloud.tim.uikit.event;

public class AgentNoticeTypeEvent {
    private final String action;

    public AgentNoticeTypeEvent(String action) {
        this.action = action;
    }

    public String getAction() {
        return action;
    }
}
