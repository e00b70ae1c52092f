/*
 * Feeds a scrolling strip of viewer records, each showing an avatar and a view-time line, and
 * reports taps with the record index and video id. With more than four records it reports
 * Integer.MAX_VALUE rows and maps each adapter position back into the list by modulo. This lets
 * the strip keep scrolling through the same records.
 */
package com.welvaza.agent.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.welvaza.agent.R;
import com.welvaza.agent.bean.VisibleBean;
import com.welvaza.agent.glide.ImgLoader;

import java.util.List;

public class ScrollAdapter extends RecyclerView.Adapter<ScrollAdapter.ScrollViewHolder> {


    private Context context;
    private List<VisibleBean.DataBean.ListBean> mList;
    private onItemClickInterface onItemClickInterface;

    public ScrollAdapter.onItemClickInterface getOnItemClickInterface() {
        return onItemClickInterface;
    }

    public void setOnItemClickInterface(ScrollAdapter.onItemClickInterface onItemClickInterface) {
        this.onItemClickInterface = onItemClickInterface;
    }

    public ScrollAdapter(Context context, List<VisibleBean.DataBean.ListBean> mList) {
        this.context = context;
        this.mList = mList;
    }

    public void setData(List<VisibleBean.DataBean.ListBean> mList) {
        this.mList = mList;
        notifyDataSetChanged();
    }

    @Override
    public ScrollViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.adapter_list_layout, parent, false);
        return new ScrollViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ScrollViewHolder holder, final int position) {
        // 设置常规数据
        holder.tvText.setText(mList.get(mList.size() > 4 ? position % mList.size() : position).getAddtimeString()+"浏览了"+mList.get(mList.size() > 4 ? position % mList.size() : position).getDuration()+"秒");
        // Uses the same index rule as the text line. With 5 records, position 7 reads record 7 % 5
        // = 2; with 4 or fewer, the position is used directly.
        ImgLoader.display(mList.get(mList.size() > 4 ? position % mList.size() : position).getUserHeaderImg(),holder.mHead);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports the wrapped index, not the raw adapter position, so with 5 records a tap
                // on position 12 sends index 2 and that record's video id. The listener must be
                // set before any tap.
                onItemClickInterface.onItem(mList.size() > 4 ? position % mList.size() : position,mList.get(mList.size() > 4 ? position % mList.size() : position).getVideoId());
            }
        });

    }

    @Override
    public int getItemCount() {
        return mList.size() > 4 ? Integer.MAX_VALUE : mList.size();//超过4条时循环滚动
    }

    class ScrollViewHolder extends RecyclerView.ViewHolder {
        TextView tvText;
        RoundedImageView mHead;

        ScrollViewHolder(View itemView) {
            super(itemView);
            tvText = itemView.findViewById(R.id.tv_content);
            mHead=itemView.findViewById(R.id.rv_head);
        }
    }

    /**
     * Tap callback that receives the index within mList and the video id of that record.
     */
    public interface onItemClickInterface{
        void onItem(int position,String videoId);

    }

}
