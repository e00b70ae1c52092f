/*
 * Shows a request to swap phone numbers or the other account kind inside a chat, with agree and
 * refuse buttons for the receiver only. Binding reads the message kind and which side sent it,
 * checks the stored answered exchange ids, and wires both buttons to post events on the default
 * EventBus carrying the exchange id; the event handlers do the answering.
 */
package com.tencent.qcloud.tim.uikit.modules.chat.layout.message.holder;

import android.view.View;
import android.widget.TextView;

import com.tencent.qcloud.tim.uikit.R;
import com.tencent.qcloud.tim.uikit.event.WxChangeAgree;
import com.tencent.qcloud.tim.uikit.event.WxChangeReject;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfo;
import com.tencent.qcloud.tim.uikit.utils.SharedPreferenceUtils;

import org.greenrobot.eventbus.EventBus;

// 交换微信/电话请求: the receiver agrees or refuses once
public class MessageExchangeRequestHolder extends MessageContentHolder {
    private TextView mRequest;
    private View mButtons;
    private TextView mAgree;
    private TextView mRefuse;

    public MessageExchangeRequestHolder(View itemView) {
        super(itemView);
    }

    @Override
    public int getVariableLayout() {
        return R.layout.holder_exchange_request;
    }

    @Override
    public void initVariableViews() {
        mRequest = rootView.findViewById(R.id.tv_request);
        mButtons = rootView.findViewById(R.id.ll_buttons);
        mAgree = rootView.findViewById(R.id.tv_agree);
        mRefuse = rootView.findViewById(R.id.tv_refuse);
    }

    @Override
    public void layoutVariableViews(final MessageInfo msg, int position) {
        // Only MSG_TYPE_PHONE_REQUEST gives "电话"; any other kind bound here gives "微信".
        String what = msg.getMsgType() == MessageInfo.MSG_TYPE_PHONE_REQUEST ? "电话" : "微信";
        mRequest.setText(msg.isSelf() ? "已发送交换" + what + "请求" : "对方请求与你交换" + what);
        boolean answered = SharedPreferenceUtils.getInstance().getExchangeId().contains(msg.getExchangeId());
        // Buttons hide on the sender's own copy and once this exchange id is among the stored
        // answered ids, so a rebind after answering no longer offers them.
        mButtons.setVisibility(msg.isSelf() || answered ? View.GONE : View.VISIBLE);
        mAgree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The boolean marks a phone request. Listeners are set on every bind because a
                // recycled holder must post for the message it now shows.
                EventBus.getDefault().post(new WxChangeAgree(msg.getExchangeId(), msg.getMsgType() == MessageInfo.MSG_TYPE_PHONE_REQUEST));
            }
        });
        mRefuse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new WxChangeReject(msg.getExchangeId()));
            }
        });
    }
}
