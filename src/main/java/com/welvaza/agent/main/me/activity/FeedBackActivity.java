/*
 * Collects free-text feedback, shows a running "n/300" count while typing and posts the trimmed
 * text. The reply returns to MyHandle as what 1: on "OK" it shows a success toast and closes the
 * screen, and otherwise it shows the server's message and keeps the screen open.
 */
package com.welvaza.agent.main.me.activity;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvaza.agent.R;
import com.welvaza.agent.base.BaseActivity;
import com.welvaza.agent.http.HttpUrls;
import com.welvaza.agent.http.OkHttpUtil;
import com.welvaza.agent.main.me.bean.FeedBackBean;
import com.welvaza.agent.utils.ToastUtil;

import java.lang.ref.WeakReference;
import java.util.HashMap;

/**
 * 意见反馈
 */

public class FeedBackActivity extends BaseActivity implements View.OnClickListener {

    private TextView mTitle, mContentNum;
    private ImageView mLeft;
    private EditText mInput;
    /**
     * The handler holds the activity only weakly, so a reply that arrives after the screen is gone
     * is dropped.
     */
    private Handler mHandle = new MyHandle(this);

    @Override
    protected int getLayoutId() {
        return R.layout.activity_feedback;
    }

    @Override
    protected void main() {
        super.main();
        this.mLeft = findViewById(R.id.iv_left);
        this.mLeft.setOnClickListener(this);
        this.mTitle = findViewById(R.id.tv_title);
        this.mContentNum = findViewById(R.id.tv_num_content);
        this.mInput = findViewById(R.id.et_input);
        mTitle.setText("反馈内容");
        findViewById(R.id.tv_submit).setOnClickListener(this);
        mInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The counter shows the raw length, spaces included, while submit trims; this code
                // only reports the length and applies no cap itself.
                mContentNum.setText(editable.length() + "/300");
            }
        });
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_submit:
                // Text that is empty or only whitespace gets a warning toast and no request is
                // sent.
                if(mInput.getText().toString().trim().equals("")){
                    ToastUtil.show(FeedBackActivity.this,ToastUtil.WARDING_TOAST,"内容不能为空");
                }else{
                    uploadData(mInput.getText().toString().trim());
                }
                break;
            case R.id.iv_left:
                onBackPressed();
                break;
        }
    }

    /**
     * Sends the feedback text as "content". The client is always "agent", and the reply is
     * handled as what 1.
     */
    private void uploadData(String content) {
        HashMap<String, String> map = new HashMap<>();
        map.put("client", "agent");
        map.put("content", content);
        OkHttpUtil.doPost(this, HttpUrls.REPORT_VIDEO.getUrl(), map, FeedBackBean.class, mHandle, 1);
    }

    private static class MyHandle extends Handler {
        private WeakReference<Activity> weakReference = null;

        public MyHandle(Activity activity) {
            weakReference = new WeakReference<Activity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            final FeedBackActivity activity = (FeedBackActivity) weakReference.get();
            if (activity == null) {
                return;
            }
            // Only what 1 is handled; other codes and a null msg.obj are ignored.
            switch (msg.what) {
                case 1:
                    if (msg.obj != null) {
                        FeedBackBean bean = (FeedBackBean) msg.obj;
                        if (bean.getCode().equals("OK")) {
                            ToastUtil.show(activity, ToastUtil.SUCCESS_TOAST, "提交成功");
                            // On failure the screen stays open with the text still in place, so
                            // the user can submit again.
                            activity.finish();

                        } else {
                            ToastUtil.show(activity, ToastUtil.ERROR_TOAST, bean.getMesg());
                        }
                    }
                    break;
            }
        }
    }
}
