// Stand-in for the IM service: Tencent's IM servers and the native IM SDK can't run here, so this
// one in-process service keeps the users' profiles, friends with remarks, blacklists and one-to-one
// conversations with their messages and unread counts. The TIM* classes of this folder are the
// client of the logged-in user; the backend stand-in, a test or the launcher acts as any other user
// (a peer, "admin") through send(), setProfile() and addFriend(), and reads what a user received
// with getMessages(). The backend stand-in hands it each userSig it issues (issueUserSig()), and
// the client's login accepts only those.
package com.tencent.imsdk;

import com.tencent.imsdk.friendship.TIMFriend;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class IMServer {
    public static final int ERR_NOT_LOGGED_IN = 6014;
    public static final int ERR_IN_BLACKLIST = 20007;
    public static final int ERR_NOT_FRIEND = 30001;
    public static final int ERR_USER_SIG_INVALID = 70003;

    private static final IMServer sInstance = new IMServer();

    // The app's client in this process, if any (a backend started alone has none)
    volatile TIMManager client;
    private final Map<String, TIMUserProfile> profiles = new HashMap<>();
    // user -> the userSigs the app's server issued for it
    private final Map<String, Set<String>> userSigs = new HashMap<>();
    // owner -> friend -> remark
    private final Map<String, Map<String, String>> friends = new HashMap<>();
    private final Map<String, Set<String>> blacklists = new HashMap<>();
    // owner -> peer -> conversation, in order of creation
    private final Map<String, Map<String, Conv>> conversations = new HashMap<>();

    static class Conv {
        final List<TIMMessage> messages = new ArrayList<>();
        int unread;
    }

    public static IMServer get() {
        return sInstance;
    }

    public synchronized void setProfile(String id, String nickName, String faceUrl, String selfSignature) {
        TIMUserProfile p = profile(id);
        p.nickName = nickName;
        p.faceUrl = faceUrl;
        p.selfSignature = selfSignature;
    }

    /** The app's server issues a userSig for a user; login() accepts it from then on. */
    public synchronized void issueUserSig(String id, String userSig) {
        Set<String> sigs = userSigs.get(id);
        if (sigs == null) {
            sigs = new HashSet<>();
            userSigs.put(id, sigs);
        }
        sigs.add(userSig);
    }

    synchronized boolean isIssued(String id, String userSig) {
        Set<String> sigs = userSigs.get(id);
        return sigs != null && sigs.contains(userSig);
    }

    /** Makes two users friends, without remarks; a friendship that exists keeps its remarks. */
    public synchronized void addFriend(String a, String b) {
        friendsOf(a).putIfAbsent(b, "");
        friendsOf(b).putIfAbsent(a, "");
    }

    /** Sends one element from one user to another, as that user's client would. 0 or an error code. */
    public int send(String from, String to, TIMElem elem) {
        TIMMessage msg = new TIMMessage();
        msg.addElement(elem);
        return deliver(from, to, msg);
    }

    /** The messages of owner's conversation with peer, oldest first. */
    public synchronized List<TIMMessage> getMessages(String owner, String peer) {
        Conv conv = conversationsOf(owner).get(peer);
        return conv == null ? new ArrayList<TIMMessage>() : new ArrayList<>(conv.messages);
    }

    int deliver(String from, String to, TIMMessage msg) {
        synchronized (this) {
            if (blacklistOf(to).contains(from)) {
                return ERR_IN_BLACKLIST;
            }
            msg.sender = from;
            msg.receiver = to;
            msg.timestamp = System.currentTimeMillis() / 1000;
            conv(from, to).messages.add(msg);
            Conv received = conv(to, from);
            received.messages.add(msg);
            received.unread++;
        }
        TIMManager app = client;
        if (app != null && to.equals(app.getLoginUser())) {
            app.notifyNewMessage(msg);
        }
        return 0;
    }

    synchronized TIMUserProfile profile(String id) {
        TIMUserProfile p = profiles.get(id);
        if (p == null) {
            p = new TIMUserProfile(id);
            profiles.put(id, p);
        }
        return p;
    }

    synchronized Map<String, String> friendsOf(String owner) {
        Map<String, String> map = friends.get(owner);
        if (map == null) {
            map = new LinkedHashMap<>();
            friends.put(owner, map);
        }
        return map;
    }

    synchronized Set<String> blacklistOf(String owner) {
        Set<String> set = blacklists.get(owner);
        if (set == null) {
            set = new LinkedHashSet<>();
            blacklists.put(owner, set);
        }
        return set;
    }

    synchronized List<TIMFriend> toFriends(String owner, Iterable<String> ids) {
        List<TIMFriend> list = new ArrayList<>();
        for (String id : ids) {
            String remark = friendsOf(owner).get(id);
            list.add(new TIMFriend(id, remark == null ? "" : remark, profile(id)));
        }
        return list;
    }

    synchronized Map<String, Conv> conversationsOf(String owner) {
        Map<String, Conv> map = conversations.get(owner);
        if (map == null) {
            map = new LinkedHashMap<>();
            conversations.put(owner, map);
        }
        return map;
    }

    synchronized Conv conv(String owner, String peer) {
        Conv conv = conversationsOf(owner).get(peer);
        if (conv == null) {
            conv = new Conv();
            conversationsOf(owner).put(peer, conv);
        }
        return conv;
    }
}
