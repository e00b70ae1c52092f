/*
 * Shows the activity_recommand_ewm layout under a title bar whose text is set in main, and whose
 * left icon returns to the previous screen.
 */
package com.welvaza.agent.main.me.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvaza.agent.R;
import com.welvaza.agent.base.BaseActivity;

public class RecommendEwmActivity extends BaseActivity implements View.OnClickListener {
    private TextView mTitle;
    private ImageView mLeft;

    @Override
    protected void main() {
        super.main();
        mLeft = findViewById(R.id.iv_left);
        mTitle = findViewById(R.id.tv_title);
        mLeft.setOnClickListener(this);
        mTitle.setText("推荐二维码");
    }

    @Override
    public void onClick(View v) {
        // Only the back icon is registered with this listener, so it is the only id that reaches
        // the switch.
        switch (v.getId())
        {
            case R.id.iv_left:
                onBackPressed();
                break;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_recommand_ewm;
    }
}
