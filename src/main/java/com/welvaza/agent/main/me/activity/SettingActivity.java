/*
 * Settings screen that sends each row tap to another screen or web page, shows and clears the
 * Glide image cache size, and signs the user out. main() binds every clickable row to the one
 * onClick switch, which dispatches on the view id. Clearing the cache shows a loading dialog and
 * starts the clear, then waits a fixed two seconds on mHandler before it refreshes the size label
 * and shows a toast. Sign-out calls the IM SDK logout, and either callback then wipes local state
 * and restarts at LoginActivity.
 */
package com.welvaza.agent.main.me.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMManager;
import com.tencent.qcloud.tim.uikit.utils.SharedPreferenceUtils;
import com.welvaza.agent.MyApplication;
import com.welvaza.agent.R;
import com.welvaza.agent.activity.LoginActivity;
import com.welvaza.agent.activity.WebViewActivity;
import com.welvaza.agent.base.BaseActivity;
import com.welvaza.agent.glide.GlideCatchUtil;
import com.welvaza.agent.http.HttpUrls;
import com.welvaza.agent.utils.BadgeUtils;
import com.welvaza.agent.utils.DialogUitl;
import com.welvaza.agent.utils.SharedPreferencesUtil;
import com.welvaza.agent.utils.ToastUtil;
import com.xiaomi.mipush.sdk.MiPushClient;

/**
 * 设置页面
 */

public class SettingActivity extends BaseActivity implements View.OnClickListener {


    private ImageView mLeft;

    private TextView mTitle,mHcs,mLoginOut;
    /**
     * Created in main() with no looper argument, so it is bound to the looper of the thread that
     * runs main(). It is used only to delay the step that refreshes the label after clearing.
     */
    private Handler mHandler;
    @Override
    protected void main() {
        super.main();
        mLeft= findViewById(R.id.iv_left);
        mLeft.setOnClickListener(this);
        findViewById(R.id.rl_me_zh).setOnClickListener(this);
        findViewById(R.id.rl_ts_setting).setOnClickListener(this);
        findViewById(R.id.rl_clear_hc).setOnClickListener(this);
        findViewById(R.id.rl_about_me).setOnClickListener(this);
        findViewById(R.id.rl_tjewm).setOnClickListener(this);
        findViewById(R.id.rl_private_zc).setOnClickListener(this);
        findViewById(R.id.rl_question_feedback).setOnClickListener(this);
        findViewById(R.id.rl_black).setOnClickListener(this);
        findViewById(R.id.rl_me_account).setOnClickListener(this);
        mHandler = new Handler();
        mTitle= findViewById(R.id.tv_title);
        mHcs= findViewById(R.id.tv_hcs);
        mLoginOut= findViewById(R.id.tv_login_out);
        mLoginOut.setOnClickListener(this);
        // The first label shows GlideCatchUtil's raw text. The "0.0Byte" to "0MB" substitution in
        // getCacheSize() is applied only after a clear.
        mHcs.setText(GlideCatchUtil.getInstance().getCacheSize());
        mTitle.setText("设置");

    }

    @Override
    public void onClick(View v) {

            switch (v.getId()) {
                case R.id.iv_left:
                    onBackPressed();
                    break;
                case R.id.rl_me_zh:
                    startActivity(new Intent(SettingActivity.this,MePhoneActivity.class));
                    break;
                case R.id.rl_ts_setting:
                    startActivity(new Intent(SettingActivity.this,PushSettingActivity.class));
                    break;
                case R.id.rl_clear_hc:
                    clearCache();
                    break;
                case R.id.rl_about_me:
                    // The web page URL is HttpUrls.HOST with a fixed path appended, and the first
                    // string is the title passed to the web screen.
                    WebViewActivity.launch(this, "关于我们", HttpUrls.HOST+"/wap/about/agentCompanyInfo");
                    break;
                case R.id.rl_question_feedback:
                    startActivity(new Intent(SettingActivity.this,FeedBackActivity.class));
                    break;
                case R.id.rl_private_zc:
                    WebViewActivity.launch(this, "隐私政策", HttpUrls.HOST+"/wap/about/privacyAgentAgreement");
                    break;
                case R.id.rl_black:
                    startActivity(new Intent(SettingActivity.this,BlackActivity.class));

                    break;

                case R.id.tv_login_out:
                    // Both callbacks do the same local sign-out: clear stored prefs and the IM
                    // blacklist, reset the badge to 0, unset the push alias, and open
                    // LoginActivity. So the user leaves this screen whether or not the IM logout
                    // succeeds. The alias is the user id, read before the prefs are cleared.
                    final String userId = SharedPreferencesUtil.getInstance().getUserid();
                    // The result comes back later through the callback, so nothing after this call
                    // waits for it. The case ends with break right away.
                    TIMManager.getInstance().logout(new TIMCallBack() {
                        @Override
                        public void onError(int code, String errmsg) {
                            //错误码code和错误描述errmsg，可以用于定位请求失败原因
                            SharedPreferencesUtil.getInstance().clear();
                            SharedPreferenceUtils.getInstance().getBlack().clear();
                            MyApplication.finishAllActivity();
                            BadgeUtils.setCount(0,SettingActivity.this);
                            // On this path the alias is unset after finishAllActivity(). In
                            // onSuccess it is unset before.
                            MiPushClient.unsetAlias(SettingActivity.this, userId, null);
                            startActivity(new Intent(SettingActivity.this,LoginActivity.class));
                            // finish() is called on this activity as well, so it ends even if it
                            // is not among the activities MyApplication closes.
                            finish();
                            // The failure is only logged, after navigation has begun. The user
                            // gets no error message.
                            Log.d("im", "logout failed. code: " + code + " errmsg: " + errmsg);
                        }

                        @Override
                        public void onSuccess() {
                            //登出成功
                            SharedPreferencesUtil.getInstance().clear();
                            SharedPreferenceUtils.getInstance().getBlack().clear();
                            MiPushClient.unsetAlias(SettingActivity.this, userId, null);
                            MyApplication.finishAllActivity();
                            BadgeUtils.setCount(0,SettingActivity.this);
                            startActivity(new Intent(SettingActivity.this,LoginActivity.class));
                            finish();
                        }
                    });
                    break;
                case R.id.rl_me_account:

                    startActivity(new Intent(SettingActivity.this,AccountActivity.class));

                    break;
                default:

                    break;
            }


    }

    private void clearCache() {
        // The dialog is shown before clearing starts, so it covers the whole fixed wait below.
        final Dialog dialog= DialogUitl.loadingDialog(mContext,getString(R.string.clear_ing));
        dialog.show();
        GlideCatchUtil.getInstance().clearImageAllCache();
        // The 2000 ms delay is fixed and not tied to when the clear finishes. The label shows
        // whatever size Glide reports at that moment.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(dialog!=null){
                    dialog.dismiss();
                }
                mHcs.setText(getCacheSize());
                ToastUtil.show(SettingActivity.this,ToastUtil.SUCCESS_TOAST,"清理完毕");
            }
        },2000);
    }

    private String getCacheSize(){
        String cacheSize = GlideCatchUtil.getInstance().getCacheSize();
        // Example: a reported "0.0Byte", in any case, becomes "0MB". Any other text is returned
        // unchanged.
        if("0.0Byte".equalsIgnoreCase(cacheSize)){
            cacheSize = "0MB";
        }
        return cacheSize;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_setting;
    }
}
