/*
 * Posted by the chat title's right icon with the peer's user id.
 */
package com.tencent.qcloud.tim.uikit.event;

public class TitleRightIconEvent {
    private final String id;

    public TitleRightIconEvent(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
