/*
 * Binds for-sale listings into cards of the sale_adapter layout and derives a price per square
 * metre for each one. Each bind shows the price with the 万 suffix, the area, a room, hall and bath
 * summary, house name, nickname, and the cover and avatar images, then computes the unit price
 * from the price and area strings. Tapping a card opens VideoPlayActivity with a one-item list of
 * that listing and mPage. Tapping the rob icon passes the index and listing to the Robinterface,
 * and robNotifity removes a row.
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

public class SaleAdapter extends RecyclerView.Adapter<SaleAdapter.ViewHodler> {

    /**
     * Keeps the caller's list itself, so robNotifity also removes from that list.
     */
    public SaleAdapter(Context context, ArrayList<VideoBean.DataBean.ListBean> list) {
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
     * Must be called before a card tap for the player to receive a page other than the initial 0.
     */
    public void setPage(int page) {
        mPage = page;
    }

    /**
     * Replaces the list reference and rebinds every row; a null list makes getItemCount throw
     * NullPointerException.
     */
    public void setData(ArrayList<VideoBean.DataBean.ListBean> list){
        this.mList = list;
        notifyDataSetChanged();


    }
    @NonNull
    @Override
    public ViewHodler onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHodler(inflater.inflate(R.layout.sale_adapter, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHodler holder, int position) {
        ImgLoader.display(mList.get(position).getCoverUrl(),holder.mIvBg);
        ImgLoader.display(mList.get(position).getUserHeaderImg(),holder.mRiAvaer);
        holder.mPrice.setText(mList.get(position).getPrice()+"万");
        holder.mArea.setText(" / " + mList.get(position).getArea() + "㎡");

        // Area and price must be numeric strings, or parsing throws NumberFormatException. The
        // price may have decimals, e.g. "120.5".
        totalArea  =Float.parseFloat(mList.get(position).getArea());
        // The price is in units of 万, so it is multiplied by 10000 and rounded, and the long from
        // Math.round is cast to int. Example: "120.5" gives 1205000.
        totalPrice = (int) Math.round(Double.parseDouble(mList.get(position).getPrice())*10000);
        // unit price per square metre, truncated to an integer
        holder.mDanjia.setText("" + (int) (totalPrice / totalArea));

        // Example: room 3, halls 2 and bath 2 give 3室2厅2卫.
        holder.mType.setText(mList.get(position).getRoom() + "室"+mList.get(position).getRoomHalls() + "厅" + mList.get(position).getRoomBath()+"卫");

        holder.mAddress.setText(mList.get(position).getHouseName());
        holder.mUserName.setText(mList.get(position).getNickname());

        holder.mRlroot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap is dropped whenever FastClick.isFastClick() returns true; otherwise
                // mVideoList is emptied and refilled with just this listing, at the index 0 passed
                // to the player.
                if (!FastClick.isFastClick()) {
                    mVideoList.clear();
                    mVideoList.add(mList.get(position));
                    VideoPlayActivity.forwardVideoPlay(
                            context,
                            0, mPage, mVideoList, "noenter");
                }
            }
        });

        holder.mIvRob.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // robinterface must be set before a rob tap, or this throws NullPointerException.
                robinterface.robPosition(position,mList.get(position));
            }
        });

    }

    /**
     * Removes the row, then rebinds every row from that index to the end so their listeners
     * capture the new indices. Example: 4 rows, remove index 2, and 1 row (index 2) is rebound.
     */
    public void robNotifity(int position){
        mList.remove(position);
        notifyItemRemoved(position);
        notifyItemRangeChanged(position,mList.size()-position);
    }

    /**
     * Scratch values written and read only inside onBindViewHolder; between binds they hold the
     * last bound row's numbers.
     */
    private float totalArea;

    private int totalPrice;



    @Override
    public int getItemCount() {
        return mList.size();
    }

    class ViewHodler extends RecyclerView.ViewHolder {

        private ImageView mIvBg;
        private RoundedImageView mRiBg,mRiAvaer;
        private TextView mAddress,mArea,mType,mPrice,mDanjia, mUserName;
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
            mDanjia = itemView.findViewById(R.id.tv_danjia);
            mUserName =itemView.findViewById(R.id.tv_user_name);
            roundRectLayout = itemView.findViewById(R.id.rl_round);
            // Set once when the holder is created, so rebinding a recycled holder does not repeat
            // it.
            roundRectLayout.setRoundMode(RoundRectLayout.MODE_ALL);
            mRlroot = itemView.findViewById(R.id.rl_root);
        }
    }

    private ArrayList<VideoBean.DataBean.ListBean> mVideoList = new ArrayList<>();
    private int mPage = 0; // 判断是哪个 页面
}
