/*
 * Screen for editing the user's WeChat account. It prefills the current value from the "wxnum"
 * extra and shows the save button only while the input is a new value of at least six characters.
 * On save it checks the format and posts the trimmed text. The reply returns through MyHandle,
 * which on "OK" stores the field's text in preferences and closes the screen, and otherwise shows
 * the server message.
 */
package com.welvaza.agent.main.me.activity;

import android.app.Activity;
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
import com.welvaza.agent.main.me.bean.WxUpdateBean;
import com.welvaza.agent.utils.LastInputEditText;
import com.welvaza.agent.utils.SharedPreferencesUtil;
import com.welvaza.agent.utils.ToastUtil;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 更改微信号
 */

public class UpdateWxActivity extends BaseActivity implements View.OnClickListener{
    private TextView mTitle,mTvBc;
    private ImageView mLeft;
    private LastInputEditText mEtInput;
    private ImageView mDelete;
    /**
     * Stays "" when the extra is absent, so the comparisons below never see null.
     */
    private String wxNum="";
    private Handler mHandle=new MyHandle(this);
    @Override
    protected void main() {
        super.main();
        mLeft= findViewById(R.id.iv_left);
        mTitle= findViewById(R.id.tv_title);
        mEtInput= findViewById(R.id.et_nickname);
        mDelete= findViewById(R.id.iv_delete);
        mDelete.setOnClickListener(this);
        mTitle.setText("填写微信号");
        mLeft.setOnClickListener(this);
        mTvBc= findViewById(R.id.tv_confirm);
        mTvBc.setOnClickListener(this);
        mTvBc.setText("保存");
        // Hidden at start. From then on only the text watcher below shows or hides it.
        mTvBc.setVisibility(View.GONE);

        if(getIntent().getStringExtra("wxnum")!=null){
            wxNum=getIntent().getStringExtra("wxnum");
        }
        // The prefill happens before the watcher is added, so it does not trigger the watcher and
        // the save button stays hidden.
        if(wxNum.equals("")){
            mEtInput.setHint("未填写");
        }else{
            mEtInput.setText(wxNum);
        }
        mEtInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                    // Example with wxNum "abc123": "abc1234" shows the button, while "abc123" and
                    // "abc12" hide it. The length counts untrimmed text, including spaces.
                    if(s.length()>=6){

                        if(!wxNum.equals(s.toString())){
                            mTvBc.setVisibility(View.VISIBLE);
                        }else{
                            mTvBc.setVisibility(View.GONE);
                        }
                    }else{
                        mTvBc.setVisibility(View.GONE);
                    }


            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_left:
                onBackPressed();

                break;
            case R.id.tv_confirm:
                // The format is checked only here, on the trimmed text. So "abc 12" can show the
                // button but is rejected on save.
                if(isWeixin(mEtInput.getText().toString().trim())){
                    indexConfirm();
                }else{
                    ToastUtil.show(this,ToastUtil.WARDING_TOAST,"微信号格式不正确");
                }

                break;
            case R.id.iv_delete:
                // Emptying the field fires the watcher with length 0, which hides the save button.
                mEtInput.setText("");
                break;
        }
    }
    private void indexConfirm() {
        HashMap<String,String> map=new HashMap<>();
        map.put("wechatAccount",mEtInput.getText().toString().trim());
        OkHttpUtil.doPost(this, HttpUrls.WXCHAT_ACCOUNT.getUrl(),map,WxUpdateBean.class,mHandle,1);
    }
    public boolean isWeixin(String str) // 判断微信号是否为6-20位，可以包含字母、数字、下划线、减号
    {
        // 6 to 20 characters from letters, digits, "-" and "_".
        String regStr = "[a-zA-Z0-9\\-_]{6,20}";
        {
            Pattern pattern = Pattern.compile(regStr);
            // matches() requires the whole string to fit. "ab_12-x" passes, while "ab.123" and a
            // 21-character value fail.
            Matcher matcher = pattern.matcher(str);
            return matcher.matches();
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_updata_wx;
    }
    private static class MyHandle extends Handler{
        private WeakReference<Activity> weakReference=null;
        public MyHandle(Activity activity){
            weakReference=new WeakReference<>(activity);
        }
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The cast holds because MyHandle is only constructed with this activity. A collected
            // activity makes the reply a no-op.
            UpdateWxActivity activity= (UpdateWxActivity) weakReference.get();
            if (activity == null) {
                return;
            }
            switch (msg.what){
                case 1:
                    if(msg.obj!=null){
                        final WxUpdateBean wxUpdateBean= (WxUpdateBean) msg.obj;
                        if(wxUpdateBean.getCode().equals("OK")){
                            ToastUtil.show(activity,ToastUtil.SUCCESS_TOAST,"绑定成功");
                            // The saved value is read from the field when the reply arrives, not
                            // kept from when the request was sent.
                            SharedPreferencesUtil.getInstance().saveWxNum(activity.mEtInput.getText().toString().trim());
                            activity.finish();
                        }else{
                            ToastUtil.show(activity,ToastUtil.ERROR_TOAST,wxUpdateBean.getMesg());
                        }
                    }

                    break;

            }
        }
    }

}
