/*
 * Shows a list of PoiAddressBean entries in a RecyclerView, one row per bean, with the detail
 * address as the title and city, district and text joined beneath it. Every row shares a single
 * click listener built in the constructor. setData stores the bound bean in the row's tag so that
 * listener can read it back and pass it to the OnItemClickListener set through
 * setOnItemClickListener. notifiData swaps the whole list and redraws every row.
 */
package com.welvaza.agent.main.record.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welvaza.agent.R;
import com.welvaza.agent.inter.OnItemClickListener;
import com.welvaza.agent.main.record.bean.PoiAddressBean;

import java.util.List;

/**
 * 选择地址 adapter
 */
public class AddAddressAdapter extends RecyclerView.Adapter<AddAddressAdapter.Vh> {
    private LayoutInflater mInflater;
    private Context mContext;
    private List<PoiAddressBean> mTotalList;
    private OnItemClickListener<PoiAddressBean> mOnItemClickListener;
    /**
     * One listener instance is shared by every row. It reads the bean from the clicked view's tag
     * rather than from the holder's adapter position.
     */
    private View.OnClickListener mOnClickListener;

    public AddAddressAdapter(Context context, List<PoiAddressBean> totalList) {
        this.mContext = context;
        this.mTotalList = totalList;
        // The inflater is only created for a non-null context, and onCreateViewHolder relies on
        // it.
        if (context != null) {
            this.mInflater = LayoutInflater.from(context);
        }

        mOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Object o = v.getTag();
                if (o != null && mOnItemClickListener != null) {
                    // The position argument is always 0, so receivers must use the bean and not
                    // the index.
                    mOnItemClickListener.onItemClick((PoiAddressBean) o, 0);
                }
            }
        };
    }

    /**
     * Replaces the list reference and rebinds all rows. The list must be non-null because
     * getItemCount calls size on it.
     */
    public void notifiData(List<PoiAddressBean> totalList) {
        this.mTotalList = totalList;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener<PoiAddressBean> listener) {
        this.mOnItemClickListener = listener;
    }

    @NonNull
    @Override
    public Vh onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // 绑定视图
        return new Vh(mInflater.inflate(R.layout.add_address_adapter_item, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Vh vh, int position) {
        // 填充数据
        vh.setData(mTotalList.get(position));
    }

    @Override
    public int getItemCount() {
        return mTotalList.size();
    }

    class Vh extends RecyclerView.ViewHolder {

        public Vh(View itemView) {
            super(itemView);

            mName = itemView.findViewById(R.id.tv_name);
            mAddRessName = itemView.findViewById(R.id.tv_address);

            itemView.setOnClickListener(mOnClickListener);
        }

        TextView mName;
        TextView mAddRessName;

        void setData(PoiAddressBean bean) {
            // The tag is rewritten on every bind, so a recycled row always reports the bean it
            // currently shows. Until then, the shared listener sees null and does nothing.
            itemView.setTag(bean);
            mName.setText(bean.getDetailAddress());
            // The fields are joined with no separator: city "A", district "B" and text "C" show as
            // "ABC".
            mAddRessName.setText(bean.getCity()+bean.getDistrict()+bean.getText());
        }

    }
}
