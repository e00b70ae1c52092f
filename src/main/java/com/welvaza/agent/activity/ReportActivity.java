/*
 * Collects a report text about a video and posts it. main reads the videoId, title and videotype
 * extras. A text watcher updates the "n/300" counter and switches the submit button between its
 * active and gray looks, but the button stays clickable. Submit trims the input and rejects empty
 * text with a toast; uploadData then posts type, videoId and content. The reply comes back as
 * message 1, and MyHandle shows success and finishes on "OK", or shows the server message.
 */
package com.welvaza.agent.activity;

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
 * 举报
 */

public class ReportActivity extends BaseActivity implements View.OnClickListener {

    private ImageView mLeft;
    private TextView mTitle;
    private Handler mHandle = new MyHandle(this);
    private TextView mContentNum;
    private TextView mSubmit;
    private EditText mInput;
    /**
     * Null when the "videoId" extra is absent; uploadData then sends nothing.
     */
    private String videoId;
    /**
     * Replaced in main by the "videotype" extra. uploadData sends nothing while this is null or "".
     */
    private String videoType = "";

    @Override
    protected void main() {
        super.main();
        mLeft = findViewById(R.id.iv_left);
        mLeft.setOnClickListener(this);
        mTitle = findViewById(R.id.tv_title);
        mContentNum = findViewById(R.id.tv_num_content);
        mSubmit = findViewById(R.id.tv_submit);
        mInput = findViewById(R.id.et_input);
        videoId = getIntent().getStringExtra("videoId");
        mTitle.setText(getIntent().getStringExtra("title"));
        videoType = getIntent().getStringExtra("videotype");
        findViewById(R.id.tv_submit).setOnClickListener(this);
        mInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // Counts untrimmed text, while submit trims it. For example, two spaces show
                // "2/300" and the active style, yet submitting gives the empty-content toast. The
                // 300 is only displayed here and is not enforced.
                mContentNum.setText(s.length() + "/300");
                if (s.length() > 0) {
                    mSubmit.setBackground(getResources().getDrawable(R.drawable.login_btn_bg));
                    mSubmit.setTextColor(getResources().getColor(R.color.black));
                } else {
                    mSubmit.setBackground(getResources().getDrawable(R.drawable.login_btn_bg_gray));
                    mSubmit.setTextColor(getResources().getColor(R.color.white));
                }

            }
        });

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_report;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_left:
                onBackPressed();
                break;
            case R.id.tv_submit:
                // The same trimmed text is checked here and passed to uploadData, so leading and
                // trailing spaces are never sent.
                if (mInput.getText().toString().trim().equals("")) {
                    ToastUtil.show(this, ToastUtil.WARDING_TOAST, "内容不能为空");
                    return;
                }
                uploadData(mInput.getText().toString().trim());
                break;
            default:
                break;
        }
    }

    private static class MyHandle extends Handler {
        private WeakReference<Activity> weakReference = null;

        public MyHandle(Activity activity) {
            this.weakReference = new WeakReference<Activity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The weak reference returns null once the activity is collected, and the reply is
            // then ignored.
            ReportActivity ctx = (ReportActivity) weakReference.get();
            if (ctx == null) {
                return;
            }
            FeedBackBean feedBackBean;
            switch (msg.what) {
                case 1:
                    if (msg.obj != null) {
                        feedBackBean = (FeedBackBean) msg.obj;
                        if (feedBackBean.getCode().equals("OK")) {
                            ToastUtil.show(ctx, ToastUtil.SUCCESS_TOAST, "举报成功");
                            // The activity closes only after a successful report; on an error the
                            // input stays so the user can retry.
                            ctx.finish();
                        } else {
                            ToastUtil.show(ctx, ToastUtil.ERROR_TOAST, feedBackBean.getMesg());
                        }
                    }
                    break;
                default:
                    break;
            }

        }
    }

    /**
     * Returns with no message when videoId is missing or videoType is null or "". The content check
     * never triggers from onClick, because a trimmed string is never null.
     */
    private void uploadData(String content) {
        HashMap<String, String> map = new HashMap<>();
        if (videoId == null) {
            return;
        }
        if (videoType == null || "".equals(videoType)) {
            return;
        }
        if (content == null) {
            return;
        }
        // type carries the caller's "videotype" extra unchanged.
        map.put("type", videoType);
        map.put("videoId", videoId);
        map.put("content", content);
        // The reply is routed to MyHandle as message 1.
        OkHttpUtil.doPost(this, HttpUrls.REPORT_VIDEO_ID.getUrl(), map, FeedBackBean.class, mHandle, 1);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

}
