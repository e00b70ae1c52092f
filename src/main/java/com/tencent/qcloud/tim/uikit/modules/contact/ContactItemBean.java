/*
 * Holds one contact row built from an IM friend record.
 */
package com.tencent.qcloud.tim.uikit.modules.contact;

import com.tencent.imsdk.friendship.TIMFriend;

/**
 * A user in a contact list (here the blacklist): id, shown name and avatar.
 */
public class ContactItemBean {
    private String id;
    private String nickname;
    private String faceUrl;
    private boolean isBlackList;

    /**
     * The shown name is the remark, then the profile nickname, then the id: a friend with no
     * remark and an empty nickname shows as its id. Returns this so it can be chained after new.
     */
    public ContactItemBean covertTIMFriend(TIMFriend friend) {
        id = friend.getIdentifier();
        nickname = friend.getRemark().isEmpty() ? friend.getTimUserProfile().getNickName() : friend.getRemark();
        if (nickname.isEmpty()) {
            nickname = id;
        }
        faceUrl = friend.getTimUserProfile().getFaceUrl();
        return this;
    }

    public void setBlackList(boolean blackList) {
        isBlackList = blackList;
    }

    public String getId() {
        return id;
    }

    public String getNickname() {
        return nickname;
    }

    public String getFaceUrl() {
        return faceUrl;
    }
}
