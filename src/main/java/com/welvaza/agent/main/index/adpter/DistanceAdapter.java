/*
 * Shows the distance options as rows of the city_item layout and keeps one of them highlighted.
 * The highlighted index lives in the static MyApplication.distanceCurPositon, shared with any
 * other code that reads it. A tap writes the tapped index there, reports it to the
 * DistanceInterface, then redraws every row so both the old and the new highlight update.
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
import com.welvaza.agent.main.index.inter.DistanceInterface;

import java.util.List;

public class DistanceAdapter extends RecyclerView.Adapter<DistanceAdapter.ViewHodler> {

    private Context context;
    private List<AreaBean.DataBean.DistancesBean> mList;
    private LayoutInflater inflater;
    private DistanceInterface distanceInterface;

    /**
     * Returns null until setDistanceInterface has been called.
     */
    public DistanceInterface getDistanceInterface() {
        return distanceInterface;
    }

    /**
     * Stores the DistanceInterface that receives clicks. It must be set before any row is clicked.
     */
    public void setDistanceInterface(DistanceInterface distanceInterface) {
        this.distanceInterface = distanceInterface;
    }

    public DistanceAdapter(Context context, List<AreaBean.DataBean.DistancesBean> list) {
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
        holder.mTitle.setText(mList.get(position).getText());
        // Example: with distanceCurPositon 2, row 2 gets the select drawable and black text while
        // every other row gets the plain drawable and white text; both branches set both
        // properties because a recycled row may still carry the other style.
        if (MyApplication.distanceCurPositon == position){
            holder.mTitle.setBackground(context.getResources().getDrawable(R.drawable.activity_city_select));
            holder.mTitle.setTextColor(context.getResources().getColor(R.color.black));
        }else{
            holder.mTitle.setBackground(context.getResources().getDrawable(R.drawable.activity_city));
            holder.mTitle.setTextColor(context.getResources().getColor(R.color.white));
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Written before the callback runs, so a receiver that reads distanceCurPositon
                // already sees the new index.
                MyApplication.distanceCurPositon = position;
                distanceInterface.selectDistancePosition(position);
                // A full refresh is used because the previously highlighted index is not kept
                // anywhere in this adapter.
                notifyDataSetChanged();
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
