/*
 * Displays video items as cover images, loading each item's gif URL into a rounded image view
 * through ImgLoader. Tapping a row opens VideoPlayActivity with the whole list and the tapped
 * index. The adapter keeps a reference to the caller's list, and notifidate swaps that reference
 * and redraws every row.
 */
package com.welvaza.agent.main.me.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.makeramen.roundedimageview.RoundedImageView;
import com.welvaza.agent.R;
import com.welvaza.agent.activity.VideoPlayActivity;
import com.welvaza.agent.bean.VideoBean;
import com.welvaza.agent.glide.ImgLoader;
import com.welvaza.agent.utils.FastClick;

import java.util.ArrayList;
import java.util.List;

public class UserCollectionAdapter extends RecyclerView.Adapter<UserCollectionAdapter.ViewHodler> {

    private LayoutInflater inflater;
    private List<VideoBean.DataBean.ListBean> mList;
    private Context context;

    public UserCollectionAdapter(Context context, List<VideoBean.DataBean.ListBean> mList){
        this.context = context;
        this.mList = mList;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * Keeps the passed list by reference and redraws all rows, not just changed ones; the list
     * must not be null, because getItemCount reads its size.
     */
    public void notifidate(List<VideoBean.DataBean.ListBean> mList){
        this.mList = mList;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHodler onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHodler(inflater.inflate(R.layout.adpter_user_collection, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHodler holder, final int position) {
        ImgLoader.display(mList.get(position).getGifUrl(), holder.mIvCover);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ignores the tap when FastClick reports it as too quick.
                if (FastClick.isFastClick())return;
                // Sends the full list, cast to ArrayList, and the position captured when the row
                // was bound as the starting index.
                VideoPlayActivity.forwardVideoPlay(context, position, 0, (ArrayList<VideoBean.DataBean.ListBean>) mList,"noenter");
            }
        });
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    class ViewHodler extends RecyclerView.ViewHolder{
        private  RoundedImageView mIvCover;

        public ViewHodler(View itemView) {
            super(itemView);
            // The cover view is looked up once per holder and reused on every bind.
            mIvCover = itemView.findViewById(R.id.iv_cover);
        }
    }
}
