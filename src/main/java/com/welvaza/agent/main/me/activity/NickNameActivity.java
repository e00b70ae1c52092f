/*
 * Edits a name and hands it back to the caller as the "nickname" extra with result code
 * RERESULT_CODE. A text watcher keeps an "n/4" counter in step with the input and warns at four
 * characters. Saving refuses an empty field, and the delete icon clears the input.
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

public class NickNameActivity extends BaseActivity implements View.OnClickListener {
    private ImageView mLeft;
    private TextView mTitle;
    private TextView mTvBc;
    private LastInputEditText mEtInput;
    private String nickname;
    /**
     * The caller compares its onActivityResult resultCode against this value, 2, to pick up the
     * edited name.
     */
    public static int RERESULT_CODE = 0x2;
    private ImageView mDelete;
    private TextView mTvLenth;

    @Override
    protected void main() {
        super.main();
        mLeft = findViewById(R.id.iv_left);
        mTitle = findViewById(R.id.tv_title);
        mTvLenth = findViewById(R.id.tv_lenth);
        mEtInput = findViewById(R.id.et_nickname);
        // Prefills only when the caller passed a name; otherwise the field starts with whatever
        // the layout holds.
        if (getIntent().getStringExtra("nickname") != null) {
            nickname = getIntent().getStringExtra("nickname");
            mEtInput.setText(nickname);
        }

        // Sets the counter once for the prefilled text, because the watcher is added further down
        // and does not fire for this setText.
        mTvLenth.setText(mEtInput.getText().length() + "/4");
        mDelete = findViewById(R.id.iv_delete);
        mDelete.setOnClickListener(this);
        mTitle.setText("姓名");
        mLeft.setOnClickListener(this);
        mTvBc = findViewById(R.id.tv_confirm);
        mTvBc.setOnClickListener(this);
        mTvBc.setText("保存");
        mEtInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Reaching length 4 also shows a warning toast. Both branches write the same
                // counter, for example "4/4" or "3/4".
                if (s.length() == 4) {
                    ToastUtil.show(NickNameActivity.this, ToastUtil.WARDING_TOAST,"已达到最大字数限制");
                    mTvLenth.setText(s.length() + "/4");
                } else {
                    mTvLenth.setText(s.length() + "/4");
                }

            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_left:
                onBackPressed();
                break;
            case R.id.tv_confirm:
                indexConfirm();
                break;
            case R.id.iv_delete:
                // Clearing the field fires the watcher, so the counter drops to "0/4".
                mEtInput.setText("");
                break;
        }
    }

    private void indexConfirm() {
        // The text is compared untrimmed, so only a truly empty field is rejected; a name made of
        // spaces passes.
        if (mEtInput.getText().toString().equals("")) {
            ToastUtil.show(this, ToastUtil.WARDING_TOAST, "我的昵称不能为空");
        } else {
            Intent mIntent = new Intent();
            mIntent.putExtra("nickname", mEtInput.getText().toString());
            // The result carries the custom code rather than RESULT_OK, and finish() closes the
            // screen right after.
            setResult(RERESULT_CODE, mIntent);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_nickname;
    }
}
