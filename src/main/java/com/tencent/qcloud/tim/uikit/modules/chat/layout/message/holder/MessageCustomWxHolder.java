/*
 * Renders a custom chat message as a WeChat account card: a label naming the chat partner, the
 * account text, and a copy button that posts that text as a CopyEvent on the default EventBus.
 * initVariableViews binds the views, wires the button and sets the label once. layoutViews and
 * layoutVariableViews both write the account from the message's accepter WeChat account field. The
 * label reads AppConfig.toUserId and AppConfig.nickName, so those must already hold the current
 * partner when the views are initialized.
 */
package com.tencent.qcloud.tim.uikit.modules.chat.layout.message.holder;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.qcloud.tim.uikit.AppConfig;
import com.tencent.qcloud.tim.uikit.R;
import com.tencent.qcloud.tim.uikit.event.CopyEvent;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfo;
import com.tencent.qcloud.tim.uikit.utils.DBUtils;

import org.greenrobot.eventbus.EventBus;

// 微信帐号布局
public class MessageCustomWxHolder extends MessageContentHolder implements ICustomMessageViewGroup {
    private TextView mNickName;
    private TextView mWxNum;
    private TextView mCopy;

    public MessageCustomWxHolder(View itemView) {
        super(itemView);
    }

    @Override
    public int getVariableLayout() {
        return R.layout.holder_custom_wx_view;
    }

    @Override
    public void initVariableViews() {
        mNickName = rootView.findViewById(R.id.tv_nickname);
        mWxNum = rootView.findViewById(R.id.tv_WechatExchangeAccept);
        mCopy = rootView.findViewById(R.id.tv_copy);
        mCopy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copies the text exactly as shown, without trimming, as it stands at tap time.
                EventBus.getDefault().post(new CopyEvent(mWxNum.getText().toString()));
            }
        });
        // Uses the DBUtils record name for AppConfig.toUserId when both the record and its name
        // are non-null, otherwise AppConfig.nickName; the record is looked up up to three times.
        if(DBUtils.getInstance().selectisData(AppConfig.toUserId)!=null&&DBUtils.getInstance().selectisData(AppConfig.toUserId).getName()!=null)
        {
            mNickName.setText(DBUtils.getInstance().selectisData(AppConfig.toUserId).getName()+"的微信号:");
        }else
        {
            mNickName.setText(AppConfig.nickName+"的微信号:");
        }
    }

    @Override
    public void layoutViews(MessageInfo msg, int position) {
        super.layoutViews(msg, position);

        // Repeats the layoutVariableViews assignment so either binding path fills the account.
        mWxNum.setText(msg.getAccepterWechatAccount());
    }

    @Override
    public void layoutVariableViews(MessageInfo msg, int position) {

        mWxNum.setText(msg.getAccepterWechatAccount());
    }

    /**
     * Clears the root and re-adds the time text at index 0, then the item view at index 1 only
     * when it is non-null.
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
        // A null view leaves the current content frame untouched.
        if (view != null) {
            msgContentFrame.removeAllViews();
            msgContentFrame.addView(view);
        }
    }

}
