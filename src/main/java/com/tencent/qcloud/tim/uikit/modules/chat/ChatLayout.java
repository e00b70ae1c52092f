/*
 * Builds the chat screen in its constructor, then relies on two calls from the host: initDefault
 * wires every button to an EventBus post, and setChatInfo binds the peer, the TIM conversation and
 * the message list. The click handlers, sendMessage and onNewMessages all read the shared
 * mChatInfo or mConversation, so setChatInfo has to run before the user can tap or a message is
 * sent. From setChatInfo until exitChat this view is a TIM message listener that appends the
 * peer's incoming messages and keeps the conversation marked read.
 */
package com.tencent.qcloud.tim.uikit.modules.chat;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.imsdk.TIMConversation;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMMessageListener;
import com.tencent.imsdk.TIMValueCallBack;
import com.tencent.qcloud.tim.uikit.AppConfig;
import com.tencent.qcloud.tim.uikit.R;
import com.tencent.qcloud.tim.uikit.component.TitleBarLayout;
import com.tencent.qcloud.tim.uikit.event.BdWxNumEvent;
import com.tencent.qcloud.tim.uikit.event.InvateViewEvent;
import com.tencent.qcloud.tim.uikit.event.InviteViewHouseEvent;
import com.tencent.qcloud.tim.uikit.event.PostExchangePhoneEvent;
import com.tencent.qcloud.tim.uikit.event.PostPhoneEvent;
import com.tencent.qcloud.tim.uikit.event.PostWxNum;
import com.tencent.qcloud.tim.uikit.event.TitleRightIconEvent;
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.message.MessageLayout;
import com.tencent.qcloud.tim.uikit.modules.conversation.ConversationManagerKit;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfo;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfoUtil;
import com.tencent.qcloud.tim.uikit.utils.DBUtils;
import com.tencent.qcloud.tim.uikit.utils.SharedPreferenceUtils;
import com.tencent.qcloud.tim.uikit.utils.TUIKitLog;
import com.tencent.qcloud.tim.uikit.utils.ToastUtil;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

/**
 * A one-to-one chat: title bar, message list, the app's tool row (swap WeChat, call or swap
 * phones, invite to a viewing, ask for a viewing) and the text input. The tool row and the title's
 * right icon post events the hosting fragment handles.
 */
public class ChatLayout extends LinearLayout implements TIMMessageListener {
    private static final String TAG = "ChatLayout";
    /**
     * Most messages fetched when a chat opens; nothing here loads older ones.
     */
    private static final int MESSAGE_COUNT = 200;
    public LinearLayout mLlRequestViewHouse;
    public TextView mPhone;
    private TitleBarLayout mTitleBar;
    private MessageLayout mMessageLayout;
    private EditText mInput;
    private ChatInfo mChatInfo;
    private TIMConversation mConversation;

