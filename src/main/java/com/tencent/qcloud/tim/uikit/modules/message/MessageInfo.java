package com.tencent.qcloud.tim.uikit.modules.message;

import com.tencent.imsdk.TIMMessage;

import org.json.JSONObject;

/**
 * One chat message as the list shows it: its IM message, its kind (MSG_TYPE_*), the text of a text
 * message, and the fields of a custom message's JSON.
 */
public class MessageInfo {
    public static final int MSG_TYPE_TEXT = 0;
    /** A one-line notice in the middle of the chat (a refused exchange, a blacklisting, an unknown kind). */
    public static final int MSG_TYPE_TIP = 1;
    public static final int MSG_TYPE_HOUSE_VIDEO = 2;
    public static final int MSG_TYPE_WX_REQUEST = 3;
    public static final int MSG_TYPE_PHONE_REQUEST = 4;
    public static final int MSG_TYPE_WX_ACCEPT = 5;
    public static final int MSG_TYPE_PHONE_ACCEPT = 6;
    public static final int MSG_TYPE_INVITE = 7;
    public static final int MSG_TYPE_VIEW_HOUSE = 8;
    public static final int MSG_TYPE_NOTICE = 9;

    TIMMessage timMessage;
    int msgType;
    String text;
    JSONObject data = new JSONObject();

    public TIMMessage getTIMMessage() {
        return timMessage;
    }

    public int getMsgType() {
        return msgType;
    }

    public boolean isSelf() {
        return timMessage.isSelf();
    }

    /** Send time in seconds. */
    public long getMsgTime() {
        return timMessage.timestamp();
    }

    public String getText() {
        return text;
    }

    /** The "type" of a custom message's JSON. */
    public String getCustomType() {
        return field("type");
    }

    public String getBgUrl() {
        return field("coverUrl");
    }

    public String getAddress() {
        return field("houseName");
    }

    public String getPrice() {
        return field("price");
    }

    public String getVideoType() {
        return field("videoType");
    }

    public String getVideoUrl() {
        return field("videoUrl");
    }

    public String getExchangeId() {
        return field("exchangeId");
    }

    /** The peer's account of an accepted exchange: on the accepter's own copy, the requester's. */
    public String getAccepterWechatAccount() {
        return field(isSelf() && data.has("requesterWechatAccount") ? "requesterWechatAccount" : "accepterWechatAccount");
    }

    public String getInviteId() {
        return field("inviteId");
    }

    public String getNoticeTitle() {
        return field("title");
    }

    public String getNoticeContent() {
        return field("content");
    }

    public String getNoticeType() {
        return field("noticeType");
    }

    public String getAction() {
        return field("action");
    }

    /** The JSON field as a string, or null when the message has none. */
    private String field(String key) {
        return data.isNull(key) ? null : data.optString(key);
    }
}
