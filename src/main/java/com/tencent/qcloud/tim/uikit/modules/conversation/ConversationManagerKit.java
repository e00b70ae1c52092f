/*
 * Singleton that builds the conversation list from the IM SDK's local conversations and fans it
 * out to every registered ConversationListAdapter, and the unread total to every watcher.
 * loadConversation is the one path for this: it runs on new messages, pin changes and deletes, and
 * when the layouts call it; it reads the per-user pin list, sorts pinned rows first then newest
 * first, updates watchers, then fetches peer profiles asynchronously before pushing the list.
 * Adapters and watchers stay held until removed.
 */
package com.tencent.qcloud.tim.uikit.modules.conversation;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.tencent.imsdk.TIMConversation;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMFriendshipManager;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMMessageListener;
import com.tencent.imsdk.TIMUserProfile;
import com.tencent.imsdk.TIMValueCallBack;
import com.tencent.qcloud.tim.uikit.TUIKit;
import com.tencent.qcloud.tim.uikit.event.AgentAppoveSucessEvent;
import com.tencent.qcloud.tim.uikit.modules.conversation.base.ConversationInfo;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfo;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfoUtil;
import com.tencent.qcloud.tim.uikit.utils.SharedPreferenceUtils;
import com.tencent.qcloud.tim.uikit.utils.TUIKitLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Keeps the conversation lists and the unread total up to date with the IM service. Pinned
 * conversations come first; the pinned list is stored per login user in the preferences file
 * "<user>top_conversion_list" under "top_list", as the main screen writes it.
 */
public class ConversationManagerKit implements TIMMessageListener {
    private static final String TAG = "ConversationManagerKit";
    private static final String SP_NAME = "top_conversion_list";
    private static final String TOP_LIST = "top_list";
    // The last-message line of each kind, by MessageInfo.MSG_TYPE_*
    private static final String[] SUMMARY = {"", "[提示]", "[房源视频]", "[交换微信]", "[交换电话]", "[微信号]", "[电话]", "[看房邀约]", "[预约看房]", "[通知]"};
    private static final ConversationManagerKit sInstance = new ConversationManagerKit();
    private final List<MessageUnreadWatcher> mUnreadWatchers = new ArrayList<>();
    private final List<ConversationListAdapter> mAdapters = new ArrayList<>();
    /**
     * The last total sent to watchers; watchers hear only changes, counting from 0.
     */
    private int mUnreadTotal;

    public interface MessageUnreadWatcher {
        void updateUnread(int count);
    }

    public static ConversationManagerKit getInstance() {
        return sInstance;
    }

    /** The watcher hears each change of the unread total, and the current one if it is above 0. */
    public void addUnreadWatcher(MessageUnreadWatcher watcher) {
        if (!mUnreadWatchers.contains(watcher)) {
            mUnreadWatchers.add(watcher);
            if (mUnreadTotal > 0) {
                watcher.updateUnread(mUnreadTotal);
            }
        }
    }

    public void removeUnreadWatcher(MessageUnreadWatcher watcher) {
        mUnreadWatchers.remove(watcher);
    }

    void addAdapter(ConversationListAdapter adapter) {
        if (!mAdapters.contains(adapter)) {
            mAdapters.add(adapter);
        }
    }

    void removeAdapter(ConversationListAdapter adapter) {
        mAdapters.remove(adapter);
    }

    @Override
    public boolean onNewMessages(List<TIMMessage> msgs) {
        // Each incoming message is converted only to spot this one notice; the list itself is
        // rebuilt from the SDK below.
        for (TIMMessage msg : msgs) {
            MessageInfo info = MessageInfoUtil.TIMMessage2MessageInfo(msg);
            // The back office's notice on the agent application: the app re-checks its approval status.
            if ("admin".equals(msg.getSender()) && info.getMsgType() == MessageInfo.MSG_TYPE_NOTICE && "apply".equals(info.getAction())) {
                EventBus.getDefault().post(new AgentAppoveSucessEvent());
            }
        }
        loadConversation();
        // Returning false leaves the messages available to other listeners of the IM SDK.
        return false;
    }

