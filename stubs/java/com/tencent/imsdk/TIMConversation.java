// Stand-in for the IM SDK's conversation (com.tencent.imsdk): the login user's chat with one peer,
// kept by IMServer.
package com.tencent.imsdk;

import java.util.ArrayList;
import java.util.List;

public class TIMConversation {
    private final String peer;

    TIMConversation(String peer) {
        this.peer = peer;
    }

    public String getPeer() {
        return peer;
    }

    /**
     * The callback runs before sendMessage returns, on the caller's thread, whereas the SDK
     * answers later on the main thread.
     */
    public void sendMessage(TIMMessage msg, TIMValueCallBack<TIMMessage> callBack) {
        String self = TIMManager.getInstance().getLoginUser();
        if (self.isEmpty()) {
            callBack.onError(IMServer.ERR_NOT_LOGGED_IN, "not logged in");
            return;
        }
        int code = IMServer.get().deliver(self, peer, msg);
        if (code != 0) {
            callBack.onError(code, "the peer has blacklisted you");
        } else {
            callBack.onSuccess(msg);
        }
    }

    /** The latest count messages, oldest first. */
    public void getMessage(int count, TIMValueCallBack<List<TIMMessage>> callBack) {
        List<TIMMessage> all = IMServer.get().getMessages(TIMManager.getInstance().getLoginUser(), peer);
        callBack.onSuccess(new ArrayList<>(all.subList(Math.max(0, all.size() - count), all.size())));
    }

    public TIMMessage getLastMsg() {
        List<TIMMessage> all = IMServer.get().getMessages(TIMManager.getInstance().getLoginUser(), peer);
        return all.isEmpty() ? null : all.get(all.size() - 1);
    }

    public long getUnreadMessageNum() {
        IMServer server = IMServer.get();
        synchronized (server) {
            IMServer.Conv conv = server.conversationsOf(TIMManager.getInstance().getLoginUser()).get(peer);
            return conv == null ? 0 : conv.unread;
        }
    }

    /** Marks every message of the conversation read. */
    public void setReadMessage() {
        IMServer server = IMServer.get();
        synchronized (server) {
            IMServer.Conv conv = server.conversationsOf(TIMManager.getInstance().getLoginUser()).get(peer);
            if (conv != null) {
                conv.unread = 0;
            }
        }
    }
}
