/*
 * Binds a list of VideoBean items to RecyclerView rows that show the cover, avatar, house name,
 * area, room layout, price, house number and number of linked days. The phone, message and delete
 * buttons of each row pass their action to a ContactAdapterInterface that is set from outside.
 * Tapping the cover opens the video player and tapping the avatar opens the user page. The adapter
 * holds the list by reference: notififityData swaps the whole list, and remotePosition removes one
 * item and then rebinds the rows after it so that their click positions stay correct.
 */
package com.welvaza.agent.main.contact.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.tencent.qcloud.tim.uikit.utils.DBUtils;
import com.welvaza.agent.R;
import com.welvaza.agent.activity.VideoPlayActivity;
import com.welvaza.agent.bean.VideoBean;
import com.welvaza.agent.glide.ImgLoader;
import com.welvaza.agent.main.contact.inter.ContactAdapterInterface;
import com.welvaza.agent.main.me.activity.UserActivity;
import com.welvaza.agent.utils.FastClick;
import com.welvaza.agent.utils.RoundRectLayout;

import java.util.ArrayList;
import java.util.List;

public class ContactLeaseAdapter extends RecyclerView.Adapter<ContactLeaseAdapter.ViewHodler> {
    /**
     * Used to create the inflater and as the launching context for the video and user screens.
     */
    private Context context;
    private List<VideoBean.DataBean.ListBean> mList;
    private LayoutInflater inflater;
    /**
     * Passed unchanged to the video player together with the tapped position; it stays 0 until
     * setPage is called.
     */
    private int mPage;
    private ContactAdapterInterface contactAdapterInterface;
    public ContactAdapterInterface getContactAdapterInterface() {
        return contactAdapterInterface;
    }

    /**
     * Must be set before any phone, message or delete tap, because those listeners call it with no
     * null check.
     */
    public void setContactAdapterInterface(ContactAdapterInterface contactAdapterInterface) {
        this.contactAdapterInterface = contactAdapterInterface;
    }

    public ContactLeaseAdapter(Context context, List<VideoBean.DataBean.ListBean> list) {
        this.context = context;
        // The list is kept by reference and not copied, so any change the caller makes to it needs
        // a notify call before the rows match.
        this.mList = list;
        inflater = LayoutInflater.from(context);
    }

    public void notififityData(ArrayList<VideoBean.DataBean.ListBean> list) {
        // Replaces the whole list reference and redraws every row, with no diffing or item
        // animation.
        this.mList = list;
        notifyDataSetChanged();
    }

    public void setPage(int mPage) {
        this.mPage = mPage;
    }

    /**
     * Rows after position are rebound so that the positions their click listeners captured shift down by
     * one. Example: with 5 rows, removing 1 leaves 4 and rebinds rows 1 to 3.
     */
    public void remotePosition(int position) {
        // An index outside 0..size-1 makes List.remove throw IndexOutOfBoundsException before any
        // notify call runs.
        mList.remove(position);
        notifyItemRemoved(position);
        notifyItemRangeChanged(position, mList.size() - position);
    }

    @NonNull
    @Override
    public ViewHodler onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // With attachToRoot set to false, the RecyclerView attaches the row itself, while parent
        // still supplies the layout params.
        return new ViewHodler(inflater.inflate(R.layout.contact_lease_adapter, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHodler hodler, final int position) {
        // Holders are recycled across positions, so every view and listener is set again on each
        // bind.
        ImgLoader.display(mList.get(position).getCoverUrl(),hodler.mIvBg);
        ImgLoader.display(mList.get(position).getUserHeaderImg(),hodler.mHead);
        hodler.mAddress.setText(mList.get(position).getHouseName());
        // Example: an area of "89" displays as " / 89㎡".
        hodler.mArea.setText(" / "+mList.get(position).getArea()+"㎡");
        // Example: 3 rooms, 2 halls and 1 bath give "3室2厅1卫".
        hodler.mRoom.setText(mList.get(position).getRoom()+"室" +
                ""+mList.get(position).getRoomHalls()+"厅"+mList.get(position).getRoomBath()+"卫");
      // If a stored record exists for this user id, its name replaces the nickname; when a record
      // is found, the lookup runs twice.
      if(DBUtils.getInstance().selectisData(mList.get(position).getUserId())!=null){
          hodler.mName.setText(DBUtils.getInstance().selectisData(mList.get(position).getUserId()).getName());
      }else {
          hodler.mName.setText(mList.get(position).getNickname());
      }
        hodler.mPrice.setText(mList.get(position).getPrice()+"");
        hodler.mRoomNum.setText(mList.get(position).getHouseNumber());
        // Example: 7 connect days display as "已关联7天".
        hodler.mContactDay  .setText("已关联"+mList.get(position).getConnectDays()+"天");
        // Each listener reads mList at the bound position when tapped, so it relies on rows being
        // rebound after any change to the list.
        hodler.mLlPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                contactAdapterInterface.phone(mList.get(position).getMobile());
            }
        });
        hodler.mLlMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                contactAdapterInterface.messgae(mList.get(position).getUserId(),mList.get(position).getNickname());
            }
        });
        hodler.mLlDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the index and video id are handed over; the row stays in place until
                // remotePosition removes it.
                contactAdapterInterface.delete(position,mList.get(position).getVideoId());
            }
        });
        hodler.mIvBg .setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tap is ignored whenever FastClick.isFastClick() returns true.
                if(!FastClick.isFastClick()) {
                    // The player receives the full list, the tapped index and mPage. The cast
                    // requires mList to be an ArrayList; any other List type throws
                    // ClassCastException here.
                    VideoPlayActivity.forwardVideoPlay(context, position, mPage, (ArrayList<VideoBean.DataBean.ListBean>) mList, "");
                }
            }
        });
        hodler.mHead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!FastClick.isFastClick()) {
                    UserActivity.forwardUser(context, mList.get(position).getUserId());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    /**
     * Looks up each child view once per inflated row, so that binding only has to set values.
     */
    class ViewHodler extends RecyclerView.ViewHolder {

        private RoundedImageView mHead;
        private ImageView mIvBg;
        private TextView mName;
        private TextView mAddress;
        private TextView mArea;
        private TextView mRoom;
        private TextView mPrice;
        private TextView mRoomNum;
        private TextView mContactDay;
        private LinearLayout mLlPhone;
        private LinearLayout mLlMessage;
        private LinearLayout mLlDelete;
        private RoundRectLayout roundRectLayout;

        public ViewHodler(View itemView) {
            super(itemView);
            mIvBg = itemView.findViewById(R.id.iv_bg);
            mAddress = itemView.findViewById(R.id.tv_address);
            mArea = itemView.findViewById(R.id.tv_area);
            mRoom = itemView.findViewById(R.id.tv_room);
            mName = itemView.findViewById(R.id.tv_user_name);
            mPrice = itemView.findViewById(R.id.tv_price);
            mContactDay = itemView.findViewById(R.id.tv_contact_day);
            mHead = itemView.findViewById(R.id.ri_avatar);
            mRoomNum = itemView.findViewById(R.id.tv_room_num);
            mLlPhone = itemView.findViewById(R.id.ll_phone);
            mLlMessage = itemView.findViewById(R.id.ll_message);
            mLlDelete = itemView.findViewById(R.id.ll_delete);
            roundRectLayout = itemView.findViewById(R.id.rl_round);
            // Rounds all four corners of the row container; this is done once at creation because
            // every row uses the same mode.
            roundRectLayout.setRoundMode(RoundRectLayout.MODE_ALL);
        }
    }
}
