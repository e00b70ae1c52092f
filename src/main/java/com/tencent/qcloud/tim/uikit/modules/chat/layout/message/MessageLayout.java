/*
 * Owns a private copy of the chat's messages and draws them through an inner adapter whose
 * position 0 is a fixed-height spacer. setDataSource replaces the copy and addMessage appends to
 * it; both notify the adapter and scroll to the last row. Long presses and avatar taps are
 * forwarded to the registered OnItemClickListener, which may in turn call showItemPopMenu; the
 * menu's delete action removes the message through the SDK and then from the copy.
 */
package com.tencent.qcloud.tim.uikit.modules.chat.layout.message;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.tencent.qcloud.tim.uikit.R;
import com.tencent.qcloud.tim.uikit.component.action.PopActionClickListener;
import com.tencent.qcloud.tim.uikit.component.action.PopDialogAdapter;
import com.tencent.qcloud.tim.uikit.component.action.PopMenuAction;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.message.holder.MessageContentHolder;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfo;
import com.tencent.qcloud.tim.uikit.utils.PopWindowUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The message list of a chat, oldest at the top. Adapter position 0 is a spacer above the first
 * message, so the message at position p is message p - 1.
 */
public class MessageLayout extends RecyclerView {
    /**
     * View type of the spacer; a message kind equal to -1 would be taken for the spacer.
     */
    private static final int TYPE_HEADER = -1;
    /**
     * Filled by copying, so the caller's list can change later without affecting the view.
     */
    private final List<MessageInfo> mDataSource = new ArrayList<>();
    private OnItemClickListener mOnItemClickListener;
    private PopupWindow mPopWindow;

    public interface OnItemClickListener {
        void onMessageLongClick(View view, int position, MessageInfo messageInfo);

        void onUserIconClick(View view, int position, MessageInfo messageInfo);
    }

    public MessageLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutManager(new LinearLayoutManager(context));
        setAdapter(new MessageListAdapter());
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    public void setDataSource(List<MessageInfo> list) {
        mDataSource.clear();
        mDataSource.addAll(list);
        refresh();
    }

    public void addMessage(MessageInfo info) {
        mDataSource.add(info);
        refresh();
    }

    private void refresh() {
        getAdapter().notifyDataSetChanged();
        // The target is the size, not size - 1, because of the spacer: with 5 messages the adapter
        // has 6 items and position 5 is the last message.
        scrollToPosition(mDataSource.size());
    }

    /** The menu of one message: copy for a text, delete for any. */
    public void showItemPopMenu(final int index, final MessageInfo messageInfo, View view) {
        // final so the list's click handler can look up the tapped action by its row position.
        final List<PopMenuAction> actions = new ArrayList<>();
        if (messageInfo.getMsgType() == MessageInfo.MSG_TYPE_TEXT) {
            PopMenuAction copy = new PopMenuAction();
            copy.setActionName("复制");
            copy.setActionClickListener(new PopActionClickListener() {
                @Override
                public void onActionClick(int position, Object data) {
                    ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                    clipboard.setPrimaryClip(ClipData.newPlainText("message", ((MessageInfo) data).getText()));
                }
            });
            actions.add(copy);
        }
        PopMenuAction delete = new PopMenuAction();
        delete.setActionName("删除");
        delete.setActionClickListener(new PopActionClickListener() {
            @Override
            public void onActionClick(int position, Object data) {
                // The row goes only if the SDK reports the removal succeeded; List.remove(Object)
                // drops the first element equal to data.
                if (((MessageInfo) data).getTIMMessage().remove()) {
                    mDataSource.remove(data);
                    getAdapter().notifyDataSetChanged();
                }
            }
        });
        actions.add(delete);

        // Inflated without a parent because the popup window hosts it.
        View popView = LayoutInflater.from(getContext()).inflate(R.layout.pop_menu_layout, null);
        ListView list = popView.findViewById(R.id.pop_menu_list);
        PopDialogAdapter adapter = new PopDialogAdapter();
        list.setAdapter(adapter);
        adapter.setDataSource(actions);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View item, int position, long id) {
                // position is the menu row, while index and messageInfo come from the pressed
                // message; mPopWindow is assigned below, before any tap can happen.
                actions.get(position).getActionClickListener().onActionClick(index, messageInfo);
                mPopWindow.dismiss();
            }
        });
        int[] location = new int[2];
        // The popup opens at the pressed view's window coordinates.
        view.getLocationInWindow(location);
        mPopWindow = PopWindowUtil.popupWindow(popView, this, location[0], location[1]);
    }

    private class MessageListAdapter extends Adapter<ViewHolder> {

        @Override
        public int getItemCount() {
            // One more than the messages for the spacer, so an empty chat still has one item.
            return mDataSource.size() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            // Shifted by one: position 3 uses the message at index 2.
            return position == 0 ? TYPE_HEADER : mDataSource.get(position - 1).getMsgType();
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            if (viewType == TYPE_HEADER) {
                View spacer = new View(parent.getContext());
                // 8dp in pixels: at density 3.0 the spacer is 24 px tall.
                spacer.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, (int) (8 * getResources().getDisplayMetrics().density)));
                return new ViewHolder(spacer) {
                };
            }
            return MessageContentHolder.Factory.getInstance(parent, viewType);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            // The spacer has nothing to bind.
            if (position == 0) {
                return;
            }
            final MessageInfo info = mDataSource.get(position - 1);
            final MessageContentHolder contentHolder = (MessageContentHolder) holder;
            contentHolder.layoutViews(info, position);
            // The time shows above the first message and after a pause of over five minutes
            MessageInfo previous = position > 1 ? mDataSource.get(position - 2) : null;
            // Message times are seconds, so 300 is five minutes: a message at 1290 after one at
            // 1000 hides its time, one at 1301 shows it.
            contentHolder.chatTimeText.setVisibility(previous == null || info.getMsgTime() - previous.getMsgTime() > 300 ? View.VISIBLE : View.GONE);
            contentHolder.msgContentFrame.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (mOnItemClickListener != null) {
                        // getAdapterPosition gives the row's current place, including the spacer
                        // offset, not the position it was bound at.
                        mOnItemClickListener.onMessageLongClick(v, contentHolder.getAdapterPosition(), info);
                    }
                    // Returning true consumes the long press, so no plain click follows it.
                    return true;
                }
            });
            View.OnClickListener iconClick = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.onUserIconClick(v, contentHolder.getAdapterPosition(), info);
                    }
                }
            };
            // Both avatars share one listener; only the visible one can be tapped, since
            // layoutViews hides the other.
            contentHolder.leftUserIcon.setOnClickListener(iconClick);
            contentHolder.rightUserIcon.setOnClickListener(iconClick);
        }
    }
}
