/*
 * Shows a one-line notice in the chat, picking its wording from the custom message's "type" and
 * from which side sent it.
 */
package com.tencent.qcloud.tim.uikit.modules.chat.layout.message.holder;

import android.view.View;
import android.widget.TextView;

import com.tencent.qcloud.tim.uikit.R;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfo;

// 提示: a refused exchange, a blacklisting, or a kind this version can't show
public class MessageTipHolder extends MessageContentHolder {
    private TextView mTip;

    public MessageTipHolder(View itemView) {
        super(itemView);
    }

    @Override
    public int getVariableLayout() {
        return R.layout.holder_tip;
    }

    @Override
    public void initVariableViews() {
        mTip = rootView.findViewById(R.id.tv_tip);
    }

    @Override
    public void layoutVariableViews(MessageInfo msg, int position) {
        // Calling equals on the literal keeps this working when getCustomType returns null, as for
        // a message with no type field or unparsable JSON; such messages fall through to the
        // unsupported text.
        if ("WechatExchangeRefuse".equals(msg.getCustomType())) {
            mTip.setText(msg.isSelf() ? "你已拒绝对方的交换请求" : "对方拒绝了你的交换请求");
        } else if ("addblack".equals(msg.getCustomType())) {
            mTip.setText(msg.isSelf() ? "你已将对方加入黑名单" : "对方已将你加入黑名单");
        } else {
            mTip.setText("[暂不支持的消息]");
        }
    }
}
