/*
 * Binds a list of strings to a RecyclerView, one inflated praise row per string with that string
 * as its text. The adapter keeps the caller's list, so the caller changes rows by changing that
 * list and then notifying the adapter.
 */
package com.welvaza.agent.main.message.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welvaza.agent.R;

import java.util.List;

/**
 * Rows of the praise messages: one line of text each.
 */
public class PraiseAdapter extends RecyclerView.Adapter<PraiseAdapter.ViewHodler> {
    private LayoutInflater inflater;
    private List<String> mList;

    public PraiseAdapter(Context context, List<String> mList) {
        // Stored as given, not copied; it must not be null, since getItemCount calls size on it.
        this.mList = mList;
        inflater = LayoutInflater.from(context);
    }

    @NonNull
    @Override
    public ViewHodler onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row itself; passing the parent
        // still gives the row its layout params.
        return new ViewHodler(inflater.inflate(R.layout.adapter_praise_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHodler hodler, int position) {
        hodler.mContent.setText(mList.get(position));
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    class ViewHodler extends RecyclerView.ViewHolder {
        TextView mContent;

        public ViewHodler(View view) {
            super(view);
            mContent = view.findViewById(R.id.tv_praise_content);
        }
    }
}
