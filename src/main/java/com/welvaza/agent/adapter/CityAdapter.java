/*
 * Shows a selectable list of city names in which one row is highlighted: the one whose index
 * equals the static MyApplication.cityCurPositon, shared across the app. Binding syncs each bean's
 * citySelect flag with that index and styles the row from the flag. A tap writes the new index,
 * rebinds all rows so the highlight moves, then tells the Cityinterface listener.
 */
package com.welvaza.agent.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welvaza.agent.MyApplication;
import com.welvaza.agent.R;
import com.welvaza.agent.bean.FormBean;
import com.welvaza.agent.main.index.inter.Cityinterface;

import java.util.ArrayList;

public class CityAdapter extends RecyclerView.Adapter<CityAdapter.ViewHodler> {


    private Context context;
    private ArrayList<FormBean.DataBean.CityListBean> mList;
    private LayoutInflater inflater;
    private Cityinterface cityinterface;

    /**
     * Must be called before any row is tapped, because the click handler calls the listener
     * without a null check.
     */
    public void setCityinterface(Cityinterface cityinterface) {
        this.cityinterface = cityinterface;
    }

    public CityAdapter(Context context, ArrayList<FormBean.DataBean.CityListBean> list) {
        this.context = context;
        this.mList = list;
        inflater = LayoutInflater.from(context);

    }

    @NonNull
    @Override
    public ViewHodler onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        return new ViewHodler(inflater.inflate(R.layout.city_item,viewGroup,false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHodler viewHodler, final int position) {
        viewHodler.mTitle.setText(mList.get(position).getCityName());
        // The flag is recomputed on every bind, so a bean selected earlier loses it once another
        // index is chosen.
        if (MyApplication.cityCurPositon == position) {
            mList.get(position).setCitySelect(true);
        } else {
            mList.get(position).setCitySelect(false);
        }
        if (mList.get(position).isCitySelect()){
            viewHodler.mTitle.setBackground(context.getResources().getDrawable(R.drawable.activity_city_select));
            viewHodler.mTitle.setTextColor(context.getResources().getColor(R.color.black));
            // This rewrites the same value, since the flag is true only when the index already
            // equals position.
            MyApplication.cityCurPositon=position;
        }else {
            viewHodler.mTitle.setBackground(context.getResources().getDrawable(R.drawable.activity_city));
            viewHodler.mTitle.setTextColor(context.getResources().getColor(R.color.white));
        }
        // position is the one at bind time. The list is expected not to change between binds.
        viewHodler.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The index is written before notifyDataSetChanged so the rebind sees it. Tapping
                // row 2 while row 0 is lit makes row 2 black on the select drawable and turns row
                // 0 white.
                MyApplication.cityCurPositon = position;
                CityAdapter.this.notifyDataSetChanged();
                cityinterface.selectCityPosition(MyApplication.cityCurPositon);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    class ViewHodler extends RecyclerView.ViewHolder {

        private TextView mTitle;

        public ViewHodler(View view) {
            super(view);
            mTitle = view.findViewById(R.id.tv_title);
        }
    }
}
