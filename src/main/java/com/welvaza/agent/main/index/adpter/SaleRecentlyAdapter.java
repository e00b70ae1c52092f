/*
 * Shows sale listings in a RecyclerView. Each card has a cover image, a price in 万, the area, the
 * room layout, the house name, and a per-square-metre price worked out from price and area. The
 * list given to the constructor or to setData is kept by reference, and robNotifity removes rows
 * from that same list. Tapping a card sends a one-element list holding that listing, plus the page
 * set through setPage, to VideoPlayActivity.forwardVideoPlay.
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

public class SaleRecentlyAdapter extends RecyclerView.Adapter<SaleRecentlyAdapter.ViewHodler> {
    private Context context;
    private LayoutInflater inflater;
    /**
     * Backing list, held by reference. Binding, getItemCount and robNotifity all read or change
     * it, so the caller's list and this adapter always see the same contents.
     */
    private ArrayList<VideoBean.DataBean.ListBean> mList;
    private Robinterface robinterface;
    /**
     * Reused on every tap. It is cleared and then filled with just the tapped listing before being
     * passed to the player.
     */
    private ArrayList<VideoBean.DataBean.ListBean> mVideoList = new ArrayList<>();
    /**
     * Scratch values for the unit-price computation of whichever row was bound last. They carry no
     * meaning between bind calls.
     */
    private float totalArea;
    private int totalPrice;
    /**
     * Page number passed to the player on a tap. It stays 0 until setPage changes it.
     */
    private int mPage = 0;


    public SaleRecentlyAdapter(Context context, ArrayList<VideoBean.DataBean.ListBean> mList) {
        this.context = context;
        this.mList = mList;
        this.inflater = LayoutInflater.from(context);
    }

    public Robinterface getRobinterface() {
        return robinterface;
    }

    public void setRobinterface(Robinterface robinterface) {
        this.robinterface = robinterface;
    }

    public void setPage(int page) {
        this.mPage = page;
    }

    /**
     * Swaps in a new list reference and redraws every row, with no per-item diffing.
     */
    public void setData(ArrayList<VideoBean.DataBean.ListBean> list) {
        this.mList = list;
        notifyDataSetChanged();
    }


    @NonNull
    @Override
    public ViewHodler onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHodler(inflater.inflate(R.layout.sale_recently_adapter, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHodler holder, final int position) {
        ImgLoader.display(mList.get(position).getCoverUrl(), holder.mIvBg);
        holder.mPrice.setText(mList.get(position).getPrice() + "万");
        holder.mArea.setText(" / " + mList.get(position).getArea() + "㎡");
        // Area must parse as a float. A non-numeric area throws NumberFormatException and the row
        // is not bound.
        totalArea = Float.parseFloat(mList.get(position).getArea());
        // Price is stored in 万, so it is multiplied by 10000 to give yuan. Price must be a
        // number string (decimals such as "120.5" too) up to 214748 for the product to stay
        // inside int. A non-numeric price throws NumberFormatException here.
        totalPrice = (int) Math.round(Double.parseDouble(mList.get(position).getPrice()) * 10000);
        // Unit price per ㎡ is yuan divided by area, truncated toward zero. For example, price
        // "350" and area "100" give 3500000 / 100.0 = 35000.
        holder.mDanjia.setText((int) (totalPrice / totalArea) + "");
        // Joins the room, hall and bath counts with their unit characters, e.g. 3, 2 and 1 give
        // "3室2厅1卫".
        holder.mType.setText(mList.get(position).getRoom() + "室" + mList.get(position).getRoomHalls() + "厅" + mList.get(position).getRoomBath() + "卫");
        holder.mAddress.setText(mList.get(position).getHouseName());
        // A new listener is set on each bind, so a recycled holder drops the listener of the row
        // it showed before.
        holder.mRlroot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The tap opens the player only when FastClick.isFastClick() returns false.
                if (!FastClick.isFastClick()) {
                    mVideoList.clear();
                    mVideoList.add(mList.get(position));
                    // Index 0 picks the only element in mVideoList. The literal "noenter" is
                    // passed through unchanged.
                    VideoPlayActivity.forwardVideoPlay(context, 0, mPage, mVideoList, "noenter");
                }
            }
        });
    }

    /**
     * Position must lie in 0..size-1, or the remove throws IndexOutOfBoundsException. The range
     * refresh rebinds the rows that moved up. For example, with 5 rows, removing position 1 leaves
     * 4 and rebinds positions 1 to 3 (count 4 - 1 = 3).
     */
    public void robNotifity(int position) {
        //刷新被删除的地方
        mList.remove(position);
        notifyItemRemoved(position);
        //刷新被删除数据，以及其后面的数据
        notifyItemRangeChanged(position, mList.size() - position);
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    /**
     * Looks up each card's views once and sets the rounded container to round all corners, so
     * binding only fills in content.
     */
    class ViewHodler extends RecyclerView.ViewHolder {

        private ImageView mIvBg;
        private TextView mPrice;
        private TextView mAddress;
        private TextView mArea;
        private TextView mType;
        private TextView mDanjia;
        private RoundRectLayout roundRectLayout;
        private RelativeLayout mRlroot;
        private RoundedImageView mRiBg;

        public ViewHodler(View itemView) {
            super(itemView);
            mIvBg = itemView.findViewById(R.id.iv_bg);
            mAddress = itemView.findViewById(R.id.tv_address);
            mArea = itemView.findViewById(R.id.tv_area);
            mType = itemView.findViewById(R.id.tv_type);
            mPrice = itemView.findViewById(R.id.tv_price);
            mDanjia = itemView.findViewById(R.id.tv_danjia);
            roundRectLayout = itemView.findViewById(R.id.rl_round);
            roundRectLayout.setRoundMode(RoundRectLayout.MODE_ALL);
            mRlroot = itemView.findViewById(R.id.rl_root);

        }
    }


}
