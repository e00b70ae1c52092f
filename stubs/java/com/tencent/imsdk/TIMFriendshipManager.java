// Stand-in for the IM SDK's profile and friendship calls (com.tencent.imsdk), answered by the
// in-process IMServer for the logged-in user.
package com.tencent.imsdk;

import com.tencent.imsdk.friendship.TIMFriend;
import com.tencent.imsdk.friendship.TIMFriendResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TIMFriendshipManager {
    private static final TIMFriendshipManager sInstance = new TIMFriendshipManager();
    private static final String NOT_LOGGED_IN = "not logged in";

    public static TIMFriendshipManager getInstance() {
        return sInstance;
    }

    private static String self() {
        return TIMManager.getInstance().getLoginUser();
    }

    public void getSelfProfile(TIMValueCallBack<TIMUserProfile> callBack) {
        if (self().isEmpty()) {
            callBack.onError(IMServer.ERR_NOT_LOGGED_IN, NOT_LOGGED_IN);
            return;
        }
        callBack.onSuccess(IMServer.get().profile(self()));
    }

    /** One profile per id, in the order asked. */
    public void getUsersProfile(List<String> identifiers, boolean forceUpdate, TIMValueCallBack<List<TIMUserProfile>> callBack) {
        // forceUpdate is ignored here, while the SDK fetches fresh profiles from its server when
        // it is true; the callback also fires before the method returns, unlike the SDK's later
        // answer.
        List<TIMUserProfile> list = new ArrayList<>();
        for (String id : identifiers) {
            list.add(IMServer.get().profile(id));
        }
        callBack.onSuccess(list);
    }

    public void getFriendList(TIMValueCallBack<List<TIMFriend>> callBack) {
        if (self().isEmpty()) {
            callBack.onError(IMServer.ERR_NOT_LOGGED_IN, NOT_LOGGED_IN);
            return;
        }
        IMServer server = IMServer.get();
        synchronized (server) {
            callBack.onSuccess(server.toFriends(self(), new ArrayList<>(server.friendsOf(self()).keySet())));
        }
    }

    /** Sets the remark ("Tag_SNS_IM_Remark") of one of the user's friends. */
    public void modifyFriend(String identifier, HashMap<String, Object> values, TIMCallBack callBack) {
        IMServer server = IMServer.get();
        synchronized (server) {
            if (self().isEmpty() || !server.friendsOf(self()).containsKey(identifier)) {
                callBack.onError(IMServer.ERR_NOT_FRIEND, "not a friend");
                return;
            }
            // Only the remark is read from values; the SDK's modifyFriend also accepts other
            // friend fields, which this stub drops.
            Object remark = values.get("Tag_SNS_IM_Remark");
            if (remark != null) {
                server.friendsOf(self()).put(identifier, remark.toString());
            }
        }
        callBack.onSuccess();
    }

    public void addBlackList(List<String> identifiers, TIMValueCallBack<List<TIMFriendResult>> callBack) {
        changeBlackList(identifiers, true, callBack);
    }

    public void deleteBlackList(List<String> identifiers, TIMValueCallBack<List<TIMFriendResult>> callBack) {
        changeBlackList(identifiers, false, callBack);
    }

    private void changeBlackList(List<String> identifiers, boolean add, TIMValueCallBack<List<TIMFriendResult>> callBack) {
        if (self().isEmpty()) {
            callBack.onError(IMServer.ERR_NOT_LOGGED_IN, NOT_LOGGED_IN);
            return;
        }
        List<TIMFriendResult> results = new ArrayList<>();
        IMServer server = IMServer.get();
        synchronized (server) {
            for (String id : identifiers) {
                if (add) {
                    server.blacklistOf(self()).add(id);
                } else {
                    server.blacklistOf(self()).remove(id);
                }
                results.add(new TIMFriendResult(id));
            }
        }
        callBack.onSuccess(results);
    }

    public void getBlackList(TIMValueCallBack<List<TIMFriend>> callBack) {
        if (self().isEmpty()) {
            callBack.onError(IMServer.ERR_NOT_LOGGED_IN, NOT_LOGGED_IN);
            return;
        }
        IMServer server = IMServer.get();
        synchronized (server) {
            callBack.onSuccess(server.toFriends(self(), new ArrayList<>(server.blacklistOf(self()))));
        }
    }
}
