/*
 * Shows a list of region names as rows of the city_item layout and marks one row as selected. The
 * selected row is the one whose index equals the static MyApplication.areaCurPositon, which is
 * read again on every bind. A tap only reports the row index to the Areainterface set through
 * setAreainterface; it neither changes that static field nor redraws any row.
 */
package com.welvaza.agent.main.index.adpter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welvaza.agent.MyApplication;
import com.welvaza.agent.R;
import com.welvaza.agent.main.index.bean.AreaBean;
import com.welvaza.agent.main.index.inter.Areainterface;

import java.util.List;

public class AreaAdapter extends RecyclerView.Adapter<AreaAdapter.ViewHodler> {

    private Context context;
    private List<AreaBean.DataBean.RegionsBean> mList;
    private LayoutInflater inflater;
    /**
     * Receiver of row taps; it stays null until setAreainterface is called, and a tap before then
     * throws NullPointerException.
     */
    private Areainterface areainterface;

    public void setAreainterface(Areainterface areainterface) {
        this.areainterface = areainterface;
    }

    /**
     * Keeps the caller's list itself rather than a copy, so later changes to that list appear only
     * after the adapter is notified.
     */
    public AreaAdapter(Context context, List<AreaBean.DataBean.RegionsBean> list) {
        this.context = context;
        this.mList = list;
        inflater = LayoutInflater.from(context);
    }

    @NonNull
    @Override
    public ViewHodler onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHodler(inflater.inflate(R.layout.city_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHodler holder, int position) {
        holder.mTitle.setText(mList.get(position).getRegionName());
        // The comparison uses the bind-time position, so a new areaCurPositon value shows only on
        // rows that are bound again afterward.
        if (MyApplication.areaCurPositon == position){
            holder.mTitle.setBackground(context.getResources().getDrawable(R.drawable.activity_city_select));
            holder.mTitle.setTextColor(context.getResources().getColor(R.color.black));
        }else{
            holder.mTitle.setBackground(context.getResources().getDrawable(R.drawable.activity_city));
            holder.mTitle.setTextColor(context.getResources().getColor(R.color.white));
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position is the index captured when this row was last bound.
                areainterface.selectAreaPosition(position);

            }
        });
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    class ViewHodler extends RecyclerView.ViewHolder {

        private TextView mTitle;

        public ViewHodler(View itemView) {
            super(itemView);
            mTitle = itemView.findViewById(R.id.tv_title);
        }
    }
}
