/*
 * Renders a notice chat card with a title, content, an optional detail row with a separator line,
 * and a clickable root. Tapping the card posts an AgentNoticeTypeEvent with the message's action
 * on the default EventBus. initVariableViews binds the views once. layoutVariableViews does all
 * data binding and sets the visibility and the listener; layoutViews only runs the base layout.
 */
package com.tencent.qcloud.tim.uikit.modules.chat.layout.message.holder;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.qcloud.tim.uikit.R;
import com.tencent.qcloud.tim.uikit.event.AgentNoticeTypeEvent;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfo;

import org.greenrobot.eventbus.EventBus;

public class MessageNoticeHolder extends MessageContentHolder implements ICustomMessageViewGroup {
    private TextView mTitle;
    private TextView mContent;
    private RelativeLayout mRlCkxq;
    private LinearLayout mLlRoot;

    private TextView mLine;

    public MessageNoticeHolder(View itemView) {
        super(itemView);
    }

    @Override
    public int getVariableLayout() {
        return R.layout.holder_notice_layout;
    }

    @Override
    public void initVariableViews() {
        mTitle = rootView.findViewById(R.id.tv_title);
        mContent = rootView.findViewById(R.id.tv_content);
        mRlCkxq = rootView.findViewById(R.id.rl_ckxq);
        mLlRoot = rootView.findViewById(R.id.ll_root);
        mLine = rootView.findViewById(R.id.tv_line);
    }

    @Override
    public void layoutViews(MessageInfo msg, int position) {
        // Only the base layout runs here; the notice content is bound in layoutVariableViews.
        super.layoutViews(msg, position);


    }

    @Override
    public void layoutVariableViews(MessageInfo msg, int position) {
        mTitle.setText(msg.getNoticeTitle());
        mContent.setText(msg.getNoticeContent());
        // The detail row and its line are hidden when the notice type is "text" or null. Any other
        // non-null value, even an empty string, shows both, so every binding resets the
        // visibility.
        if (msg.getNoticeType() != null) {
            if (msg.getNoticeType().equals("text")) {
                mRlCkxq.setVisibility(View.GONE);
                mLine.setVisibility(View.GONE);
            } else {
                mRlCkxq.setVisibility(View.VISIBLE);
                mLine.setVisibility(View.VISIBLE);
            }
        } else {
            mRlCkxq.setVisibility(View.GONE);
            mLine.setVisibility(View.GONE);
        }
        // Set on each binding so that a tap uses the action of the message currently shown.
        mLlRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A null action makes the tap do nothing.
                if (msg.getAction() != null) {
                    EventBus.getDefault().post(new AgentNoticeTypeEvent(msg.getAction()));
                }
            }
        });
    }

    /**
     * Removes all children, then puts the time text at index 0 and a non-null item view at index
     * 1.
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
        // A null view leaves the existing frame content in place.
        if (view != null) {
            msgContentFrame.removeAllViews();
            msgContentFrame.addView(view);
        }
    }

}