    public ChatLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.chat_layout, this);
        mTitleBar = findViewById(R.id.chat_title_bar);
        mMessageLayout = findViewById(R.id.chat_message_layout);
        mInput = findViewById(R.id.chat_message_input);
        mPhone = findViewById(R.id.tv_chat_phone);
        mLlRequestViewHouse = findViewById(R.id.ll_request_view_house);
    }

    /**
     * Every handler reads mChatInfo at click time, so taps are only valid once setChatInfo has
     * stored it.
     */
    public void initDefault() {
        mTitleBar.setOnRightClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new TitleRightIconEvent(mChatInfo.getToUserid()));
            }
        });
        findViewById(R.id.tv_exchange_wx).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The event carries no data; the subscriber decides how the WeChat swap is done.
                EventBus.getDefault().post(new PostWxNum());
            }
        });
        mPhone.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A contact is called at once ("拨打电话"); with anyone else the numbers are swapped first
                if (SharedPreferenceUtils.getInstance().getContactId().contains(mChatInfo.getToUserid())) {
                    EventBus.getDefault().post(new PostPhoneEvent(AppConfig.phonenum));
                } else {
                    EventBus.getDefault().post(new PostExchangePhoneEvent(AppConfig.phonenum));
                }
            }
        });
        findViewById(R.id.tv_invite_view).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new InvateViewEvent(mChatInfo.getToUserid()));
            }
        });
        mLlRequestViewHouse.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new InviteViewHouseEvent(mChatInfo.getToUserid()));
            }
        });
        findViewById(R.id.tv_send).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed first, so input of only spaces sends nothing and the box keeps its text.
                String text = mInput.getText().toString().trim();
                if (!text.isEmpty()) {
                    // retry false means the row is appended when the send succeeds; the box is
                    // cleared at once, before that result arrives.
                    sendMessage(MessageInfoUtil.buildTextMessage(text), false);
                    mInput.setText("");
                }
            }
        });
    }

    /** Opens the conversation with chatInfo's peer: title, history, and new messages as they come. */
    public void setChatInfo(ChatInfo chatInfo) {
        // Kept for the click handlers and onNewMessages, which filter incoming messages by
        // getToUserid().
        mChatInfo = chatInfo;
        // A locally stored name for the peer takes precedence over the chat name passed in.
        DBUtils.User user = DBUtils.getInstance().selectisData(chatInfo.getToUserid());
        mTitleBar.setTitle(user != null ? user.getName() : chatInfo.getChatName());
        // sendMessage and markRead both use this conversation, so it must be set before either
        // runs.
        mConversation = TIMManager.getInstance().getConversation(chatInfo.getType(), chatInfo.getToUserid());
        // On error the list keeps whatever it showed before; only a log line records the failure.
        mConversation.getMessage(MESSAGE_COUNT, new TIMValueCallBack<List<TIMMessage>>() {
            @Override
            public void onError(int code, String desc) {
                TUIKitLog.e(TAG, "getMessage err code = " + code + ", desc = " + desc);
            }

            @Override
            public void onSuccess(List<TIMMessage> msgs) {
                mMessageLayout.setDataSource(MessageInfoUtil.TIMMessages2MessageInfos(msgs));
            }
        });
        markRead();
        // From here every incoming message reaches onNewMessages until exitChat removes this
        // listener.
        TIMManager.getInstance().addMessageListener(this);
        if (TextUtils.isEmpty(chatInfo.getWxNum())) {
            // Posted once the screen is shown, when its fragment listens
            post(new Runnable() {
                @Override
                public void run() {
                    EventBus.getDefault().post(new BdWxNumEvent());
                }
            });
        }
    }

    public TitleBarLayout getTitleBar() {
        return mTitleBar;
    }

    public MessageLayout getMessageLayout() {
        return mMessageLayout;
    }

    /** Sends a message to the peer; a retried one is in the list already. */
    public void sendMessage(final MessageInfo info, final boolean retry) {
        // On failure a toast shows the SDK's description and the list is left unchanged.
        mConversation.sendMessage(info.getTIMMessage(), new TIMValueCallBack<TIMMessage>() {
            @Override
            public void onError(int code, String desc) {
                TUIKitLog.e(TAG, "sendMessage err code = " + code + ", desc = " + desc);
                ToastUtil.toastShortMessage("发送失败: " + desc);
            }

            @Override
            public void onSuccess(TIMMessage msg) {
                // A retried message already has its row, so only a first send appends one; both
                // cases reload the conversation list.
                if (!retry) {
                    mMessageLayout.addMessage(info);
                }
                ConversationManagerKit.getInstance().loadConversation();
            }
        });
    }

    @Override
    public boolean onNewMessages(List<TIMMessage> msgs) {
        // Own messages and messages from other chats are skipped; each accepted message marks the
        // chat read again, so a batch of three peer messages reloads the conversation list three
        // times.
        for (TIMMessage msg : msgs) {
            if (!msg.isSelf() && msg.getSender().equals(mChatInfo.getToUserid())) {
                mMessageLayout.addMessage(MessageInfoUtil.TIMMessage2MessageInfo(msg));
                markRead();
            }
        }
        // false leaves the batch for the other listeners too, such as the ConversationManagerKit
        // one added in TUIKit.init.
        return false;
    }

    /**
     * Marks the conversation read and reloads the conversation list so its unread count for this
     * peer drops.
     */
    private void markRead() {
        mConversation.setReadMessage();
        ConversationManagerKit.getInstance().loadConversation();
    }

    /** Stops following the conversation, leaving it read. */
    public void exitChat() {
        // The listener goes first so no message arrives after leaving; the null check covers
        // exitChat called without setChatInfo.
        TIMManager.getInstance().removeMessageListener(this);
        if (mConversation != null) {
            markRead();
        }
    }
}
