/*
 * Renders a house-viewing chat card that binds no text from the message; tapping its root layout
 * posts a YijingSendViewHouseEvent with the message's invite id on the default EventBus.
 * layoutViews and layoutVariableViews each set the same listener, so the one that runs last
 * replaces the other and any listener left from a previously bound message.
 */
package com.tencent.qcloud.tim.uikit.modules.chat.layout.message.holder;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.tencent.qcloud.tim.uikit.R;
import com.tencent.qcloud.tim.uikit.event.YijingSendViewHouseEvent;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfo;

import org.greenrobot.eventbus.EventBus;

// 看房布局
public class MessageViewHouseHolder extends MessageContentHolder implements ICustomMessageViewGroup {
    private LinearLayout mLlRoot;

    public MessageViewHouseHolder(View itemView) {
        super(itemView);
    }

    @Override
    public int getVariableLayout() {
        return R.layout.holder_view_house_layout;
    }

    @Override
    public void initVariableViews() {
        // Must run before the layout methods, which set a listener on mLlRoot.
        mLlRoot = rootView.findViewById(R.id.ll_root);
    }

    @Override
    public void layoutViews(MessageInfo msg, int position) {
        super.layoutViews(msg, position);
        mLlRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The event carries the invite id read at tap time from the message captured by
                // this listener.
                EventBus.getDefault().post(new YijingSendViewHouseEvent(msg.getInviteId()));
            }
        });
    }

    @Override
    public void layoutVariableViews(MessageInfo msg, int position) {

        mLlRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventBus.getDefault().post(new YijingSendViewHouseEvent(msg.getInviteId()));
            }
        });
    }

    /**
     * Resets the root to the time text at index 0 plus the item view at index 1 when it is
     * non-null.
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
        // A null view keeps the frame's current content instead of clearing it.
        if (view != null) {
            msgContentFrame.removeAllViews();
            msgContentFrame.addView(view);
        }
    }

}
