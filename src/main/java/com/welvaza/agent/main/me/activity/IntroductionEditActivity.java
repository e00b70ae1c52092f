/*
 * Edits the profile motto on the server. The field starts from the "introduction" extra, a counter
 * tracks the length against 30, and the save button is shown only while the trimmed text differs
 * from the starting value. Saving posts the trimmed text; an "OK" reply (what 1) returns that text
 * under "introduction" with RERESULT_CODE and closes the screen, and any other reply shows the
 * server's message.
 */
package com.welvaza.agent.main.me.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvaza.agent.R;
import com.welvaza.agent.base.BaseActivity;
import com.welvaza.agent.http.HttpUrls;
import com.welvaza.agent.http.OkHttpUtil;
import com.welvaza.agent.main.me.bean.MottoBean;
import com.welvaza.agent.utils.LastInputEditText;
import com.welvaza.agent.utils.ToastUtil;

import java.lang.ref.WeakReference;
import java.util.HashMap;

/**
 * 修改简介
 */

public class IntroductionEditActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Result code sent back with the saved text; EditActivity checks only its own request code,
     * not this value.
     */
    public static int RERESULT_CODE = 2;
    private ImageView mLeft, mDelete;
    private TextView mTitle, mTvBc, mTvLenth;
    private LastInputEditText mEtInput;
    /**
     * Starting text used as the baseline for showing the save button; it stays "" when no extra is
     * passed.
     */
    private String motto = "";
    private Handler mHandle = new MyHandle(this);

    @Override
    protected int getLayoutId() {
        return R.layout.activity_intruduction_edit;
    }

    @Override
    protected void main() {
        super.main();
        this.mLeft = findViewById(R.id.iv_left);
        this.mTitle = findViewById(R.id.tv_title);
        this.mTvLenth = findViewById(R.id.tv_lenth);
        this.mEtInput = findViewById(R.id.et_intruction);
        if (getIntent().getStringExtra("introduction") != null) {
            motto = getIntent().getStringExtra("introduction");
            mEtInput.setText(motto);
        }
        // Set before the watcher is attached, because the prefilling setText above does not
        // trigger the watcher; the starting length is counted here instead.
        mTvLenth.setText(mEtInput.getText().length() + "/30");
        mDelete = findViewById(R.id.iv_delete);
        mDelete.setOnClickListener(this);
        mTitle.setText("修改简介");
        mLeft.setOnClickListener(this);
        mTvBc = findViewById(R.id.tv_confirm);
        mTvBc.setOnClickListener(this);
        mTvBc.setText("保存");
        // Hidden at start, because the text still equals the baseline.
        mTvBc.setVisibility(View.GONE);
        mEtInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The warning appears only at exactly 30 characters; typing the 30th character
                // shows "30/30" with the toast, and the counter is updated in both branches.
                if (editable.length() == 30) {
                    mTvLenth.setText(editable.length() + "/30");
                    ToastUtil.show(IntroductionEditActivity.this, ToastUtil.WARDING_TOAST, "已达到最大字数限制");
                } else {
                    mTvLenth.setText(editable.length() + "/30");
                }
                // The current text is trimmed but motto is not. For example, with a starting value
                // of "hi", typing "hi " trims to "hi", so the save button stays hidden.
                if (!mEtInput.getText().toString().trim().equals(motto)) {
                    mTvBc.setVisibility(View.VISIBLE);
                } else {
                    mTvBc.setVisibility(View.GONE);

                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_confirm:
                // Clearing the field makes it differ from the baseline, so save appears, but
                // tapping it with empty or whitespace-only text only warns.
                if (mEtInput.getText().toString().trim().equals("")) {
                    ToastUtil.show(this, ToastUtil.WARDING_TOAST, "我的简介不能为空");
                } else {
                    updateMotto();

                }
                break;
            case R.id.iv_left:
                onBackPressed();
                break;
            case R.id.iv_delete:     //清空信息
                // Setting empty text triggers the watcher, which resets the counter to "0/30" and
                // updates the save button.
                mEtInput.setText("");
                break;
        }
    }

    /***
     * 修改简介
     **/
    private void updateMotto() {
        HashMap<String, String> map = new HashMap<>();
        map.put("motto", mEtInput.getText().toString().trim());
        OkHttpUtil.doPost(this, HttpUrls.USER_EDITMOTTO.getUrl1(), map, MottoBean.class, mHandle, 1);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    private static class MyHandle extends Handler {
        private WeakReference<Activity> weakReference = null;

        public MyHandle(Activity activity) {
            weakReference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            final IntroductionEditActivity activity = (IntroductionEditActivity) weakReference.get();
            if (activity == null) {
                return;
            }
            switch (msg.what) {
                case 1:
                    if (msg.obj != null) {
                        MottoBean mottoBean = (MottoBean) msg.obj;
                        if (mottoBean.getCode().equals("OK")) {
                            Intent intent = new Intent();
                            // The returned text is read from the field when the reply arrives and
                            // trimmed the same way as the posted value.
                            intent.putExtra("introduction", activity.mEtInput.getText().toString().trim());
                            activity.setResult(RERESULT_CODE, intent);
                            activity.finish();
                        } else {
                            ToastUtil.show(activity, ToastUtil.ERROR_TOAST, mottoBean.getMesg());
                        }
                    }
                    break;
            }
        }
    }
}
