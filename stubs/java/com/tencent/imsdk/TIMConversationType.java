// Stand-in for the IM SDK's conversation type (com.tencent.imsdk): only one-to-one chats exist here.
package com.tencent.imsdk;

public enum TIMConversationType {
    C2C
}
