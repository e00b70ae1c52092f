/*
 * Binds rental listings into cards of the lease_adapter layout: cover and poster avatar images
 * through ImgLoader, price, area in square metres, a room, hall and bath summary, house name and
 * poster nickname. Tapping a card opens VideoPlayActivity with a one-item list holding that
 * listing together with the page value set through setPage. Tapping the rob icon hands the row
 * index and listing to the Robinterface. setData swaps the whole list, while robNotifity and
 * remotePosition drop a single row.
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

import com.makeramen.roundedimageview.RoundedImageView;
import com.welvaza.agent.R;
import com.welvaza.agent.activity.VideoPlayActivity;
import com.welvaza.agent.bean.VideoBean;
import com.welvaza.agent.glide.ImgLoader;
import com.welvaza.agent.main.index.inter.Robinterface;
import com.welvaza.agent.utils.FastClick;
import com.welvaza.agent.utils.RoundRectLayout;

import java.util.ArrayList;

public class LeaseAdapter extends RecyclerView.Adapter<LeaseAdapter.ViewHodler> {

    /**
     * Stores the given list itself, so removals through remotePosition or robNotifity also shrink
     * the caller's list.
     */
    public LeaseAdapter(Context context, ArrayList<VideoBean.DataBean.ListBean> list) {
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
     * Replaces the list reference and redraws every row; a null list makes the next getItemCount
     * throw NullPointerException.
     */
    public void setData(ArrayList<VideoBean.DataBean.ListBean> list){
        this.mList = list;
        notifyDataSetChanged();


    }
    @NonNull
    @Override
    public ViewHodler onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHodler(inflater.inflate(R.layout.lease_adapter, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHodler holder, int position) {

        ImgLoader.display(mList.get(position).getCoverUrl(),holder.mIvBg);
        ImgLoader.display(mList.get(position).getUserHeaderImg(),holder.mRiAvaer);

        holder.mPrice.setText(mList.get(position).getPrice()+"");
        holder.mArea.setText(mList.get(position).getArea()+ "㎡");

        // Example: room 3, halls 2 and bath 1 give the text 3室2厅1卫.
        holder.mType.setText(mList.get(position).getRoom() + "室"+mList.get(position).getRoomHalls() + "厅" + mList.get(position).getRoomBath()+"卫");

        holder.mAddress.setText(mList.get(position).getHouseName());
        holder.mUserName.setText(mList.get(position).getNickname());

        holder.mRlroot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap is dropped whenever FastClick.isFastClick() returns true.
                if (!FastClick.isFastClick()) {
                    // mVideoList is one list reused by every card. It is cleared first so the
                    // player receives exactly the tapped listing, at index 0 of mVideoList.
                    mVideoList.clear();
                    mVideoList.add(mList.get(position));
                    // Index 0 selects the single entry in mVideoList; mPage and the literal
                    // "noenter" are passed through unchanged.
                    VideoPlayActivity.forwardVideoPlay(
                            context,
                            0, mPage, mVideoList, "noenter");
                }
            }
        });


        holder.mIvRob.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // robinterface must be set before a rob tap, or this line throws
                // NullPointerException.
                robinterface.robPosition(position,mList.get(position));

            }
        });

    }


    /**
     * Removes one row, then rebinds every row from that index to the end so their click listeners
     * capture their new indices. Example: with 5 rows, removing index 1 leaves 4 and rebinds
     * indices 1 to 3, a count of 4 - 1 = 3. An index outside 0 to size - 1 throws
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
        private RoundedImageView mRiAvaer;
        private TextView mAddress,mArea,mType,mPrice,mUserName;
        private ImageView mIvRob;
        private RoundRectLayout roundRectLayout;

        private RelativeLayout mRlroot;


        public ViewHodler(View itemView) {
            super(itemView);
            mIvBg = itemView.findViewById(R.id.iv_bg);
            mIvRob = itemView.findViewById(R.id.iv_rob);
            mRiAvaer = itemView.findViewById(R.id.ri_avatar);
            mAddress = itemView.findViewById(R.id.tv_address);
            mArea = itemView.findViewById(R.id.tv_area);
            mType = itemView.findViewById(R.id.tv_type);
            mPrice  = itemView.findViewById(R.id.tv_price);
            mUserName =itemView.findViewById(R.id.tv_user_name);
            roundRectLayout = itemView.findViewById(R.id.rl_round);
            roundRectLayout.setRoundMode(RoundRectLayout.MODE_ALL);
            mRlroot = itemView.findViewById(R.id.rl_root);
        }
    }

    /**
     * Same removal and rebinding as remotePosition, with the same index range rule.
     */
    public void robNotifity(int position){
        mList.remove(position);
        notifyItemRemoved(position);
        notifyItemRangeChanged(position,mList.size()-position);
    }

    /**
     * After each card tap it holds exactly one listing.
     */
    private ArrayList<VideoBean.DataBean.ListBean> mVideoList = new ArrayList<>();
    private int mPage; // 判断是哪个 页面

    /**
     * Must be called before a card is tapped if the player should receive a page other than 0, the
     * int default.
     */
    public void setPage(int page) {
        mPage = page;
    }
}
