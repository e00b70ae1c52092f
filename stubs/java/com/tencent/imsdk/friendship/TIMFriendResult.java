// Stand-in for the IM SDK's per-id result of a friendship call (com.tencent.imsdk.friendship).
package com.tencent.imsdk.friendship;

public class TIMFriendResult {
    private final String identifier;

    public TIMFriendResult(String identifier) {
        this.identifier = identifier;
    }

    public String getIdentifier() {
        return identifier;
    }
}
