/*
 * Static about-us screen: BaseActivity inflates activity_about_me from getLayoutId, then main
 * binds the title bar, sets its heading and makes the left icon go back through onBackPressed.
 */
package com.welvaza.agent.main.me.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvaza.agent.R;
import com.welvaza.agent.base.BaseActivity;

public class AboutMeActivity extends BaseActivity implements View.OnClickListener{
    private ImageView mLeft;
    private TextView mTitle;
    @Override
    public void onClick(View v) {
        // The back icon is the one view given this activity as its click listener.
        switch (v.getId())
        {
            case R.id.iv_left:
                onBackPressed();
                break;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_about_me;
    }

    @Override
    protected void main() {
        super.main();
        mLeft = findViewById(R.id.iv_left);
        mTitle = findViewById(R.id.tv_title);
        mTitle.setText("关于我们");
        mLeft.setOnClickListener(this);
    }

    @Override
    public void onBackPressed() {

        super.onBackPressed();
    }
}
