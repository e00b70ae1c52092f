package com.welvaza.agent.main.me.activity;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import com.welvaza.agent.R;
import com.welvaza.agent.base.BaseActivity;
import com.welvaza.agent.utils.SharedPreferencesUtil;
import com.xiaomi.mipush.sdk.MiPushClient;

/**
 * 推送设置: whether this device receives pushes for the signed-in account. The push alias is the
 * user id, the one SettingActivity unsets at logout: switching off unsets it, switching on sets it.
 */
public class PushSettingActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    private ImageView mLeft;
    private TextView mTitle;
    private Switch mPush;

    @Override
    protected void main() {
        super.main();
        mLeft = findViewById(R.id.iv_left);
        mTitle = findViewById(R.id.tv_title);
        mPush = findViewById(R.id.sw_push);
        mLeft.setOnClickListener(this);
        mTitle.setText("推送设置");
        // The switch shows the push service's own state, so it is right after a logout too.
        mPush.setChecked(MiPushClient.getAllAlias(this).contains(SharedPreferencesUtil.getInstance().getUserid()));
        mPush.setOnCheckedChangeListener(this);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        String userId = SharedPreferencesUtil.getInstance().getUserid();
        if (isChecked) {
            MiPushClient.setAlias(this, userId, null);
        } else {
            MiPushClient.unsetAlias(this, userId, null);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_left:
                onBackPressed();
                break;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_push_setting;
    }
}
