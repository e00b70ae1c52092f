/*
 * Immutable event object carrying a WeChat number string.
 */
package com.tencent.qcloud.tim.uikit.event;

public class CopyEvent {
    private final String wxnum;

    public CopyEvent(String wxnum) {
        this.wxnum = wxnum;
    }

    public String getWxnum() {
        return wxnum;
    }
}
