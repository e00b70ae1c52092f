/*
 * Edits an introduction locally without any network call. The field is prefilled from the
 * "introduction" extra, or shows a hint when that extra is empty, and a counter tracks the length
 * against 30. Save returns the trimmed text under "introduction" with RERESULT_CODE and closes the
 * screen.
 */
package com.welvaza.agent.main.me.activity;

import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvaza.agent.R;
import com.welvaza.agent.base.BaseActivity;
import com.welvaza.agent.utils.LastInputEditText;
import com.welvaza.agent.utils.ToastUtil;

/**
 * 修改简介
 */

public class IntroductionUserEditActivity extends BaseActivity implements View.OnClickListener {
    private ImageView mLeft, mDelete;
    private TextView mTitle, mTvBc, mTvLenth;
    private LastInputEditText mEtInput;
    public static int RERESULT_CODE = 2;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_user_intruduction_edit;
    }

    @Override
    protected void main() {
        super.main();
        this.mLeft = findViewById(R.id.iv_left);
        this.mTitle = findViewById(R.id.tv_title);
        this.mTvLenth = findViewById(R.id.tv_lenth);
        this.mEtInput = findViewById(R.id.et_intruction);
        // A missing extra leaves the field blank with no hint set here; an empty one shows the
        // hint; any other value prefills the field.
        if(getIntent().getStringExtra("introduction")!=null){
            if (getIntent().getStringExtra("introduction").equals("")) {
                mEtInput.setHint("填写个人简介更容易获得别人关注哦");
            } else {
                mEtInput.setText(getIntent().getStringExtra("introduction"));
            }
        }
        // Set before the watcher is attached, so the prefilled text is counted here and not by the
        // watcher.
        mTvLenth.setText(mEtInput.getText().length() + "/30");
        mDelete = findViewById(R.id.iv_delete);
        mDelete.setOnClickListener(this);
        mTitle.setText("修改简介");
        mLeft.setOnClickListener(this);
        mTvBc = findViewById(R.id.tv_confirm);
        mTvBc.setOnClickListener(this);
        mTvBc.setText("保存");
        mEtInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The toast fires only when the length is exactly 30; both branches refresh the
                // counter.
                if (editable.length() == 30) {
                    ToastUtil.show(IntroductionUserEditActivity.this, ToastUtil.WARDING_TOAST, "已达到最大字数限制");
                    mTvLenth.setText(editable.length() + "/30");
                } else {
                    mTvLenth.setText(editable.length() + "/30");
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_confirm:
                // No empty check is made here, so blank or whitespace-only input is returned as ""
                // with RERESULT_CODE.
                Intent intent = new Intent();
                intent.putExtra("introduction", mEtInput.getText().toString().trim());
                setResult(RERESULT_CODE, intent);
                finish();
                break;
            case R.id.iv_left:
                onBackPressed();
                break;
            case R.id.iv_delete:     //清空信息
                mEtInput.setText("");
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Only the default back handling runs; no result intent is set, so nothing comes back
        // under "introduction".
        super.onBackPressed();
    }
}
