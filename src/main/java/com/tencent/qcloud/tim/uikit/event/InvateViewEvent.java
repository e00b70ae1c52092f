/*
 * Posted by ChatLayout with the chat peer's user id.
 */
package com.tencent.qcloud.tim.uikit.event;

public class InvateViewEvent {
    private final String id;

    public InvateViewEvent(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
