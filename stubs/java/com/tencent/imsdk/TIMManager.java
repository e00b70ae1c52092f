// Stand-in for the IM SDK's entry point (com.tencent.imsdk): the session of the logged-in user
// against the in-process IMServer.
package com.tencent.imsdk;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class TIMManager {
    private static final TIMManager sInstance = new TIMManager();
    private volatile String loginUser = "";
    private final List<TIMMessageListener> listeners = new CopyOnWriteArrayList<>();

    private TIMManager() {
        IMServer.get().client = this;
    }

    public static TIMManager getInstance() {
        return sInstance;
    }

    /**
     * Signs in with the user id and a userSig the app's server issued for it; any other userSig is
     * refused. The answer comes later on the main thread, as the service's does.
     */
    public void login(final String identifier, final String userSig, final TIMCallBack callBack) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(identifier) || TextUtils.isEmpty(userSig)) {
                    callBack.onError(6017, "empty identifier or userSig");
                } else if (!IMServer.get().isIssued(identifier, userSig)) {
                    callBack.onError(IMServer.ERR_USER_SIG_INVALID, "userSig not issued for " + identifier);
                } else {
                    IMServer.get().profile(identifier);
                    loginUser = identifier;
                    callBack.onSuccess();
                }
            }
        });
    }

    public void logout(TIMCallBack callBack) {
        if (loginUser.isEmpty()) {
            callBack.onError(IMServer.ERR_NOT_LOGGED_IN, "not logged in");
            return;
        }
        loginUser = "";
        callBack.onSuccess();
    }

    /** "" when nobody is logged in. */
    public String getLoginUser() {
        return loginUser;
    }

    public TIMConversation getConversation(TIMConversationType type, String peer) {
        return new TIMConversation(peer);
    }

    public List<TIMConversation> getConversationList() {
        List<TIMConversation> list = new ArrayList<>();
        IMServer server = IMServer.get();
        synchronized (server) {
            for (String peer : server.conversationsOf(loginUser).keySet()) {
                list.add(new TIMConversation(peer));
            }
        }
        return list;
    }

    public boolean deleteConversation(TIMConversationType type, String peer) {
        IMServer server = IMServer.get();
        synchronized (server) {
            return server.conversationsOf(loginUser).remove(peer) != null;
        }
    }

    public void addMessageListener(TIMMessageListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeMessageListener(TIMMessageListener listener) {
        listeners.remove(listener);
    }

    /** Hands a message that reached the login user to the listeners, on the main thread. */
    void notifyNewMessage(final TIMMessage msg) {
        Runnable dispatch = new Runnable() {
            @Override
            public void run() {
                List<TIMMessage> msgs = Collections.singletonList(msg);
                for (TIMMessageListener listener : listeners) {
                    if (listener.onNewMessages(msgs)) {
                        break;
                    }
                }
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            dispatch.run();
        } else {
            new Handler(Looper.getMainLooper()).post(dispatch);
        }
    }
}
