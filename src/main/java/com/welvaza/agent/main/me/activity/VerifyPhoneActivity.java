/*
 * Verifies the agent's current phone number by SMS before letting them change it. The user enters
 * a number, requests a code, enters the code and submits. Both requests post through OkHttpUtil,
 * and the replies return to the static MyHandle as what 1 (send) and what 2 (verify). A successful
 * send starts a CountDownTimerUtils on the send button, and a successful verification passes the
 * returned data on to UpdataPhoneActivity. A keyboard listener slides the form up while the
 * keyboard shows.
 */
package com.welvaza.agent.main.me.activity;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvaza.agent.R;
import com.welvaza.agent.base.BaseActivity;
import com.welvaza.agent.bean.SmsBean;
import com.welvaza.agent.http.HttpUrls;
import com.welvaza.agent.http.OkHttpUtil;
import com.welvaza.agent.main.me.bean.UpdatePhoneBean;
import com.welvaza.agent.utils.CountDownTimerUtils;
import com.welvaza.agent.utils.SoftKeyBoardListener;
import com.welvaza.agent.utils.ToastUtil;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * @Description :验证手机号码
 */

public class VerifyPhoneActivity extends BaseActivity implements View.OnClickListener {

    private TextView mTitle, mHqYzm;
    private ImageView mLeft;
    private EditText mInputPhoneNum, mInputYzm;
    private LinearLayout mRoot;
    /**
     * Kept so each keyboard change can cancel the running slide before starting a new one.
     */
    private ObjectAnimator rootAnimatorTranslate;
    private CountDownTimerUtils countDownTimerUtils;

    @Override
    protected void main() {
        super.main();
        mTitle = findViewById(R.id.tv_title);
        mLeft = findViewById(R.id.iv_left);
        mRoot = findViewById(R.id.ll_root);
        mHqYzm = findViewById(R.id.tv_hqyzm);

        mTitle.setText("更改绑定手机号");
        mHqYzm.setOnClickListener(this);
        mInputPhoneNum = findViewById(R.id.et_input_phonenum);
        mInputYzm = findViewById(R.id.et_input_yzm);
        mLeft.setOnClickListener(this);
        findViewById(R.id.iv_next).setOnClickListener(this);


        SoftKeyBoardListener.setListener(this, new SoftKeyBoardListener.OnSoftKeyBoardChangeListener() {
            @Override
            public void keyBoardShow(int height) {
                if (rootAnimatorTranslate != null) {
                    rootAnimatorTranslate.cancel();
                }
                // Moves the form up by a third of the keyboard height using integer division. For
                // example, a 900 px keyboard gives -300, and each slide starts from 0.
                rootAnimatorTranslate = ObjectAnimator.ofFloat(mRoot, "translationY",
                        0, -height / 3);
                rootAnimatorTranslate.start();
            }

            @Override
            public void keyBoardHide(int height) {
                if (rootAnimatorTranslate != null) {
                    rootAnimatorTranslate.cancel();
                }
                // Animating from 0 to 0 puts the form straight back at its resting position.
                rootAnimatorTranslate = ObjectAnimator.ofFloat(mRoot, "translationY",
                        0, 0);
                rootAnimatorTranslate.start();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_left:
                onBackPressed();
                break;
            case R.id.tv_hqyzm:
                hqYzm();
                break;
            case R.id.iv_next:
                verifyPhone();
                break;
        }
    }

    //发送短信
    public void hqYzm() {
        //判断输入手机号是否合法
        if (isMobileNO(mInputPhoneNum.getText().toString())) {
            HashMap<String, String> params = new HashMap<>();
            params.put("mobile", mInputPhoneNum.getText().toString());
            // The reply arrives at mHandle as what 1.
            OkHttpUtil.doPost(this, HttpUrls.SEND_MSM.getUrl(), params, SmsBean.class, mHandle, 1);

        } else {
            ToastUtil.show(VerifyPhoneActivity.this, ToastUtil.WARDING_TOAST, "手机号格式不正确");

        }
    }

    public void verifyPhone() {
        // The number must already match with no surrounding spaces, so trimming it below changes
        // nothing. An empty code is refused before any request is sent.
        if (isMobileNO(mInputPhoneNum.getText().toString())) {
            if (!mInputYzm.getText().toString().trim().equals("")) {
                HashMap<String, String> params = new HashMap<>();
                params.put("mobile", mInputPhoneNum.getText().toString().trim());
                params.put("code", mInputYzm.getText().toString().trim());
                // The reply arrives at mHandle as what 2.
                params.put("client", "agent");
                OkHttpUtil.doPost(this, HttpUrls.VERIFY_PHONE.getUrl(), params, UpdatePhoneBean.class, mHandle, 2);

            } else {
                ToastUtil.show(this, ToastUtil.WARDING_TOAST, "验证码不能为空");
            }

        } else {
            ToastUtil.show(VerifyPhoneActivity.this, ToastUtil.WARDING_TOAST, "手机号格式不正确");

        }
    }


    //验证手机号合法性
    public static boolean isMobileNO(String mobiles) {
        // Accepts exactly 11 digits starting with 1. For example, "13800000000" matches, while
        // "+8613800000000" and a 10-digit number do not.
        Pattern p = Pattern.compile("^((1))\\d{10}$");
        Matcher m = p.matcher(mobiles);
        System.out.println(m.matches() + "---");
        return m.matches();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Holds the activity weakly, so late replies are dropped after it is collected.
     */
    private Handler mHandle = new MyHandle(this);

    private static class MyHandle extends Handler {
        private WeakReference<Activity> weakReference = null;

        public MyHandle(Activity activity) {
            weakReference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            VerifyPhoneActivity activity = (VerifyPhoneActivity) weakReference.get();
            if (activity == null) {
                return;
            }
            switch (msg.what) {
                case 1:
                    if (msg.obj != null) {
                        SmsBean response = (SmsBean) msg.obj;
                        if (response.getCode().equals("OK")) {
                            ToastUtil.show(activity, ToastUtil.SUCCESS_TOAST, "发送成功");
                            // Created anew on each successful send, with 60000 ms in total and
                            // 1000 ms steps, and given the send button.
                            activity.countDownTimerUtils = new CountDownTimerUtils(activity, activity.mHqYzm, 60000, 1000);
                            activity.countDownTimerUtils.start();

                        } else {
                            ToastUtil.show(activity, ToastUtil.ERROR_TOAST, response.getMesg());
                        }
                    }
                    break;
                case 2:
                    if (msg.obj != null) {
                        UpdatePhoneBean response = (UpdatePhoneBean) msg.obj;
                        if (response.getCode().equals("OK")) {
                            ToastUtil.show(activity, ToastUtil.SUCCESS_TOAST, "验证成功");
                            Intent intent = new Intent(activity, UpdataPhoneActivity.class);
                            // The verification reply's data is passed on as verifytoken, and this
                            // screen finishes so the next one replaces it.
                            intent.putExtra("verifytoken", response.getData());
                            activity.startActivity(intent);
                            activity.finish();
                        } else {
                            ToastUtil.show(activity, ToastUtil.ERROR_TOAST, response.getMesg());
                        }
                    }
                    break;
            }

        }

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_verify_phone;
    }
}
