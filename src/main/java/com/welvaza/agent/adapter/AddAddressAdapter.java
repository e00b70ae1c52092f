/*
 * Shows a list of address search results, one row per PoiAddressBean, and reports which one the
 * user tapped. Each row's view holder is built with one shared click listener. Binding stores the
 * row's bean as the item view's tag, and the listener reads that tag back to hand the bean to the
 * registered OnItemClickListener.
 */
package com.welvaza.agent.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welvaza.agent.R;
import com.welvaza.agent.bean.PoiAddressBean;
import com.welvaza.agent.inter.OnItemClickListener;

import java.util.List;

public class AddAddressAdapter extends RecyclerView.Adapter<AddAddressAdapter.Vh> {

    private Context mContext;

    private List<PoiAddressBean> mTotalList;

    private LayoutInflater mInflater;

    private View.OnClickListener mOnClickListener;

    private OnItemClickListener<PoiAddressBean> mOnItemClickListener;

    public AddAddressAdapter(Context context, List<PoiAddressBean> total) {
        mContext = context;
        mTotalList = total;
        mInflater = LayoutInflater.from(mContext);

        // One listener instance serves every row, so it cannot know a position. It relies on
        // setData having put the bean in the tag, and it always passes 0 as the position argument.
        mOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Object obj = v.getTag();
                if (obj != null) {
                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.onItemClick((PoiAddressBean) obj, 0);
                    }
                }
            }
        };
    }

    /**
     * Stores the given list reference in place of the old one and redraws every row from it.
     */
    public void notifiData(List<PoiAddressBean> total) {
        mTotalList = total;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener<PoiAddressBean> listener) {
        mOnItemClickListener = listener;
    }

    @NonNull
    @Override
    public Vh onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Vh(mInflater.inflate(R.layout.add_address_adapter_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Vh holder, int position) {
        holder.setData(mTotalList.get(position));
    }

    @Override
    public int getItemCount() {
        return mTotalList.size();
    }

    class Vh extends RecyclerView.ViewHolder {
        TextView mName;
        TextView mAddRessName;

        public Vh(View itemView) {
            super(itemView);
            mName = itemView.findViewById(R.id.tv_name);
            mAddRessName = itemView.findViewById(R.id.tv_address);
            itemView.setOnClickListener(mOnClickListener);
        }

        void setData(PoiAddressBean poiAddresBean) {
            itemView.setTag(poiAddresBean);
            mName.setText(poiAddresBean.getDetailAddress());
            // The second line joins city, area name and text with no separator, so "A", "B" and
            // "C" show as "ABC".
            mAddRessName.setText(poiAddresBean.getCity() + poiAddresBean.getAdName() + poiAddresBean.getText());
        }
    }
}
