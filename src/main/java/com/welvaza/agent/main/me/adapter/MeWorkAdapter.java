/*
 * Binds video entries to cells that show a cover image and a like count. Tapping a cell opens
 * VideoPlayActivity at that position with the whole list. notifidate swaps the list and rebinds
 * every cell, and getItemCount reads the current list's size, so the list must never be null.
 */
package com.welvaza.agent.main.me.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.welvaza.agent.R;
import com.welvaza.agent.activity.VideoPlayActivity;
import com.welvaza.agent.bean.VideoBean;
import com.welvaza.agent.glide.ImgLoader;
import com.welvaza.agent.utils.FastClick;

import java.util.ArrayList;
import java.util.List;

/**
 * 个人主页下的作品Adapter
 */

public class MeWorkAdapter extends RecyclerView.Adapter<MeWorkAdapter.ViewHodler> {
    private Context context;
    private LayoutInflater inflater;
    /**
     * Kept by reference, not copied. The click handler casts it to ArrayList, so callers must pass
     * one.
     */
    private List<VideoBean.DataBean.ListBean> mList;

    public MeWorkAdapter(Context context, List<VideoBean.DataBean.ListBean> list) {
        this.context=context;
        this.mList = list;
        inflater = LayoutInflater.from(context);
    }
    /**
     * 刷新数据
     */
    public void notifidate(List<VideoBean.DataBean.ListBean> list){
        // Only the reference changes, and every cell is rebound, with no per-item updates.
        this.mList=list;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHodler onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHodler(inflater.inflate(R.layout.adpter_me_work,parent,false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHodler hodler, int position) {
        ImgLoader.display(mList.get(position).getCoverUrl(),hodler.mIvbg);
        hodler.mZanNum.setText(mList.get(position).getLikes());
        hodler.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Playback is skipped when FastClick.isFastClick() returns true. Otherwise the
                // bind-time position and the full list are passed on.
                if (! FastClick.isFastClick()){
                    VideoPlayActivity.forwardVideoPlay(context,position,0, (ArrayList<VideoBean.DataBean.ListBean>) mList, "noenter");
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        return mList.size();
    }
    /**
     * Holds the cover image and the like-count text from adpter_me_work.
     */
    class ViewHodler extends RecyclerView.ViewHolder {
        private RoundedImageView mIvbg;
        private TextView mZanNum;
        public ViewHodler(View view) {
            super(view);
            mZanNum=view.findViewById(R.id.tv_zan_num);
            mIvbg=view.findViewById(R.id.iv_bg);
        }
    }

}
