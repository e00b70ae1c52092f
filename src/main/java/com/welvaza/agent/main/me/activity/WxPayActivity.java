/*
 * Shows the membership screen: it sets the title, wires the back button and builds the notice
 * dialog once in main(), so tapping ll_hysm only has to show it. onDestroy dismisses the dialog so
 * it does not outlive the activity's window.
 */
package com.welvaza.agent.main.me.activity;

import android.app.Dialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvaza.agent.R;
import com.welvaza.agent.base.BaseActivity;
import com.welvaza.agent.utils.DialogUitl;

/**
 * @Description :微信支付
 */

public class WxPayActivity extends BaseActivity implements View.OnClickListener {
    private ImageView mLeft;
    private TextView mTitle;
    private LinearLayout mLlHysm;
    private Dialog mHyNoticeDialog;


    @Override
    protected void main() {
        super.main();
        mTitle = findViewById(R.id.tv_title);
        mTitle.setText("开通会员");
        mLeft = findViewById(R.id.iv_left);
        mLlHysm = findViewById(R.id.ll_hysm);
        mLeft.setOnClickListener(this);
        // Built up front and reused for every tap. The null check in onClick covers the case where
        // no dialog was returned.
        mHyNoticeDialog = DialogUitl.showVipNotice(this);
        mLlHysm.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_left:
                onBackPressed();
                break;
            case R.id.ll_hysm:
                if (mHyNoticeDialog != null) {
                    mHyNoticeDialog.show();
                }
                break;

        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A dialog still showing when the activity is destroyed would leak its window, so it is
        // dismissed here.
        if (mHyNoticeDialog != null) {
            mHyNoticeDialog.dismiss();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_wx_pay;
    }
}
