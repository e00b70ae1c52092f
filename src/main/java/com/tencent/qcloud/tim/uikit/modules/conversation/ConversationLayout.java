/*
 * Wraps a conversation list in a frame and connects its adapter to the shared
 * ConversationManagerKit, which pushes fresh lists into it. Until initDefault() runs there is no
 * adapter, so the attach and visibility hooks do nothing; after it, the adapter is registered
 * while the view is attached and removed on detach, and each attach or return to view reloads the
 * list.
 */
package com.tencent.qcloud.tim.uikit.modules.conversation;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.tencent.qcloud.tim.uikit.modules.conversation.base.ConversationInfo;

/**
 * The conversation list screen part; initDefault() fills it and keeps it up to date while shown.
 */
public class ConversationLayout extends FrameLayout {
    private ConversationListLayout mConversationList;
    private ConversationListAdapter mAdapter;

    public ConversationLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mConversationList = new ConversationListLayout(context);
        addView(mConversationList, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void initDefault() {
        mAdapter = new ConversationListAdapter();
        mConversationList.setAdapter(mAdapter);
        // addAdapter skips an adapter already registered, so this and the register in
        // onAttachedToWindow never add it twice.
        ConversationManagerKit.getInstance().addAdapter(mAdapter);
        ConversationManagerKit.getInstance().loadConversation();
    }

    public ConversationListLayout getConversationList() {
        return mConversationList;
    }

    public void setConversationTop(int index, ConversationInfo conversation) {
        ConversationManagerKit.getInstance().setConversationTop(conversation);
    }

    public void deleteConversation(int index, ConversationInfo conversation) {
        ConversationManagerKit.getInstance().deleteConversation(conversation);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mAdapter != null) {
            // Re-registers after a detach, since onDetachedFromWindow took the adapter out of the
            // manager.
            ConversationManagerKit.getInstance().addAdapter(mAdapter);
            ConversationManagerKit.getInstance().loadConversation();
        }
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // A list shown again (a tab brought back) shows the latest conversations and pins
        if (mAdapter != null && isShown()) {
            ConversationManagerKit.getInstance().loadConversation();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the manager pushing lists into a view that is off screen; removing an adapter that
        // isn't registered changes nothing.
        ConversationManagerKit.getInstance().removeAdapter(mAdapter);
    }
}
