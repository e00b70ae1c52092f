/*
 * Shows a titled screen with a back arrow above a one-column LRecyclerView. main looks up the
 * views, sets the title, and wraps a PraiseAdapter built on mList in an LRecyclerViewAdapter
 * before attaching it. The back arrow's click goes through onClick to onBackPressed.
 */
package com.welvaza.agent.main.message.activity;

import android.support.v7.widget.GridLayoutManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.welvaza.agent.R;
import com.welvaza.agent.base.BaseActivity;
import com.welvaza.agent.main.message.adapter.PraiseAdapter;

import java.util.ArrayList;
import java.util.List;

public class PraiseActivity extends BaseActivity implements View.OnClickListener{

    private ImageView mLeft;

    private TextView mTitle;

    private LRecyclerView mRlPraise;

    private LRecyclerViewAdapter adapter;

    private List<String> mList;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_praise;
    }

    @Override
    protected void main() {
        super.main();
        // The list is created before the adapter so PraiseAdapter gets a non-null, initially empty
        // list.
        mList = new ArrayList<>();
        mTitle = findViewById(R.id.tv_title);
        mLeft = findViewById(R.id.iv_left);
        mTitle.setText("点赞消息");
        mLeft.setOnClickListener(this);

        mRlPraise = findViewById(R.id.lr_praise);
        mRlEmpty = findViewById(R.id.empty_layout_id);
        // A GridLayoutManager with a span count of 1 lays the items out as a single column.
        mRlPraise.setLayoutManager(new GridLayoutManager(this, 1));

        // LRecyclerView takes an LRecyclerViewAdapter, so the PraiseAdapter is wrapped rather than
        // set directly.
        adapter = new LRecyclerViewAdapter(new PraiseAdapter(this, mList));
        mRlPraise.setAdapter(adapter);

    }

    @Override
    public void onClick(View v) {
        // The back arrow is the only view registered with this listener, so other ids do nothing.
        if (v.getId() == R.id.iv_left) {
            onBackPressed();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

}
