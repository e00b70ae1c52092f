/*
 * Inflates message_adapter_item for a fixed 13 rows, whatever the list holds. Binding sets
 * nothing, so every row shows the layout exactly as inflated.
 */
package com.welvaza.agent.main.message.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welvaza.agent.R;

import java.util.List;

public class MessageNewAdapter extends RecyclerView.Adapter<MessageNewAdapter.ViewHodler> {
    private Context context;
    private LayoutInflater inflater;
    private List<String> mList;

    public MessageNewAdapter(Context context, List<String> mList) {
        this.context = context;
        this.mList = mList;
        inflater = LayoutInflater.from(context);
    }

    @NonNull
    @Override
    public ViewHodler onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHodler(inflater.inflate(R.layout.message_adapter_item, parent, false));
    }


    @Override
    public void onBindViewHolder(@NonNull ViewHodler viewHodler, final int position) {

    }

    @Override
    public int getItemCount() {
        // Returns 13 whatever mList's size, so the list can be empty without changing the row
        // count.
        return 13;
    }

    /**
     * Keeps no view references; the holder only wraps the inflated row.
     */
    class ViewHodler extends RecyclerView.ViewHolder {
       public ViewHodler(View view) {
            super(view);

        }
    }
}
