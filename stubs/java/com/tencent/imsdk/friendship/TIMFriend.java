// Stand-in for the IM SDK's friend entry (com.tencent.imsdk.friendship); see IMServer.
package com.tencent.imsdk.friendship;

import com.tencent.imsdk.TIMUserProfile;

public class TIMFriend {
    private final String identifier;
    private final String remark;
    private final TIMUserProfile profile;

    public TIMFriend(String identifier, String remark, TIMUserProfile profile) {
        this.identifier = identifier;
        this.remark = remark;
        this.profile = profile;
    }

    public String getIdentifier() {
        return identifier;
    }

    /** "" when no remark is set. */
    public String getRemark() {
        return remark;
    }

    public TIMUserProfile getTimUserProfile() {
        return profile;
    }
}
