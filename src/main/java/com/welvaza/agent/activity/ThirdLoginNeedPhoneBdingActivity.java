/*
 * Binds a phone number to a third-party login. The user types a phone number and a 6-digit SMS
 * code, can request that code, and then submits both together with the unionid taken from the
 * launching Intent. Three boolean flags track the input state: together they pick the next
 * button's image and gate the submit click. Both network calls reply through a static Handler
 * keyed by message code 1 (SMS) or 2 (login). On a successful login the Handler stores session
 * fields, starts MainActivity and calls MyApplication.finishAllActivity().
 */
package com.welvaza.agent.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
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

public class ThirdLoginNeedPhoneBdingActivity extends BaseActivity implements View.OnClickListener {

    /**
     * isPhone is true when the phone field holds exactly 11 characters, and isYzm when the code
     * field holds exactly 6; only the length is tested. isCheck starts true, so the agreement
     * counts as accepted until the user toggles it off. Login needs all three to be true.
     */
    private boolean isPhone, isCheck = true, isYzm;
    private TextView mHqYzm;
    private ImageView mIvCheck, mLeft, mIvNext;
    private EditText mInputPhoneNum, mInputYzm;
    private String unionid;
    /**
     * A new timer is built on each successful SMS request: a 60000 ms countdown with 1000 ms
     * ticks, shown on mHqYzm.
     */
    private CountDownTimerUtils countDownTimerUtils;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_third_login_bd;
    }

    /**
     * Built in a field initializer, so the Handler exists before main() runs. It reaches the
     * Activity only through a WeakReference, so a reply that arrives after the Activity has been
     * collected is dropped.
     */
    private Handler mHandle = new MyHandle(this);

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_left:
                onBackPressed();
                break;
            //获取验证码
            case R.id.tv_hqyzm:
                hqYzm();
                break;
            //登录
            case R.id.iv_next:
                // isPhone only reflects the 11-character length, not the isMobileNO pattern that
                // hqYzm uses. So an 11-character number that fails the pattern can still reach
                // login.
                if (isPhone == false) {
                    ToastUtil.show(ThirdLoginNeedPhoneBdingActivity.this, ToastUtil.WARDING_TOAST, "手机号格式不正确");
                    return;
                }
                if (isYzm == false) {
                    ToastUtil.show(ThirdLoginNeedPhoneBdingActivity.this, ToastUtil.WARDING_TOAST, "验证码输入不完整");
                    return;
                }
                if (isCheck == false) {
                    ToastUtil.show(ThirdLoginNeedPhoneBdingActivity.this, ToastUtil.WARDING_TOAST, "请先同意隐私与政策");
                    return;
                }
                login(mInputPhoneNum.getText().toString(), mInputYzm.getText().toString());

                break;
            /**
             * 同意隐私与申明
             */
            case R.id.iv_tiaolie:
                // Toggling changes isCheck, so the next button's image is recomputed from all
                // three flags right after the checkbox image is swapped.
                if (isCheck == true) {
                    mIvCheck.setBackground(getResources().getDrawable(R.mipmap.login_unselect));
                    isCheck = false;
                    if (isPhone && isCheck && isYzm) {
                        mIvNext.setBackground(getResources().getDrawable(R.mipmap.login_phone_btn_yellow));
                    } else {
                        mIvNext.setBackground(getResources().getDrawable(R.mipmap.login_phone_btn));
                    }
                } else {
                    mIvCheck.setBackground(getResources().getDrawable(R.mipmap.login_select));
                    isCheck = true;
                    if (isPhone && isCheck && isYzm) {
                        mIvNext.setBackground(getResources().getDrawable(R.mipmap.login_phone_btn_yellow));
                    } else {
                        mIvNext.setBackground(getResources().getDrawable(R.mipmap.login_phone_btn));
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void main() {
        super.main();
        // unionid is sent unchanged as the "unionid" field of the login request.
        unionid = getIntent().getStringExtra("unionid");
        mLeft = findViewById(R.id.iv_left);
        mLeft.setOnClickListener(this);

        mIvCheck = findViewById(R.id.iv_tiaolie);
        mIvCheck.setOnClickListener(this);


        mHqYzm = findViewById(R.id.tv_hqyzm);
        mHqYzm.setOnClickListener(this);
        mInputPhoneNum = findViewById(R.id.et_input_phonenum);
        mInputYzm = findViewById(R.id.et_input_yzm);

        mIvNext = findViewById(R.id.iv_next);
        // Each watcher sets its flag in afterTextChanged and then recomputes the next button's
        // image. The button turns yellow only when isPhone, isCheck and isYzm are all true.
        mInputPhoneNum.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Example: "1380013800" has 10 characters, so isPhone becomes false and the grey
                // button image is shown even if the other two flags are true.
                if (s.toString().length() == 11) {
                    isPhone = true;
                    if (isPhone && isCheck && isYzm) {
                        mIvNext.setBackground(getResources().getDrawable(R.mipmap.login_phone_btn_yellow));
                    } else {
                        mIvNext.setBackground(getResources().getDrawable(R.mipmap.login_phone_btn));
                    }

                } else {
                    isPhone = false;
                    if (isPhone && isCheck && isYzm) {
                        mIvNext.setBackground(getResources().getDrawable(R.mipmap.login_phone_btn_yellow));
                    } else {
                        mIvNext.setBackground(getResources().getDrawable(R.mipmap.login_phone_btn));
                    }
                }
            }
        });
        mInputYzm.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any 6 characters pass, digits or not; a 7th keystroke sets isYzm back to false.
                if (s.toString().length() == 6) {
                    isYzm = true;
                    if (isPhone && isCheck && isYzm) {
                        mIvNext.setBackground(getResources().getDrawable(R.mipmap.login_phone_btn_yellow));
                    } else {
                        mIvNext.setBackground(getResources().getDrawable(R.mipmap.login_phone_btn));
                    }

                } else {
                    isYzm = false;
                    if (isPhone && isCheck && isYzm) {
                        mIvNext.setBackground(getResources().getDrawable(R.mipmap.login_phone_btn_yellow));
                    } else {
                        mIvNext.setBackground(getResources().getDrawable(R.mipmap.login_phone_btn));
                    }
                }
            }
        });
        // This is the same view as mIvNext. Its listener is set last, after both watchers are
        // attached.
        findViewById(R.id.iv_next).setOnClickListener(this);
    }

    /**
     * 获取验证码
     */
    public void hqYzm() {

        // The stricter regex check runs only here. If it fails, no request is sent and a warning
        // toast is shown instead.
        if (isMobileNO(mInputPhoneNum.getText().toString())) {
            HashMap<String, String> map = new HashMap<>();
            map.put("mobile", mInputPhoneNum.getText().toString());
            // The reply is parsed as SmsBean and posted to mHandle tagged 1, which handleMessage
            // routes to the code-sent branch.
            OkHttpUtil.doPost(ThirdLoginNeedPhoneBdingActivity.this, HttpUrls.SEND_MSM.getUrl(), map, SmsBean.class, mHandle, 1);
        } else {
            ToastUtil.show(ThirdLoginNeedPhoneBdingActivity.this, ToastUtil.WARDING_TOAST, "手机号格式不正确");
        }
    }

    /**
     * 登录
     */
    public void login(String moblie, String code) {
        HashMap<String, String> map = new HashMap<>();
        map.put("mobile", moblie);
        map.put("code", code);
        map.put("client", "agent");
        map.put("unionid", unionid);
        // The reply is parsed as LoginBean and posted to mHandle tagged 2. The phone number comes
        // from the field text at click time, not from a copy kept earlier.
        OkHttpUtil.doPostBdPhone(ThirdLoginNeedPhoneBdingActivity.this, HttpUrls.LOGIN.getUrl(), map, LoginBean.class, mHandle, 2);

    }


    private static class MyHandle extends Handler {
        private WeakReference<Activity> weakReference = null;

        public MyHandle(Activity activity) {
            weakReference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The cast assumes the only Activity ever passed in is this class. A null result means
            // the Activity is gone, and the message is ignored.
            ThirdLoginNeedPhoneBdingActivity mActivity = (ThirdLoginNeedPhoneBdingActivity) weakReference.get();
            if (mActivity == null) {
                return;
            }
            switch (msg.what) {

                //获取验证码
                case 1:
                    // A null obj produces no toast and no state change, so the user sees nothing
                    // for that reply.
                    if (msg.obj != null) {
                        SmsBean smsBean = (SmsBean) msg.obj;
                        if (smsBean.getCode().equals("OK")) {
                            ToastUtil.show(mActivity, ToastUtil.SUCCESS_TOAST, "发送成功");
                            // The countdown starts only after the server answers "OK". A failed
                            // request shows the server's message and leaves mHqYzm untouched.
                            mActivity.countDownTimerUtils = new CountDownTimerUtils(mActivity, mActivity.mHqYzm, 60000L, 1000L);
                            mActivity.countDownTimerUtils.start();
                        } else {
                            ToastUtil.show(mActivity, ToastUtil.ERROR_TOAST, smsBean.getMesg());
                        }
                    }
                    break;

                //登录
                case 2:
                    if (msg.obj != null) {
                        LoginBean loginBean = (LoginBean) msg.obj;
                        if (loginBean.getCode().equals("OK")) {
                            ToastUtil.show(mActivity, ToastUtil.SUCCESS_TOAST, "登录成功");
                            // Every session value is saved before MainActivity is started. The
                            // whole LoginBean is also stored as JSON through Gson, next to the
                            // individual fields.
                            SharedPreferencesUtil.getInstance().saveCernum(loginBean.getData().getCertnum());
                            SharedPreferencesUtil.getInstance().saveToken(loginBean.getData().getToken());
                            SharedPreferencesUtil.getInstance().saveUserId(loginBean.getData().getUserId());
                            SharedPreferencesUtil.getInstance().saveWxNum(loginBean.getData().getWechatAccount());
                            SharedPreferencesUtil.getInstance().savaPhone(loginBean.getData().getMobile());
                            SharedPreferencesUtil.getInstance().saveUserBeanJson(new Gson().toJson(loginBean));
                            SharedPreferencesUtil.getInstance().saveUsersin(loginBean.getData().getUserSig());
                            mActivity.startActivity(new Intent(mActivity, MainActivity.class));
                            // finishAllActivity is called after startActivity, so the new screen
                            // is already requested before the other activities are closed.
                            MyApplication.finishAllActivity();
                        } else {
                            ToastUtil.show(mActivity, ToastUtil.ERROR_TOAST, loginBean.getMesg());
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 判断手机号码是否合理
     *
     * @param mobileNums
     */
    public static boolean isMobileNO(String mobileNums) {
        // The pattern needs a leading 1 followed by exactly 10 digits, 11 digits in all. For
        // example, "13800138000" matches, while "23800138000" and "1380013800" do not.
        String telRegex = "^((1))\\d{10}$";
        Pattern p = Pattern.compile(telRegex);
        Matcher m = p.matcher(mobileNums);
        // matches() runs once for the console print and again for the return value; both runs give
        // the same result.
        System.out.println(m.matches() + "---");
        return m.matches();
    }


    /**
     * The iv_left click calls this method, so back-arrow taps and the system back key behave the
     * same.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

}
