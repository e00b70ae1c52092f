/*
 * Follows the same card flow as LeaseAdapter, but uses the lease_recently_adapter layout and shows
 * fewer fields: cover image, price, area, room summary and house name, with no avatar, nickname or
 * rob button. The card tap is the only listener set here. It opens VideoPlayActivity with a
 * one-item list holding the tapped listing and the page value from setPage. setData,
 * remotePosition and robNotifity change the bound list.
 */
package com.welvaza.agent.main.index.adpter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvaza.agent.R;
import com.welvaza.agent.activity.VideoPlayActivity;
import com.welvaza.agent.bean.VideoBean;
import com.welvaza.agent.glide.ImgLoader;
import com.welvaza.agent.main.index.inter.Robinterface;
import com.welvaza.agent.utils.FastClick;
import com.welvaza.agent.utils.RoundRectLayout;

import java.util.ArrayList;

public class LeaseRecentleyAdapter extends RecyclerView.Adapter<LeaseRecentleyAdapter.ViewHodler> {

    /**
     * Keeps the caller's list itself, so remotePosition and robNotifity also shrink that list.
     */
    public LeaseRecentleyAdapter(Context context, ArrayList<VideoBean.DataBean.ListBean> list) {
        this.context = context;
        this.mList = list;
        inflater = LayoutInflater.from(context);
    }

    private Context context;
    private ArrayList<VideoBean.DataBean.ListBean> mList;
    private LayoutInflater inflater;
    private Robinterface robinterface;

    public Robinterface getRobinterface() {
        return robinterface;
    }

    public void setRobinterface(Robinterface robinterface) {
        this.robinterface = robinterface;
    }

    /**
     * Replaces the list reference and rebinds every row; passing null makes getItemCount throw
     * NullPointerException.
     */
    public void setData(ArrayList<VideoBean.DataBean.ListBean> list){
        this.mList = list;
        notifyDataSetChanged();


    }
    @NonNull
    @Override
    public ViewHodler onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHodler(inflater.inflate(R.layout.lease_recently_adapter, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHodler holder, int position) {

        ImgLoader.display(mList.get(position).getCoverUrl(),holder.mIvBg);

        holder.mPrice.setText(mList.get(position).getPrice()+"");
        holder.mArea.setText(mList.get(position).getArea()+ "㎡");
        // Example: room 2, halls 1 and bath 1 give the text 2室1厅1卫.
        holder.mType.setText(mList.get(position).getRoom()+ "室"+mList.get(position).getRoomHalls() + "厅" + mList.get(position).getRoomBath()+"卫");
        holder.mAddress.setText(mList.get(position).getHouseName());

        holder.mRlroot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tap is ignored whenever FastClick.isFastClick() returns true.
                if (!FastClick.isFastClick()) {
                    // Emptied first so the player gets only the tapped listing, at index 0, which
                    // is the index passed below.
                    mVideoList.clear();
                    mVideoList.add(mList.get(position));
                    VideoPlayActivity.forwardVideoPlay(
                            context,
                            0, mPage, mVideoList, "noenter");
                }
            }
        });



    }


    /**
     * Removes the row and rebinds the rest so each listener holds its new index. Example: with 3
     * rows, removing index 0 leaves 2 and rebinds indices 0 and 1. An out-of-range index throws
     * IndexOutOfBoundsException.
     */
    public void remotePosition(int position){
        mList.remove(position);
        notifyItemRemoved(position);
        notifyItemRangeChanged(position,mList.size()-position);
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    class ViewHodler extends RecyclerView.ViewHolder {

        private ImageView mIvBg;
        private TextView mAddress,mArea,mType,mPrice;
        private RoundRectLayout roundRectLayout;

        private RelativeLayout mRlroot;


        public ViewHodler(View itemView) {
            super(itemView);
            mIvBg = itemView.findViewById(R.id.iv_bg);
            mAddress = itemView.findViewById(R.id.tv_address);
            mArea = itemView.findViewById(R.id.tv_area);
            mType = itemView.findViewById(R.id.tv_type);
            mPrice  = itemView.findViewById(R.id.tv_price);
            roundRectLayout = itemView.findViewById(R.id.rl_round);
            roundRectLayout.setRoundMode(RoundRectLayout.MODE_ALL);
            mRlroot = itemView.findViewById(R.id.rl_root);
        }
    }

    /**
     * Identical in effect to remotePosition.
     */
    public void robNotifity(int position){
        mList.remove(position);
        notifyItemRemoved(position);
        notifyItemRangeChanged(position,mList.size()-position);
    }

    /**
     * Reused for every card tap; it holds one listing after each tap.
     */
    private ArrayList<VideoBean.DataBean.ListBean> mVideoList = new ArrayList<>();
    private int mPage; // 判断是哪个 页面

    /**
     * Without a call, mPage keeps the int default of 0 when the player opens.
     */
    public void setPage(int page) {
        mPage = page;
    }
}
