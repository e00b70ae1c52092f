/*
 * Shows why the agent's application was rejected and lets the user reopen the authentication form.
 * main builds the screen, disables the button and calls initForm, which posts a signed request.
 * OkHttpUtil hands the parsed ResultFailtureBean back through MyHandle with what 1. On success the
 * handler stores the bean, splits its reason text into the grid and enables the button. Clicking
 * the button forwards the stored bean to AgentAuthenticationActivity and closes this screen.
 */
package com.welvaza.agent.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvaza.agent.R;
import com.welvaza.agent.adapter.AgentExamineFailtureAdapter;
import com.welvaza.agent.base.BaseActivity;
import com.welvaza.agent.bean.ResultFailtureBean;
import com.welvaza.agent.http.HttpUrls;
import com.welvaza.agent.http.OkHttpUtil;
import com.welvaza.agent.utils.SharedPreferencesUtil;
import com.welvaza.agent.utils.ToastUtil;

import java.lang.ref.WeakReference;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class AgentExamineFailtureActivity extends BaseActivity implements View.OnClickListener {

    private ImageView mLeft;
    private TextView mTitle;
    private TextView mPerfectMsg;
    /**
     * Receives the network reply and holds the activity only weakly.
     */
    private Handler mHandle = new MyHandle(this);
    private RecyclerView mRlReason;
    /**
     * Reasons shown two per row; the handler swaps in a new list instead of filling this one.
     */
    private List<String> mReasonList = new ArrayList<>();
    private AgentExamineFailtureAdapter agentExamineFailtureAdapter;
    /**
     * Last successful reply, forwarded to AgentAuthenticationActivity on click.
     */
    private ResultFailtureBean bean;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_examine_failture;
    }

    @Override
    protected void main() {
        super.main();
        mTitle = findViewById(R.id.tv_title);
        mLeft = findViewById(R.id.iv_left);
        mLeft.setVisibility(View.GONE);
        mPerfectMsg = findViewById(R.id.tv_perfect_msg);
        mPerfectMsg.setOnClickListener(this);
        mRlReason = findViewById(R.id.rl_reason);
        mRlReason.setLayoutManager(new GridLayoutManager(this, 2));
        agentExamineFailtureAdapter = new AgentExamineFailtureAdapter(this, mReasonList);
        mRlReason.setAdapter(agentExamineFailtureAdapter);

        mTitle.setText("审核不通过");
        initForm();
        // Stays disabled until the handler has stored a successful reply, so the button cannot be
        // pressed before bean is set.
        mPerfectMsg.setEnabled(false);
    }

    private void initForm() {
        HashMap<String, String> map = new HashMap<>();
        // The signature is the MD5 of the stored token with a fixed suffix appended.
        map.put("sign", md5(SharedPreferencesUtil.getInstance().getToken() + "YOUR_SIGN_SALT"));
        OkHttpUtil.doPost(AgentExamineFailtureActivity.this, HttpUrls.LOGIN_FORM.getUrl1(), map, ResultFailtureBean.class, mHandle, 1);
    }

    /**
     * Returns the lowercase hex MD5 of the string's bytes in the platform default charset. Null or
     * empty input, or a missing MD5 provider, gives "".
     */
    public static String md5(String password) {
        if (TextUtils.isEmpty(password)) {
            return "";
        }
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] result = digest.digest(password.getBytes());
            StringBuffer sb = new StringBuffer();
            for (byte b : result) {
                // Masking maps the signed byte to 0-255, and single hex digits are zero-padded.
                // For example, byte 0x0A yields "0a", so a successful hash is always 32
                // characters.
                int number = b & 0xff;
                String str = Integer.toHexString(number);
                if (str.length() == 1) {
                    sb.append("0");
                }
                sb.append(str);
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return "";
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_perfect_msg:
                // Disabling first stops a second tap from starting the next screen again before
                // finish takes effect.
                mPerfectMsg.setEnabled(false);
                Intent intent = new Intent(this, AgentAuthenticationActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("agentfailture", bean);
                intent.putExtra("bundle", bundle);
                startActivity(intent);
                finish();
                break;
            default:
                break;
        }
    }

    private static class MyHandle extends Handler {
        private WeakReference<Activity> weakReference = null;

        public MyHandle(Activity activity) {
            weakReference = new WeakReference<Activity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Returns without doing anything once the activity has been collected.
            AgentExamineFailtureActivity activity = (AgentExamineFailtureActivity) weakReference.get();
            if (activity == null) {
                return;
            }
            switch (msg.what) {
                case 1:
                    if (msg.obj == null) {
                       return;
                    }
                    final ResultFailtureBean bean = (ResultFailtureBean) msg.obj;
                    // Any code other than "OK" shows the server's message and leaves the button
                    // disabled.
                    if (!bean.getCode().equals("OK")) {
                        ToastUtil.show(activity, ToastUtil.ERROR_TOAST, bean.getMesg());
                    } else {
                        activity.bean = bean;
                        activity.mReasonList.clear();
                        activity.mPerfectMsg.setEnabled(true);
                        // The reason field is comma-separated; for example, "a,b" yields two grid
                        // entries.
                        activity.mReasonList = Arrays.asList(bean.getData().getApply().getReason().split(","));
                        if (activity.mReasonList.size() == 0) {
                            activity.mRlReason.setVisibility(View.GONE);
                        } else {
                            activity.mRlReason.setVisibility(View.VISIBLE);
                        }
                        activity.mPerfectMsg.setEnabled(true);
                        // The adapter is handed the new list because mReasonList now refers to a
                        // different object than the one the adapter was built with.
                        activity.agentExamineFailtureAdapter.notifyDataSetChanged(activity.mReasonList);
                    }
                    break;
            }
        }
    }
}
