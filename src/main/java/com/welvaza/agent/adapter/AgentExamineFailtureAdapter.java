/*
 * Shows a list of plain strings, one TextView row each, from the agent_failture_item layout. The
 * list is replaced through the notifyDataSetChanged overload that takes a list.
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

import java.util.List;

public class AgentExamineFailtureAdapter extends RecyclerView.Adapter<AgentExamineFailtureAdapter.ViewHodler> {


    private Context context;
    private List<String> mList;
    private LayoutInflater inflater;

    public AgentExamineFailtureAdapter(Context context, List<String> list) {
        this.context = context;
        this.mList = list;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Overloads the built-in notifyDataSetChanged: it stores the new list reference, then calls
     * the no-argument version so every row is rebound from that list.
     */
    public void notifyDataSetChanged(List<String> list){
        this.mList=list;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHodler onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        return new ViewHodler(inflater.inflate(R.layout.agent_failture_item,viewGroup,false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHodler viewHodler, int position) {
        viewHodler.mTitle.setText(mList.get(position));
    }

    @Override
    public int getItemCount() {
        // The row count follows the current list, so the list must not be null.
        return mList.size();
    }

    class ViewHodler extends RecyclerView.ViewHolder {

        private TextView mTitle;

        public ViewHodler(View view) {
            super(view);
            mTitle=view.findViewById(R.id.tv_name);
        }
    }
}
