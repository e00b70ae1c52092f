/*
 * Shows the privacy policy layout under a title bar whose left icon goes back. The title is set in
 * main, and onClick handles only that icon.
 */
package com.welvaza.agent.main.me.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvaza.agent.R;
import com.welvaza.agent.base.BaseActivity;

public class PrivacyPolicyActivity extends BaseActivity implements View.OnClickListener {
    private TextView mTitle;
    private ImageView mLeft;

    @Override
    protected void main() {
        super.main();
        mLeft = findViewById(R.id.iv_left);
        mTitle = findViewById(R.id.tv_title);
        mLeft.setOnClickListener(this);
        mTitle.setText("隐私政策");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_left:
                onBackPressed();
                break;
        }
    }


    /**
     * Only calls super, so back keeps the default behaviour of finishing this screen.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_private_policy;
    }
}
