/*
 * Lists viewer records. Each row shows the viewer's avatar, name and a line giving the view time
 * and how many seconds they watched, plus a send-message button. The display name prefers an entry
 * found through DBUtils for the user id and falls back to the nickname from the record. The button
 * hands the user id and the record's nickname to the onItemSendMsg listener.
 */
package com.welvaza.agent.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.tencent.qcloud.tim.uikit.utils.DBUtils;
import com.welvaza.agent.R;
import com.welvaza.agent.bean.VisibleBean;
import com.welvaza.agent.glide.ImgLoader;

import java.util.List;

public class FragmentVisibleAdapter extends RecyclerView.Adapter<FragmentVisibleAdapter.ViewHodler> {


    private Context context;
    private List<VisibleBean.DataBean.ListBean> mList;
    private LayoutInflater inflater;
    private onItemSendMsg onItemSendMsg;

    public void setOnItemSendMsg(FragmentVisibleAdapter.onItemSendMsg onItemSendMsg) {
        this.onItemSendMsg = onItemSendMsg;
    }

    public FragmentVisibleAdapter(Context context, List<VisibleBean.DataBean.ListBean> list) {
        this.context = context;
        this.mList = list;
        inflater = LayoutInflater.from(context);

    }

    @NonNull
    @Override
    public ViewHodler onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        return new ViewHodler(inflater.inflate(R.layout.fragment_visible_item, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHodler viewHodler, final int position) {
        // A non-null DBUtils result for this user id takes priority over the server nickname. The
        // lookup runs a second time to read its name.
        if (DBUtils.getInstance().selectisData(mList.get(position).getUserId()) != null) {
            viewHodler.mNickname.setText(DBUtils.getInstance().selectisData(mList.get(position).getUserId()).getName());
        } else {
            viewHodler.mNickname.setText(mList.get(position).getNickname());
        }
        ImgLoader.display(mList.get(position).getUserHeaderImg(), viewHodler.mHead);
        // Builds text such as "<addtime>浏览了30秒" from the add-time string and the duration in
        // seconds.
        viewHodler.mContent.setText(mList.get(position).getAddtimeString() + "浏览了" + mList.get(position).getDuration() + "秒");
        viewHodler.mSendMsg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rows with a null or empty user id ignore the tap. Otherwise the record's
                // nickname is passed, not the name shown from DBUtils, and the listener must
                // already be set.
                if (mList.get(position).getUserId()!=null&&!"".equals(mList.get(position).getUserId())){
                    Log.e("WeChat",mList.get(position).getNickname()+mList.get(position).getUserId());
                    onItemSendMsg.sendMsg(mList.get(position).getUserId(),mList.get(position).getNickname());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    class ViewHodler extends RecyclerView.ViewHolder {

        private RoundedImageView mHead;
        private TextView mNickname;
        private TextView mContent;
        private TextView mSendMsg;

        public ViewHodler(View view) {
            super(view);
            mHead = view.findViewById(R.id.rv_head);
            mNickname = view.findViewById(R.id.tv_nickname);
            mContent = view.findViewById(R.id.tv_content);
            mSendMsg = view.findViewById(R.id.tv_send_msg);
        }
    }

    /**
     * Callback for the send-message button; it receives the viewer's user id and nickname.
     */
    public interface onItemSendMsg {
        void sendMsg(String userId, String nickname);
    }
}
