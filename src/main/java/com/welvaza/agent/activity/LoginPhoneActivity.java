/*
 * Runs phone-number login. The user enters a number, requests an SMS code from the SEND_MSM
 * endpoint, types the code, and submits both to the LOGIN endpoint. Three flags, isPhone, isYzm
 * and isCheck, are kept in step by two text watchers and the agreement toggle. Together they
 * decide whether mNext shows its highlighted drawable, and the click handler tests the same flags
 * again before logging in. MyHandle sorts server replies by tag: 1 for the SMS request and 2 for
 * login. A successful login either opens the profile setup screen or stores the full user and
 * opens MainActivity.
 */
package com.welvaza.agent.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvaza.agent.MyApplication;
import com.welvaza.agent.R;
import com.welvaza.agent.base.BaseActivity;
import com.welvaza.agent.bean.LoginBean;
import com.welvaza.agent.bean.SmsBean;
import com.welvaza.agent.http.HttpUrls;
import com.welvaza.agent.http.OkHttpUtil;
import com.welvaza.agent.utils.CountDownTimerUtils;
import com.welvaza.agent.utils.SharedPreferencesUtil;
import com.welvaza.agent.utils.ToastUtil;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 手机号登录页面.
 */
public class LoginPhoneActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout mLlRoot;
    private ImageView mBgGif;
    private TextView mFwxy;
    private TextView mYsxy1;
    private TextView mYsxy2;
    private TextView mHqYzm;
    private EditText mInputPhoneNum;
    private EditText mInputYzm;
    /**
     * Starts true, so the agreement counts as accepted until the user taps iv_tiaolie, whose
     * drawable is flipped together with this flag in onClick.
     */
    private boolean isCheck = true;
    private ImageView mIvCheck;
    private Handler mHandle = new MyHandle(this);
    /**
     * isPhone and isYzm are set only by the text watchers and record a length match of 11 and 6
     * characters. None of the three flags disables mNext; they only change its drawable.
     */
    private boolean isPhone;
    private boolean isYzm;
    private ImageView mNext;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_phone_login;
    }

    @Override
    protected void main() {
        super.main();
        findViewById(R.id.iv_left).setOnClickListener(this);
        mLlRoot = findViewById(R.id.ll_root);
        mBgGif = findViewById(R.id.iv_bg);
        findViewById(R.id.tv_fwxy).setOnClickListener(this);
        findViewById(R.id.tv_yszc1).setOnClickListener(this);
        findViewById(R.id.tv_yszc_2).setOnClickListener(this);
        mIvCheck = findViewById(R.id.iv_tiaolie);
        mHqYzm = findViewById(R.id.tv_hqyzm);
        mHqYzm.setOnClickListener(this);
        mInputPhoneNum = findViewById(R.id.et_input_phonenum);
        mInputYzm = findViewById(R.id.et_input_yzm);
        mIvCheck.setOnClickListener(this);
        findViewById(R.id.iv_next).setOnClickListener(this);
        // The same view that received the click listener above. The reference is kept because the
        // watchers and the handler change its background and enabled state.
        mNext = findViewById(R.id.iv_next);
        mInputPhoneNum.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Only the length is tested here, so any 11-character entry sets isPhone;
                // isMobileNO's pattern is applied separately when a code is requested. For
                // example, with isYzm and isCheck both true, typing the 11th character switches
                // mNext to the yellow drawable, and deleting one switches it back.
                if (editable.toString().length() == 11) {
                    isPhone = true;
                    if (isPhone && isCheck && isYzm) {
                        mNext.setBackground(getResources().getDrawable(R.mipmap.login_phone_btn_yellow));
                    } else {
                        mNext.setBackground(getResources().getDrawable(R.mipmap.login_phone_btn));
                    }
                } else {
                    isPhone = false;
                    if (isPhone && isCheck && isYzm) {
                        mNext.setBackground(getResources().getDrawable(R.mipmap.login_phone_btn_yellow));
                    } else {
                        mNext.setBackground(getResources().getDrawable(R.mipmap.login_phone_btn));
                    }
                }
            }
        });
        mInputYzm.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Exactly 6 characters set isYzm, while 5 or 7 clear it. On every edit, the button
                // drawable is recomputed from all three flags.
                if (editable.toString().length() == 6) {
                    isYzm = true;
                    if (isPhone && isCheck && isYzm) {
                        mNext.setBackground(getResources().getDrawable(R.mipmap.login_phone_btn_yellow));
                    } else {
                        mNext.setBackground(getResources().getDrawable(R.mipmap.login_phone_btn));
                    }
                } else {
                    isYzm = false;
                    if (isPhone && isCheck && isYzm) {
                        mNext.setBackground(getResources().getDrawable(R.mipmap.login_phone_btn_yellow));
                    } else {
                        mNext.setBackground(getResources().getDrawable(R.mipmap.login_phone_btn));
                    }
                }
            }
        });
        // Taps on empty parts of the root layout hide the soft keyboard.
        mLlRoot.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_root:
                hideInput();
                break;
            case R.id.iv_left:
                this.onBackPressed();
                break;
            case R.id.tv_fwxy:
                //打开web
                WebViewActivity.launch(this, "服务协议", HttpUrls.HOST + "/wap/about/agentAgreement");
                break;
            case R.id.tv_yszc1:
                WebViewActivity.launch(this, "隐私协议", HttpUrls.HOST + "/wap/about/privacyAgentAgreement");
                break;
            // Both privacy links open the same agreement page.
            case R.id.tv_yszc_2:
                WebViewActivity.launch(this, "隐私协议", HttpUrls.HOST + "/wap/about/privacyAgentAgreement");
                break;
            case R.id.tv_hqyzm:
                hqYzm();
                break;
            case R.id.iv_tiaolie:
                // Flips the agreement flag and its drawable, then recomputes mNext from the new
                // value, so unchecking always returns the plain drawable.
                if (isCheck) {
                    mIvCheck.setBackground(getResources().getDrawable(R.mipmap.login_unselect));
                    isCheck = false;
                    if (isPhone && isCheck && isYzm) {
                        mNext.setBackground(getResources().getDrawable(R.mipmap.login_phone_btn_yellow));
                    } else {
                        mNext.setBackground(getResources().getDrawable(R.mipmap.login_phone_btn));
                    }
                } else {
                    mIvCheck.setBackground(getResources().getDrawable(R.mipmap.login_select));
                    isCheck = true;
                    if (isPhone && isCheck && isYzm) {
                        mNext.setBackground(getResources().getDrawable(R.mipmap.login_phone_btn_yellow));
                    } else {
                        mNext.setBackground(getResources().getDrawable(R.mipmap.login_phone_btn));
                    }
                }
                break;
            case R.id.iv_next:
                // The checks run in a fixed order (number, code, agreement), and only the first
                // failure is reported. They are needed because the drawable never blocks the
                // click. For example, an empty number with a full code reports the number error
                // first.
                if (!isPhone) {
                    ToastUtil.show(this, ToastUtil.WARDING_TOAST, "手机号格式不正确");
                    return;
                }
                if (!isYzm) {
                    ToastUtil.show(this, ToastUtil.WARDING_TOAST, "验证码输入不完整");
                    return;
                }
                if (!isCheck) {
                    ToastUtil.show(this, ToastUtil.WARDING_TOAST, "请先同意隐私与政策");
                    return;
                }
                // Both values are read from the fields at click time rather than remembered by the
                // watchers.
                login(mInputPhoneNum.getText().toString(), mInputYzm.getText().toString());
                break;
        }
    }

    //校验手机号
    public static boolean isMobileNO(String mobiles) {
        // The pattern requires a leading 1 followed by exactly ten digits and is anchored at both
        // ends. "13800138000" matches, while "23800138000" and the ten-digit "1380013800" do not.
        String telRegex = "^((1))\\d{10}$";
        Pattern p = Pattern.compile(telRegex);
        Matcher m = p.matcher(mobiles);
        System.out.println(m.matches() + "---");
        return m.matches();
    }

    /**
     * Assigned only in MyHandle after the server accepts an SMS request; each accepted request
     * replaces the previous instance.
     */
    private CountDownTimerUtils countDownTimerUtils;

    /**
     * 获取验证码.
     */
    public void hqYzm() {
        // The full pattern is checked here before any request is sent, and a mismatch only shows a
        // warning toast. The reply comes back under tag 1 as SmsBean.
        if (isMobileNO(mInputPhoneNum.getText().toString())) {
            HashMap<String, String> map = new HashMap<>();
            map.put("mobile", mInputPhoneNum.getText().toString());
            OkHttpUtil.doPost(this, HttpUrls.SEND_MSM.getUrl(), map, SmsBean.class, mHandle, 1);
        } else {
            ToastUtil.show(this, ToastUtil.WARDING_TOAST, "手机号格式不正确");
        }
    }

    /**
     * 获取登陆接口
     */
    public void login(String mobile, String code) {
        // The button stays disabled until a reply reaches case 2 of the handler, or a network
        // failure reaches case 10; either enables it again.
        mNext.setEnabled(false);
        // The map carries mobile, code and the fixed client value "agent". Tag 2 matches the
        // handler branch that casts msg.obj to LoginBean.
        HashMap<String, String> map = new HashMap<>();
        map.put("mobile", mobile);
        map.put("code", code);
        map.put("client", "agent");
        OkHttpUtil.doPost(this, HttpUrls.LOGIN.getUrl(), map, LoginBean.class, mHandle, 2);
    }

    /**
     * Holds the activity weakly so pending replies do not keep a closed screen alive. Every
     * message first resolves the reference and is dropped when it is gone.
     */
    private static class MyHandle extends Handler {
        private WeakReference<Activity> weakReference = null;

        public MyHandle(Activity activity) {
            weakReference = new WeakReference<Activity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            LoginPhoneActivity mActivity = (LoginPhoneActivity) weakReference.get();
            if (mActivity == null) {
                return;
            }

            switch (msg.what) {
                case 1:
                    if (msg.obj != null) {
                        SmsBean bean = (SmsBean) msg.obj;
                        if (bean.getCode().equals("OK")) {
                            ToastUtil.show(mActivity, ToastUtil.SUCCESS_TOAST, "发送成功");
                            // CountDownTimerUtils is started on the mHqYzm view with 60000 and
                            // 1000 only after the server answers OK, so a rejected request leaves
                            // that view untouched.
                            mActivity.countDownTimerUtils = new CountDownTimerUtils(mActivity, mActivity.mHqYzm, 60000, 1000);
                            mActivity.countDownTimerUtils.start();
                        } else {
                            ToastUtil.show(mActivity, ToastUtil.ERROR_TOAST, bean.getMesg());
                        }
                    }
                    break;
                case 2:
                    // Re-enabled before the reply is inspected, so a null object or an error code
                    // still leaves the button usable.
                    mActivity.mNext.setEnabled(true);
                    if (msg.obj != null) {
                        LoginBean bean = (LoginBean) msg.obj;
                        if (bean.getCode().equals("OK")) {
                            ToastUtil.show(mActivity, ToastUtil.SUCCESS_TOAST, "登录成功");
                            // When needInitUser is "1", only the token, certnum and state "-2" are
                            // stored, and only this screen is finished. PhoneLoginEditActivity is
                            // started first, and the three values are written right after within
                            // the same handler call.
                            if (bean.getData().getNeedInitUser().equals("1")) {
                                mActivity.startActivity(new Intent(mActivity, PhoneLoginEditActivity.class));
                                SharedPreferencesUtil.getInstance().saveToken(bean.getData().getToken());
                                SharedPreferencesUtil.getInstance().saveCernum(bean.getData().getCertnum());
                                SharedPreferencesUtil.getInstance().saveStateId("-2");
                                mActivity.finish();
                            } else {
                                // Otherwise, nine profile values are stored and mActivity.bean is
                                // set, which is the field gotoActivity reads. MainActivity is then
                                // started, and finishAllActivity closes the screens behind it.
                                SharedPreferencesUtil.getInstance().saveCernum(bean.getData().getCertnum());
                                SharedPreferencesUtil.getInstance().saveToken(bean.getData().getToken());
                                SharedPreferencesUtil.getInstance().saveUserId(bean.getData().getUserId());
                                SharedPreferencesUtil.getInstance().savaPhone(bean.getData().getMobile());
                                SharedPreferencesUtil.getInstance().saveWxNum(bean.getData().getWechatAccount());
                                SharedPreferencesUtil.getInstance().savaImaHead(bean.getData().getHeaderImg());
                                SharedPreferencesUtil.getInstance().saveUsersin(bean.getData().getUserSig());
                                SharedPreferencesUtil.getInstance().savaNickName(bean.getData().getNickname());
                                SharedPreferencesUtil.getInstance().saveStateId(bean.getData().getApproveStatus());
                                mActivity.bean = bean;
                                mActivity.startActivity(new Intent(mActivity, MainActivity.class));
                                MyApplication.finishAllActivity();
                            }

                        } else {
                            ToastUtil.show(mActivity, ToastUtil.ERROR_TOAST, bean.getMesg());
                        }
                    }
                    break;
                case 10: // network failure: let the user try again
                    mActivity.mNext.setEnabled(true);
                    break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }


    private LoginBean bean = null;

    /**
     * 隐藏软键盘的方法，用于在屏幕上的点击事件里面隐藏键盘使用
     */
    @Override
    protected void hideInput() {
        // peekDecorView returns null while the window has no decor view yet, and then nothing is
        // hidden. Flag 0 hides the keyboard with no extra conditions.
        InputMethodManager imm = (InputMethodManager) getSystemService(
                INPUT_METHOD_SERVICE);
        View v = getWindow().peekDecorView();
        if (null != v) {
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    /**
     * 登录后分发activity
     */
    public void gotoActivity() {
        // Returns at once until a successful login has set bean. Status "1" and "0" both open
        // MainActivity, "-1" opens AgentExamineFailtureActivity, and any other value, for example
        // "-2", opens AgentAuthenticationActivity. A null status throws at the first equals call,
        // and finishAllActivity runs on every path except the early return.
        if (bean == null) {
            return;
        }
        if (bean.getData().getApproveStatus().equals("1")) {
            startActivity(new Intent(this, MainActivity.class));
        } else if (bean.getData().getApproveStatus().equals("0")) {
            startActivity(new Intent(this, MainActivity.class));
        } else if (bean.getData().getApproveStatus().equals("-1")) {
            startActivity(new Intent(LoginPhoneActivity.this, AgentExamineFailtureActivity.class));
        } else {
            startActivity(new Intent(LoginPhoneActivity.this, AgentAuthenticationActivity.class));
        }
        MyApplication.finishAllActivity();
    }

}
