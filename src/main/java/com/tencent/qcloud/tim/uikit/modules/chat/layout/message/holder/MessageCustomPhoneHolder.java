/*
 * Renders a custom chat message as a phone card: a label naming the chat partner above a number,
 * where tapping the bottom area posts that number as a PostPhoneEvent on the default EventBus.
 * initVariableViews binds the views and sets the label once, while layoutViews and
 * layoutVariableViews both fill the number from the message's accepter WeChat account field. The
 * label depends on the static AppConfig.toUserId and AppConfig.nickName, so those must be set
 * before the views are initialized.
 */
package com.tencent.qcloud.tim.uikit.modules.chat.layout.message.holder;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.qcloud.tim.uikit.AppConfig;
import com.tencent.qcloud.tim.uikit.R;
import com.tencent.qcloud.tim.uikit.event.PostPhoneEvent;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfo;
import com.tencent.qcloud.tim.uikit.utils.DBUtils;

import org.greenrobot.eventbus.EventBus;

// 手机号布局
public class MessageCustomPhoneHolder extends MessageContentHolder implements ICustomMessageViewGroup {
    private TextView mNickName;
    private TextView mPhone;

    public MessageCustomPhoneHolder(View itemView) {
        super(itemView);
    }

    @Override
    public int getVariableLayout() {
        return R.layout.holder_custom_agree_phone;
    }

    @Override
    public void initVariableViews() {
        mNickName = rootView.findViewById(R.id.tv_nickname);
        mPhone = rootView.findViewById(R.id.tv_phone);
        rootView.findViewById(R.id.ll_bottom).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is read at tap time and trimmed, so the event carries whatever the
                // latest layout call wrote.
                EventBus.getDefault().post(new PostPhoneEvent(mPhone.getText().toString().trim()));
            }
        });
        // Prefers the DBUtils record name for AppConfig.toUserId and falls back to
        // AppConfig.nickName when the record or its name is null; the lookup can run up to three
        // times.
        if(DBUtils.getInstance().selectisData(AppConfig.toUserId)!=null&&DBUtils.getInstance().selectisData(AppConfig.toUserId).getName()!=null)
        {
            mNickName.setText(DBUtils.getInstance().selectisData(AppConfig.toUserId).getName()+"的手机号:");
        }else
        {
            mNickName.setText(AppConfig.nickName+"的手机号:");
        }
    }

    @Override
    public void layoutViews(MessageInfo msg, int position) {
        super.layoutViews(msg, position);

        // Same assignment as in layoutVariableViews, so the number is filled whichever of the two
        // binding paths runs.
        mPhone.setText(msg.getAccepterWechatAccount());
    }

    @Override
    public void layoutVariableViews(MessageInfo msg, int position) {

        mPhone.setText(msg.getAccepterWechatAccount());
    }

    /**
     * Rebuilds the root so that the time text sits at index 0 and the item view at index 1; a null
     * view leaves only the time text.
     */
    @Override
    public void addMessageItemView(View view) {
        ((RelativeLayout) rootView).removeAllViews();
        ((RelativeLayout) rootView).addView(chatTimeText, 0);
        if (view != null) {
            ((RelativeLayout) rootView).addView(view, 1);
        }
    }

    @Override
    public void addMessageContentView(View view) {
        // A null view keeps the existing content instead of clearing the frame.
        if (view != null) {
            msgContentFrame.removeAllViews();
            msgContentFrame.addView(view);
        }
    }

}
