/*
 * Builds outgoing messages by wrapping a text element or UTF-8 JSON in a new IM message, and
 * converts IM messages, received or built here, into MessageInfo. Conversion looks only at the
 * first element: text gives MSG_TYPE_TEXT, a custom element is parsed as JSON and its "type" picks
 * the kind, and anything else stays MSG_TYPE_TIP.
 */
package com.tencent.qcloud.tim.uikit.modules.message;

import com.tencent.imsdk.TIMCustomElem;
import com.tencent.imsdk.TIMElem;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMTextElem;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Builds the messages the chat sends and turns IM messages into MessageInfo. The app's custom
 * messages are JSON objects whose "type" picks their kind:
 * HouseVideo {coverUrl, houseName, price, videoUrl, videoType, videoId},
 * WechatExchangeRequest / PhoneExchangeRequest {exchangeId},
 * WechatExchangeAccept {accepterWechatAccount, requesterWechatAccount},
 * PhoneExchangeAccept {accepterWechatAccount: the phone number}, WechatExchangeRefuse,
 * InviteViewRequest / inviteviewhouse {inviteId}, addblack {touserId},
 * notice {title, content, noticeType ("text" for a plain notice), action} (sent by "admin").
 */
public class MessageInfoUtil {

    public static MessageInfo buildTextMessage(String text) {
        TIMTextElem elem = new TIMTextElem();
        elem.setText(text);
        return build(elem);
    }

    public static MessageInfo buildCustomMessage(String json) {
        TIMCustomElem elem = new TIMCustomElem();
        // The JSON string is stored as UTF-8 bytes, matching the UTF-8 decoding in
        // TIMMessage2MessageInfo.
        elem.setData(json.getBytes(StandardCharsets.UTF_8));
        return build(elem);
    }

    /**
     * This and the builders after it all go through buildCustomMessage; only the "type" inside the
     * JSON decides how the message is read back.
     */
    public static MessageInfo buildCustomMessageFromVideo(String json) {
        return buildCustomMessage(json);
    }

    public static MessageInfo buildCustomMessageWx(String json) {
        return buildCustomMessage(json);
    }

    public static MessageInfo buildCustomResuseWeChat(String json) {
        return buildCustomMessage(json);
    }

    public static MessageInfo buildCustomInvite(String json) {
        return buildCustomMessage(json);
    }

    public static MessageInfo buildrequestViewHouse(String json) {
        return buildCustomMessage(json);
    }

    public static MessageInfo buildExchangePhonewMessage(String json) {
        return buildCustomMessage(json);
    }

    public static MessageInfo buildBlackMessage(String json) {
        return buildCustomMessage(json);
    }

    private static MessageInfo build(TIMElem elem) {
        TIMMessage msg = new TIMMessage();
        msg.addElement(elem);
        // Converting right away gives callers a MessageInfo with its kind and JSON fields set,
        // read the same way as received messages.
        return TIMMessage2MessageInfo(msg);
    }

    public static List<MessageInfo> TIMMessages2MessageInfos(List<TIMMessage> msgs) {
        List<MessageInfo> list = new ArrayList<>();
        for (TIMMessage msg : msgs) {
            list.add(TIMMessage2MessageInfo(msg));
        }
        return list;
    }

    public static MessageInfo TIMMessage2MessageInfo(TIMMessage msg) {
        MessageInfo info = new MessageInfo();
        info.timMessage = msg;
        // MSG_TYPE_TIP is the fallback: a message with no elements, a first element that is
        // neither text nor custom, or JSON that fails to parse keeps it.
        info.msgType = MessageInfo.MSG_TYPE_TIP;
        // Only the first element decides the kind; later elements of the same message play no
        // part.
        TIMElem elem = msg.getElementCount() > 0 ? msg.getElement(0) : null;
        if (elem instanceof TIMTextElem) {
            info.msgType = MessageInfo.MSG_TYPE_TEXT;
            info.text = ((TIMTextElem) elem).getText();
        } else if (elem instanceof TIMCustomElem) {
            try {
                info.data = new JSONObject(new String(((TIMCustomElem) elem).getData(), StandardCharsets.UTF_8));
            } catch (JSONException e) {
                // The early return leaves data as the empty JSONObject, so every field getter
                // returns null and the tip holder shows its unsupported text.
                return info;
            }
            // optString gives "" for a missing type, so such messages reach the default branch
            // instead of throwing.
            switch (info.data.optString("type")) {
                case "HouseVideo":
                    info.msgType = MessageInfo.MSG_TYPE_HOUSE_VIDEO;
                    break;
                case "WechatExchangeRequest":
                    info.msgType = MessageInfo.MSG_TYPE_WX_REQUEST;
                    break;
                case "PhoneExchangeRequest":
                    info.msgType = MessageInfo.MSG_TYPE_PHONE_REQUEST;
                    break;
                case "WechatExchangeAccept":
                    info.msgType = MessageInfo.MSG_TYPE_WX_ACCEPT;
                    break;
                case "PhoneExchangeAccept":
                    info.msgType = MessageInfo.MSG_TYPE_PHONE_ACCEPT;
                    break;
                case "InviteViewRequest":
                    info.msgType = MessageInfo.MSG_TYPE_INVITE;
                    break;
                case "inviteviewhouse":
                    info.msgType = MessageInfo.MSG_TYPE_VIEW_HOUSE;
                    break;
                case "notice":
                    info.msgType = MessageInfo.MSG_TYPE_NOTICE;
                    break;
                default:
                    // WechatExchangeRefuse, addblack and unknown kinds show as a tip
                    break;
            }
        }
        return info;
    }
}
