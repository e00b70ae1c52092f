/*
 * Screen for changing the bound phone number in two requests. hqYzm sends a verification SMS to
 * the typed number, and updatePhone submits the number, the code and the verifyToken taken from
 * the launching intent. Both requests deliver their parsed replies to MyHandle, which switches on
 * the request code and touches the activity only while it is still reachable. A keyboard listener
 * slides the whole mRoot layout up by a third of the keyboard height while the keyboard is shown,
 * and back when it hides.
 */
package com.welvaza.agent.main.me.activity;

import android.animation.ObjectAnimator;
import android.app.Activity;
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
import com.welvaza.agent.utils.SharedPreferencesUtil;
import com.welvaza.agent.utils.SoftKeyBoardListener;
import com.welvaza.agent.utils.ToastUtil;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 更换手机号
 */

public class UpdataPhoneActivity extends BaseActivity implements View.OnClickListener{
    private ImageView mLeft;
    /**
     * MyHandle holds this activity only weakly, so pending network replies do not keep a finished
     * screen reachable. It is created when the field is initialised, before main() runs.
     */
    private Handler mHandle=new MyHandle(this);
    private TextView mTitle,mHqYzm;
    /**
     * Null until the first successful SMS reply. Each later success replaces it with a new timer.
     */
    private CountDownTimerUtils countDownTimerUtils;
    private EditText mInputPhoneNum,mInputYzm;
    /**
     * Overwritten in main() by the "verifytoken" intent extra. getStringExtra returns null if the
     * launcher did not pass it.
     */
    private String verifyToken="";
    private LinearLayout mRoot;
    private ObjectAnimator rootAnimatorTranslate;//键盘出现，其余的部分上移（整体性移动）
    @Override
    protected void main() {
        super.main();
        mTitle= findViewById(R.id.tv_title);
        mLeft= findViewById(R.id.iv_left);
        mHqYzm= findViewById(R.id.tv_hqyzm);
        mRoot= findViewById(R.id.ll_root);
        mTitle.setText("更改绑定手机号");
        mHqYzm.setOnClickListener(this);
        mInputPhoneNum= findViewById(R.id.et_input_phonenum);
        mInputYzm= findViewById(R.id.et_input_yzm);

        mLeft.setOnClickListener(this);
        verifyToken=getIntent().getStringExtra("verifytoken");
        findViewById(R.id.iv_next).setOnClickListener(this);
        SoftKeyBoardListener.setListener(this, new SoftKeyBoardListener.OnSoftKeyBoardChangeListener() {

            @Override
            public void keyBoardShow(int height) {
                //键盘显示 获取键盘高度
                if(rootAnimatorTranslate!=null){
                    // Cancelling the running animation first means only one translation animation
                    // drives mRoot at a time.
                    rootAnimatorTranslate.cancel();
                }
                // Integer division: a keyboard height of 900 animates translationY from 0 to -300.
                // Because each animation starts at 0, a repeated show event first jumps the layout
                // back to 0.
                rootAnimatorTranslate= ObjectAnimator.ofFloat(mRoot,"translationY",0,-(height/3));
                rootAnimatorTranslate.start();

            }

            @Override
            public void keyBoardHide(int height) {
                //键盘隐藏 复位
                if(rootAnimatorTranslate!=null){
                    rootAnimatorTranslate.cancel();
                }
                // Animating from 0 to 0 snaps mRoot back to its resting position once the upward
                // move has been cancelled.
                rootAnimatorTranslate= ObjectAnimator.ofFloat(mRoot,"translationY",0,0);
                rootAnimatorTranslate.start();

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_left:
                onBackPressed();
                break;
            case R.id.tv_hqyzm:
                hqYzm();
                break;
            case R.id.iv_next:
                updatePhone();
                break;
        }
    }
    public void hqYzm(){
        // The number is validated and sent untrimmed here. updatePhone trims the value it sends.
        if (isMobileNO(mInputPhoneNum.getText().toString())) {
            HashMap<String,String> map=new HashMap<>();
            map.put("mobile",mInputPhoneNum.getText().toString());
            // The final argument 1 matches case 1 in MyHandle, which handles this SMS reply.
            OkHttpUtil.doPost(this, HttpUrls.SEND_MSM.getUrl(),map ,SmsBean.class,mHandle,1);
        } else {
            ToastUtil.show(UpdataPhoneActivity.this,ToastUtil.WARDING_TOAST, "手机号格式不正确");
        }
    }
    public void updatePhone(){
        if(isMobileNO(mInputPhoneNum.getText().toString())){
            // The code only has to be non-blank after trimming. Its format is not checked on the
            // device.
            if(mInputYzm.getText().toString().trim().equals("")){
                ToastUtil.show(this,ToastUtil.WARDING_TOAST,"验证码不能为空");
                return;
            }
            HashMap<String,String> map=new HashMap<>();
            map.put("mobile",mInputPhoneNum.getText().toString().trim());
            map.put("code",mInputYzm.getText().toString().trim());
            map.put("client","agent");
            map.put("verifyToken",verifyToken);

            // The final argument 2 matches case 2 in MyHandle. verifyToken is sent as it came from
            // the intent.
            OkHttpUtil.doPost(this, HttpUrls.UPDATE_PHONE.getUrl(),map ,UpdatePhoneBean.class,mHandle,2);

        }else{
            ToastUtil.show(UpdataPhoneActivity.this,ToastUtil.WARDING_TOAST, "手机号格式不正确");
        }

    }
    public static boolean isMobileNO(String mobile) {
        // Accepts exactly 11 digits starting with 1: "12345678901" passes, while "1234567890" (10
        // digits) fails, and so does any text with spaces. In updatePhone the untrimmed text is
        // checked, so a trailing space is rejected even though the value sent would be trimmed.
        Pattern p = Pattern.compile("^((1))\\d{10}$");
        Matcher m = p.matcher(mobile);
        System.out.println(m.matches()+"---");
        return m.matches();
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_update_phone;
    }
    private static class MyHandle extends Handler{
        private WeakReference<Activity> weakReference=null;
        public MyHandle(Activity activity){
            weakReference=new WeakReference<>(activity);
        }
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The cast holds because MyHandle is only constructed with this activity. If the
            // activity has been collected, the reply is dropped.
            UpdataPhoneActivity activity= (UpdataPhoneActivity) weakReference.get();
            if (activity == null) {
                return;
            }
            switch (msg.what){
                case 1:
                    if(msg.obj!=null){
                        final SmsBean smsBean= (SmsBean) msg.obj;
                        // getCode() must be non-null here. Only the exact string "OK" counts as
                        // success.
                        if(smsBean.getCode().equals("OK")){
                            ToastUtil.show(activity,ToastUtil.SUCCESS_TOAST,"发送成功");
                            // The timer on mHqYzm runs for 60000 ms with a 1000 ms interval, which
                            // gives 60 ticks.
                            activity.countDownTimerUtils=new CountDownTimerUtils(activity, activity.mHqYzm, 60000, 1000);
                            activity.countDownTimerUtils.start();
                        }else{
                            ToastUtil.show(activity,ToastUtil.ERROR_TOAST,smsBean.getMesg());
                        }
                    }


                    break;
                case 2:
                    // A null reply object is ignored without any message to the user.
                    if(msg.obj!=null){
                        final UpdatePhoneBean updatePhoneBean= (UpdatePhoneBean) msg.obj;
                        if(updatePhoneBean.getCode().equals("OK")){
                            ToastUtil.show(activity,ToastUtil.SUCCESS_TOAST,"修改成功");
                            // The stored phone comes from the server reply's data field, not from
                            // the typed text.
                            SharedPreferencesUtil.getInstance().savaPhone(updatePhoneBean.getData());
                            activity.finish();
                        }else{
                            ToastUtil.show(activity,ToastUtil.ERROR_TOAST,updatePhoneBean.getMesg());
                        }

                    }


                    break;

            }

        }
    }
}
