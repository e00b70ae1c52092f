/*
 * Shows a list of contacts, each row with a nickname, an avatar loaded through ImgLoader, and a
 * tappable tv_yc view. A tap on that view reports the row's contact and its position to the
 * OnItemClickListener set from outside. The list comes from the constructor and can be replaced
 * later through notifidate.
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
import com.tencent.qcloud.tim.uikit.modules.contact.ContactItemBean;
import com.welvaza.agent.R;
import com.welvaza.agent.glide.ImgLoader;
import com.welvaza.agent.inter.OnItemClickListener;

import java.util.ArrayList;

public class BlackAdapter extends RecyclerView.Adapter<BlackAdapter.ViewHodler> {

    private Context context;
    private ArrayList<ContactItemBean> mList;
    private LayoutInflater inflater;
    /**
     * Receives taps on the tv_yc view of any row. It must be set before the first tap, because the
     * click handler calls it without a check.
     */
    private OnItemClickListener onItemClickListener;

    public OnItemClickListener getOnItemClickListener() {
        return onItemClickListener;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public BlackAdapter(Context context,ArrayList<ContactItemBean>mList){
        this.context=context;
        this.mList=mList;
        this.inflater=LayoutInflater.from(context);
    }
    /**
     * Replaces the list reference and rebinds all rows. Handlers from earlier binds read mList
     * when tapped, so they then index into the new list.
     */
    public void notifidate(ArrayList<ContactItemBean>mList){
        this.mList=mList;
        this.notifyDataSetChanged();

    }

    @NonNull
    @Override
    public ViewHodler onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        return new ViewHodler(inflater.inflate(R.layout.adpter_black_item,viewGroup,false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHodler hodler, int i) {

        hodler.mNickname.setText(mList.get(i).getNickname());
        // The avatar is loaded from the contact's face URL into the rounded image view. The
        // nickname is set just above it.
        ImgLoader.display(mList.get(i).getFaceUrl(),hodler.mRiHead);

        // A new listener is attached on each bind and replaces the one left by a recycled row. It
        // captures this bind's position i, so a tap reports mList.get(i) and i as they stand at
        // tap time.
        hodler.mYc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClickListener.onItemClick(mList.get(i),i);
            }
        });

}

    @Override
    public int getItemCount() {
        return mList.size();
    }

    class ViewHodler extends RecyclerView.ViewHolder{

        private RoundedImageView mRiHead;
        private TextView mNickname;
        private TextView mYc;

        public ViewHodler(View itemView) {
            super(itemView);
            mRiHead=itemView.findViewById(R.id.ri_head);
            mNickname=itemView.findViewById(R.id.tv_name);
            mYc=itemView.findViewById(R.id.tv_yc);
        }
    }
}
