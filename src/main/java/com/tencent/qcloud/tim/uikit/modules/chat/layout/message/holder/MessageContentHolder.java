/*
 * Base holder of a chat row, shared by every message kind. The constructor finds the common views,
 * inflates the subclass's getVariableLayout into the bubble and then lets the subclass find its
 * own views. layoutViews sets the time, side, bubble colour and avatar, then hands over to the
 * subclass. Factory picks the subclass from the adapter's view type, with MessageTipHolder for any
 * kind it does not list.
 */
package com.tencent.qcloud.tim.uikit.modules.chat.layout.message.holder;

import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.tencent.qcloud.tim.uikit.AppConfig;
import com.tencent.qcloud.tim.uikit.R;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfo;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * A chat row: the time label, the peer's avatar on the left or the user's on the right, and the
 * bubble (msgContentFrame) holding the kind's own layout, getVariableLayout().
 */
public abstract class MessageContentHolder extends RecyclerView.ViewHolder {
    public View rootView;
    public TextView chatTimeText;
    public ViewGroup msgContentFrame;
    public ImageView leftUserIcon;
    public ImageView rightUserIcon;
    private LinearLayout msgRow;

    public MessageContentHolder(View itemView) {
        super(itemView);
        rootView = itemView;
        chatTimeText = itemView.findViewById(R.id.chat_time_tv);
        msgContentFrame = itemView.findViewById(R.id.msg_content_fl);
        leftUserIcon = itemView.findViewById(R.id.left_user_icon_view);
        rightUserIcon = itemView.findViewById(R.id.right_user_icon_view);
        msgRow = itemView.findViewById(R.id.msg_row);
        // Subclass methods run from the super constructor here, so subclass fields initialised in
        // their declarations or constructors are not yet set; initVariableViews should only look
        // up views.
        LayoutInflater.from(itemView.getContext()).inflate(getVariableLayout(), msgContentFrame, true);
        initVariableViews();
    }

    public abstract int getVariableLayout();

    public abstract void initVariableViews();

    public abstract void layoutVariableViews(MessageInfo msg, int position);

    public void layoutViews(MessageInfo msg, int position) {
        // Times are seconds, hence times 1000 for the milliseconds Date expects; the default time
        // zone applies.
        chatTimeText.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(msg.getMsgTime() * 1000)));
        boolean self = msg.isSelf();
        // Own messages align to the end, the peer's to the start.
        msgRow.setGravity(self ? Gravity.END : Gravity.START);
        msgContentFrame.setBackgroundResource(self ? R.color.chat_bubble_self : R.color.chat_bubble_peer);
        leftUserIcon.setVisibility(self ? View.GONE : View.VISIBLE);
        rightUserIcon.setVisibility(self ? View.VISIBLE : View.GONE);
        ImageView icon = self ? rightUserIcon : leftUserIcon;
        // Avatars come from two shared AppConfig urls, not from the message; the default picture
        // shows while loading and on failure.
        Glide.with(icon).load(self ? AppConfig.userRightIconurl : AppConfig.userLeftIconurl)
                .apply(new RequestOptions().placeholder(R.drawable.chat_default_avatar).error(R.drawable.chat_default_avatar))
                .into(icon);
        // Runs last so a subclass may change anything set above.
        layoutVariableViews(msg, position);
    }

    /**
     * Makes the holder of a message kind (MessageInfo.MSG_TYPE_*).
     */
    public static class Factory {
        public static MessageContentHolder getInstance(ViewGroup parent, int viewType) {
            // Every kind shares this outer row; the holder fills only its bubble.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.message_adapter_item_content, parent, false);
            switch (viewType) {
                case MessageInfo.MSG_TYPE_TEXT:
                    return new MessageTextHolder(view);
                case MessageInfo.MSG_TYPE_HOUSE_VIDEO:
                    return new MessageCustomVideoPicHolder(view);
                // Both swap requests share one holder.
                case MessageInfo.MSG_TYPE_WX_REQUEST:
                case MessageInfo.MSG_TYPE_PHONE_REQUEST:
                    return new MessageExchangeRequestHolder(view);
                case MessageInfo.MSG_TYPE_WX_ACCEPT:
                    return new MessageCustomWxHolder(view);
                case MessageInfo.MSG_TYPE_PHONE_ACCEPT:
                    return new MessageCustomPhoneHolder(view);
                case MessageInfo.MSG_TYPE_INVITE:
                    return new MessageInvitateHolder(view);
                case MessageInfo.MSG_TYPE_VIEW_HOUSE:
                    return new MessageViewHouseHolder(view);
                case MessageInfo.MSG_TYPE_NOTICE:
                    return new MessageNoticeHolder(view);
                default:
                    // Any view type not listed above falls back to a tip row.
                    return new MessageTipHolder(view);
            }
        }
    }
}
