// Stand-in for the IM SDK's message (com.tencent.imsdk); IMServer stamps and stores it when sent.
package com.tencent.imsdk;

import java.util.ArrayList;
import java.util.List;

public class TIMMessage {
    private final List<TIMElem> elements = new ArrayList<>();
    String sender = "";
    String receiver = "";
    long timestamp;

    public int addElement(TIMElem elem) {
        elements.add(elem);
        return 0;
    }

    public int getElementCount() {
        return elements.size();
    }

    public TIMElem getElement(int i) {
        return elements.get(i);
    }

    public String getSender() {
        return sender;
    }

    /** Send time in seconds. */
    public long timestamp() {
        return timestamp;
    }

    public boolean isSelf() {
        return sender.equals(TIMManager.getInstance().getLoginUser());
    }

    /** Deletes the message from the login user's copy of its conversation. */
    public boolean remove() {
        String self = TIMManager.getInstance().getLoginUser();
        IMServer server = IMServer.get();
        synchronized (server) {
            IMServer.Conv conv = server.conversationsOf(self).get(isSelf() ? receiver : sender);
            return conv != null && conv.messages.remove(this);
        }
    }
}
