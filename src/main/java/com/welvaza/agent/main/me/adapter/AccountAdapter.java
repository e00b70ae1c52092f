/*
 * Binds a list of account records to rows of the account_item layout, showing each record's add
 * time, remark and ucoin value in three text views. The caller passes the first list to the
 * constructor and swaps in later lists with notifidate, which redraws every row.
 */
package com.welvaza.agent.main.me.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welvaza.agent.R;
import com.welvaza.agent.main.me.bean.AccountBean;

import java.util.List;

public class AccountAdapter extends RecyclerView.Adapter<AccountAdapter.ViewHodler> {

    private Context context;
    /**
     * Row data. It is read on every bind and count, so it must not be null, and each index maps to
     * one row.
     */
    private List<AccountBean.DataBean.ListBean> mList;
    private LayoutInflater inflater;


    public AccountAdapter(Context context,List<AccountBean.DataBean.ListBean>mList){
        this.context=context;
        this.mList=mList;
        this.inflater=LayoutInflater.from(context);
    }
    /**
     * Swaps in the new list by reference and rebinds all rows. The caller's list is held as is, so
     * later changes the caller makes to it show up only after another notify.
     */
    public void notifidate(List<AccountBean.DataBean.ListBean>mList){
        this.mList=mList;
        this.notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHodler onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        return new ViewHodler(inflater.inflate(R.layout.account_item,viewGroup,false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHodler hodler, int i) {
        // Each row pulls from mList at its own index, so position i always shows the i-th record
        // of whatever list was last handed in.
        hodler.mTime.setText(mList.get(i).getAddTime());
        hodler.mDesctr.setText(mList.get(i).getRemark());
        hodler.mPriceNum.setText(mList.get(i).getUcoin());
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    /**
     * Looks up the three text views once per inflated row so that rebinding only sets text.
     */
    class ViewHodler extends RecyclerView.ViewHolder{

        private TextView mDesctr;
        private TextView mTime;
        private TextView mPriceNum;

        public ViewHodler(View itemView) {
            super(itemView);
            mDesctr=itemView.findViewById(R.id.tv_descri);
            mTime=itemView.findViewById(R.id.tv_time);
            mPriceNum=itemView.findViewById(R.id.tv_price_num);
        }
    }
}
