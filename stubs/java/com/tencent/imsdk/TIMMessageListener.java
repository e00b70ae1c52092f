// Stand-in for the IM SDK's new-message listener (com.tencent.imsdk); see IMServer.
package com.tencent.imsdk;

import java.util.List;

public interface TIMMessageListener {
    /** Messages that reached the login user. Returning true stops the later listeners. */
    boolean onNewMessages(List<TIMMessage> msgs);
}
