/*
 * Shows the account screen with the stored phone number and wx number, and opens the screens that
 * change them. Views are bound once in main, but the numbers are read from SharedPreferencesUtil
 * in onResume. Values saved by UpdateWxActivity or VerifyPhoneActivity therefore appear as soon as
 * the user comes back, with no reload needed.
 */
package com.welvaza.agent.main.me.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvaza.agent.R;
import com.welvaza.agent.base.BaseActivity;
import com.welvaza.agent.utils.SharedPreferencesUtil;

public class MePhoneActivity extends BaseActivity implements View.OnClickListener {
    private TextView mTitle;
    private ImageView mLeft;
    private TextView mPhoneNum;
    private TextView mWxNum;

    @Override
    protected void main() {
        super.main();
        mTitle = findViewById(R.id.tv_title);
        mLeft = findViewById(R.id.iv_left);
        mLeft.setOnClickListener(this);
        mPhoneNum = findViewById(R.id.tv_phone_num);
        mWxNum = findViewById(R.id.tv_wx_num);
        findViewById(R.id.rl_wx_bd).setOnClickListener(this);
        findViewById(R.id.rl_phone_bd).setOnClickListener(this);
        mTitle.setText("我的账号");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_left:
                onBackPressed();
                break;
            case R.id.rl_wx_bd:
                Intent intent = new Intent(MePhoneActivity.this, UpdateWxActivity.class);
                // Reads the view's text rather than its hint, so the extra carries none of the
                // placeholder hint when no wx number is bound.
                intent.putExtra("wxnum", mWxNum.getText().toString().trim());
                startActivity(intent);
                break;
            case R.id.rl_phone_bd:
                startActivity(new Intent(MePhoneActivity.this, VerifyPhoneActivity.class));
                break;
        }
    }

    @Override
    protected void onResume() {
        // Runs on every return to this screen, which keeps both numbers in step with whatever the
        // child screens saved.
        super.onResume();
        mPhoneNum.setText(SharedPreferencesUtil.getInstance().getPhone());
        // Null and empty both count as not bound. Only the hint is set then, so any text set on an
        // earlier resume stays in place.
        if (SharedPreferencesUtil.getInstance().getWxNum() == null || SharedPreferencesUtil.getInstance().getWxNum().equals("")) {
            mWxNum.setHint("未绑定");
        } else {
            mWxNum.setText(SharedPreferencesUtil.getInstance().getWxNum());
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_me_phone;
    }
}