    /** Reads the login user's conversations and hands them to the lists, and the unread total to the watchers. */
    public void loadConversation() {
        final List<ConversationInfo> list = new ArrayList<>();
        List<String> ids = new ArrayList<>();
        List<ConversationInfo> tops = getTopList();
        int unread = 0;
        // Every conversation starts titled with its peer id; the profile fetch below may replace
        // it with a nickname.
        for (TIMConversation conversation : TIMManager.getInstance().getConversationList()) {
            ConversationInfo info = new ConversationInfo();
            info.setId(conversation.getPeer());
            info.setTitle(conversation.getPeer());
            info.setUnRead((int) conversation.getUnreadMessageNum());
            TIMMessage last = conversation.getLastMsg();
            if (last != null) {
                MessageInfo message = MessageInfoUtil.TIMMessage2MessageInfo(last);
                // A text message shows its text, other kinds their bracketed label, e.g. msgType 4
                // gives "[交换电话]".
                info.setLastMessage(message.getMsgType() == MessageInfo.MSG_TYPE_TEXT ? message.getText() : SUMMARY[message.getMsgType()]);
                info.setLastMessageTime(last.timestamp());
            }
            for (ConversationInfo top : tops) {
                if (info.getId().equals(top.getId())) {
                    info.setTop(true);
                }
            }
            unread += info.getUnRead();
            list.add(info);
            ids.add(info.getId());
        }
        Collections.sort(list, new Comparator<ConversationInfo>() {
            @Override
            public int compare(ConversationInfo a, ConversationInfo b) {
                if (a.isTop() != b.isTop()) {
                    return a.isTop() ? -1 : 1;
                }
                // Within the pinned group and within the rest, newer last messages come first:
                // times 200 and 100 sort as 200, 100.
                return Long.compare(b.getLastMessageTime(), a.getLastMessageTime());
            }
        });
        // Watchers are told before the profile fetch, so the badge updates even if that call
        // fails.
        if (unread != mUnreadTotal) {
            mUnreadTotal = unread;
            for (Iterator<MessageUnreadWatcher> it = mUnreadWatchers.iterator(); it.hasNext(); ) {
                MessageUnreadWatcher watcher = it.next();
                // Destroyed Activities are dropped here so they get no calls and are no longer
                // referenced.
                if (watcher instanceof Activity && ((Activity) watcher).isDestroyed()) {
                    it.remove();
                } else {
                    watcher.updateUnread(unread);
                }
            }
        }
        // With no conversations the profile request is skipped and the empty list is pushed at
        // once.
        if (ids.isEmpty()) {
            showList(list);
            return;
        }
        TIMFriendshipManager.getInstance().getUsersProfile(ids, false, new TIMValueCallBack<List<TIMUserProfile>>() {
            @Override
            public void onError(int code, String desc) {
                TUIKitLog.e(TAG, "getUsersProfile err code = " + code + ", desc = " + desc);
                // On failure the list still shows, titled by peer id and without avatars.
                showList(list);
            }

            @Override
            public void onSuccess(List<TIMUserProfile> profiles) {
                for (TIMUserProfile profile : profiles) {
                    for (ConversationInfo info : list) {
                        if (info.getId().equals(profile.getIdentifier())) {
                            // An empty nickname leaves the id as the title; the face url is set
                            // either way.
                            if (!profile.getNickName().isEmpty()) {
                                info.setTitle(profile.getNickName());
                            }
                            info.setIconUrl(profile.getFaceUrl());
                        }
                    }
                }
                showList(list);
            }
        });
    }

    private void showList(List<ConversationInfo> list) {
        // Iterates a copy so an adapter added or removed during the loop doesn't break it; each
        // adapter gets its own list copy.
        for (ConversationListAdapter adapter : new ArrayList<>(mAdapters)) {
            adapter.setDataSource(new ArrayList<>(list));
        }
    }

    /** Pins the conversation, or unpins a pinned one. */
    public void setConversationTop(ConversationInfo conversation) {
        LinkedList<ConversationInfo> tops = getTopList();
        for (Iterator<ConversationInfo> it = tops.iterator(); it.hasNext(); ) {
            // Every entry with this id is removed, which also clears duplicates.
            if (it.next().getId().equals(conversation.getId())) {
                it.remove();
            }
        }
        // isTop is the row's state before the toggle: a pinned row stays removed, an unpinned one
        // is added at the front with only its id set.
        if (!conversation.isTop()) {
            ConversationInfo top = new ConversationInfo();
            top.setId(conversation.getId());
            tops.addFirst(top);
        }
        SharedPreferenceUtils.putListData(topPreferences(), TOP_LIST, tops);
        loadConversation();
    }

    public void deleteConversation(ConversationInfo conversation) {
        TIMManager.getInstance().deleteConversation(TIMConversationType.C2C, conversation.getId());
        loadConversation();
    }

    private LinkedList<ConversationInfo> getTopList() {
        return SharedPreferenceUtils.getListData(topPreferences(), TOP_LIST, ConversationInfo.class);
    }

    private SharedPreferences topPreferences() {
        // The file name starts with the login user, so each account keeps its own pin list.
        return TUIKit.getAppContext().getSharedPreferences(TIMManager.getInstance().getLoginUser() + SP_NAME, Context.MODE_PRIVATE);
    }
}
