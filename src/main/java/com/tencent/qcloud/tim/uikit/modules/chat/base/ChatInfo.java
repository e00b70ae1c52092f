/*
 * Holds the values a chat screen is opened with, as plain fields with getters and setters.
 * ChatLayout reads the type, peer id, chat name and WeChat number from it; the remaining fields
 * are passed through unchanged. Being Serializable, every field must be serializable too, which
 * the strings and the TIMConversationType enum are.
 */
package com.tencent.qcloud.tim.uikit.modules.chat.base;

import com.tencent.imsdk.TIMConversationType;

import java.io.Serializable;

/**
 * What a chat screen is opened with: the peer (toUserid), the user (sendId), the title, the user's
 * WeChat number, and the house video a card is sent about when bgUrl is set.
 */
public class ChatInfo implements Serializable {
    /**
     * Defaults to one-to-one; ChatLayout passes it to getConversation together with toUserid.
     */
    private TIMConversationType type = TIMConversationType.C2C;
    private String chatName;
    /**
     * ChatLayout opens the conversation, filters incoming messages and fills the posted events
     * with this id.
     */
    private String toUserid;
    private String sendId;
    /**
     * Null or empty makes ChatLayout post a BdWxNumEvent when the chat opens.
     */
    private String wxNum;
    private String price;
    private String agentId;
    private String bgUrl;
    private String videoType;
    private String videoUrl;
    private String address;
    /**
     * The video fields, address and price are only stored here; nothing shown derives anything
     * from them.
     */
    private String videoId;

    public TIMConversationType getType() {
        return type;
    }

    public void setType(TIMConversationType type) {
        this.type = type;
    }

    public String getChatName() {
        return chatName;
    }

    public void setChatName(String chatName) {
        this.chatName = chatName;
    }

    public String getToUserid() {
        return toUserid;
    }

    public void setToUserid(String toUserid) {
        this.toUserid = toUserid;
    }

    public String getSendId() {
        return sendId;
    }

    public void setSendId(String sendId) {
        this.sendId = sendId;
    }

    public String getWxNum() {
        return wxNum;
    }

    public void setWxNum(String wxNum) {
        this.wxNum = wxNum;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setAgentId(String agentId) {
        this.agentId = agentId;
    }

    public String getBgUrl() {
        return bgUrl;
    }

    public void setBgUrl(String bgUrl) {
        this.bgUrl = bgUrl;
    }

    public String getVideoType() {
        return videoType;
    }

    public void setVideoType(String videoType) {
        this.videoType = videoType;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getVideoId() {
        return videoId;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }
}
