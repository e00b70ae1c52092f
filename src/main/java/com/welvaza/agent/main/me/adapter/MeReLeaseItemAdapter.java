/*
 * Fills a fixed three-cell grid with video cover images from one release row's video list. Tapping
 * a cell opens VideoPlayActivity with the whole list and that cell's position. Cells at positions
 * past the end of the list get no image and ignore taps.
 */
package com.welvaza.agent.main.me.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.makeramen.roundedimageview.RoundedImageView;
import com.welvaza.agent.R;
import com.welvaza.agent.activity.VideoPlayActivity;
import com.welvaza.agent.bean.VideoBean;
import com.welvaza.agent.glide.ImgLoader;
import com.welvaza.agent.utils.FastClick;

import java.util.ArrayList;

public class MeReLeaseItemAdapter extends RecyclerView.Adapter<MeReLeaseItemAdapter.ViewHodler> {

    private Context context;
    /**
     * Held by reference as passed in. The click hands this same list to
     * VideoPlayActivity.forwardVideoPlay.
     */
    private ArrayList<VideoBean.DataBean.ListBean> mList;
    private LayoutInflater inflater;

    public MeReLeaseItemAdapter(Context context,ArrayList<VideoBean.DataBean.ListBean>mList){
        this.context=context;
        this.inflater=LayoutInflater.from(context);
        this.mList=mList;
    }

    @NonNull
    @Override
    public ViewHodler onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        return new ViewHodler(inflater.inflate(R.layout.fragment_me_release_item,viewGroup,false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHodler hodler, final int position) {
       // The guard covers lists shorter than three entries. For a one-video list, positions 1 and
       // 2 skip the image load.
       if(position<mList.size()){
           ImgLoader.display(mList.get(position).getCoverUrl(), hodler.mIvCover);
       }
        hodler.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The video opens only when FastClick.isFastClick() returns false. The same size
                // guard keeps empty cells from starting playback.
                if (!FastClick.isFastClick()) {
                    if (position < mList.size()) {
                        VideoPlayActivity.forwardVideoPlay(context,position,0,mList,"noenter");
                    }
                }
            }
        });
    }

    // 固定显示三个格子，超出列表的格子为空
    @Override
    public int getItemCount() {
        return 3;
    }

    class ViewHodler extends RecyclerView.ViewHolder{

        private RoundedImageView mIvCover;
        private RelativeLayout mRoot;

        public ViewHodler(View itemView) {
            super(itemView);
            mIvCover=itemView.findViewById(R.id.iv_cover);
            mRoot=itemView.findViewById(R.id.rl_root);
        }
    }
}
