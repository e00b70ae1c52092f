/*
 * Binds ConversationInfo rows into the list's item views. The manager replaces the whole data list
 * through setDataSource; each bind looks up a locally stored name by conversation id, formats the
 * last-message time, caps the unread badge and loads the avatar with Glide. Click and long-press
 * go to the listeners held by the owning ConversationListLayout, read when the touch happens, so
 * they can be set after binding.
 */
package com.tencent.qcloud.tim.uikit.modules.conversation;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.tencent.qcloud.tim.uikit.R;
import com.tencent.qcloud.tim.uikit.event.ReMarkEvent;
import com.tencent.qcloud.tim.uikit.modules.conversation.base.ConversationInfo;
import com.tencent.qcloud.tim.uikit.utils.DBUtils;

import org.greenrobot.eventbus.EventBus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Rows of the conversation list: avatar, the stored name (remark) or the peer's nickname, the last
 * message, its time and the unread count; pinned rows are tinted.
 */
public class ConversationListAdapter extends RecyclerView.Adapter<ConversationListAdapter.ViewHolder> {
    /**
     * Replaced wholesale by setDataSource; the manager hands each adapter its own copy, so changes
     * to this list don't reach other adapters.
     */
    public List<ConversationInfo> mDataSource = new ArrayList<>();
    private ConversationListLayout mListLayout;

    public void setDataSource(List<ConversationInfo> list) {
        mDataSource = list;
        notifyDataSetChanged();
    }

    public void notifityItem(int position) {
        notifyItemChanged(position);
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // The adapter only works inside a ConversationListLayout: the cast fails for any other
        // RecyclerView, and the click handlers need the listeners this field gives.
        mListLayout = (ConversationListLayout) recyclerView;
    }

    @Override
    public int getItemCount() {
        return mDataSource.size();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.conversation_adapter_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        final ConversationInfo info = mDataSource.get(position);
        DBUtils.User user = DBUtils.getInstance().selectisData(info.getId());
        // A name stored in the local user table wins over the title, which is the peer's nickname
        // or, lacking one, its id.
        holder.title.setText(user != null ? user.getName() : info.getTitle());
        holder.lastMessage.setText(info.getLastMessage());
        // The time is in seconds, so it is multiplied by 1000 for Date; a time of 0 (no last
        // message) shows nothing.
        holder.time.setText(info.getLastMessageTime() > 0 ? new SimpleDateFormat("MM-dd HH:mm").format(new Date(info.getLastMessageTime() * 1000)) : "");
        holder.unread.setVisibility(info.getUnRead() > 0 ? View.VISIBLE : View.GONE);
        // A count of 150 shows "99+", 7 shows "7"; at 0 the badge is hidden though its text is
        // still set to "0".
        holder.unread.setText(info.getUnRead() > 99 ? "99+" : String.valueOf(info.getUnRead()));
        holder.itemView.setBackgroundResource(info.isTop() ? R.color.conversation_top_bg : R.color.conversation_bg);
        Glide.with(holder.icon).load(info.getIconUrl())
                .apply(new RequestOptions().placeholder(R.drawable.chat_default_avatar).error(R.drawable.chat_default_avatar))
                .into(holder.icon);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListLayout.getOnItemClickListener() != null) {
                    // getAdapterPosition is read at click time, so the position reflects moves
                    // since the bind.
                    mListLayout.getOnItemClickListener().onItemClick(v, holder.getAdapterPosition(), info);
                }
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Where the screen sets no long-press action, a long press edits the peer's remark
                if (mListLayout.getOnItemLongClickListener() != null) {
                    mListLayout.getOnItemLongClickListener().OnItemLongClick(v, holder.getAdapterPosition(), info);
                } else {
                    EventBus.getDefault().post(new ReMarkEvent(info.getId(), holder.getAdapterPosition()));
                }
                // Returning true consumes the long press, so no click follows it.
                return true;
            }
        });
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView title;
        final TextView lastMessage;
        final TextView time;
        final TextView unread;

        ViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.conversation_icon);
            title = itemView.findViewById(R.id.conversation_title);
            lastMessage = itemView.findViewById(R.id.conversation_last_msg);
            time = itemView.findViewById(R.id.conversation_time);
            unread = itemView.findViewById(R.id.conversation_unread);
        }
    }
}
