/*
 * Runs the WeChat sign-in screen. A tap on the WeChat row shows a loading dialog and sends an
 * authorization request through the WeChat SDK. The result comes back as a WeiXin event over
 * EventBus, and a successful code is posted to the WxLogin endpoint. MyHandle receives the server
 * reply, clears stored preferences, and then either saves the user profile and opens MainActivity,
 * or stores state "-2" and opens the phone-binding screen with the unionid. The phone row hands
 * off to LoginPhoneActivity instead.
 */
package com.welvaza.agent.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.welvaza.agent.MyApplication;
import com.welvaza.agent.R;
import com.welvaza.agent.base.BaseActivity;
import com.welvaza.agent.bean.WeChatBean;
import com.welvaza.agent.event.WeiXin;
import com.welvaza.agent.http.HttpUrls;
import com.welvaza.agent.http.OkHttpUtil;
import com.welvaza.agent.utils.DialogUitl;
import com.welvaza.agent.utils.SharedPreferencesUtil;
import com.welvaza.agent.utils.ToastUtil;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class LoginActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Built during field initialization with the no-argument Handler constructor, so it is tied to
     * the looper of the thread that creates the activity.
     */
    private Handler mHandle = new MyHandle(this);
    private ImageView mBgGif;
    private Dialog mLoginDialog;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_login;
    }

    @Override
    protected void main() {
        super.main();
        mBgGif = findViewById(R.id.iv_bg);
        // The dialog is created once here and reused. Each exit of the WeChat flow dismisses it:
        // the missing-app branch, every branch of the WeiXin event handler, and onDestroy.
        mLoginDialog = DialogUitl.loadingDialog(mContext, "登录中");
        // wxAPI must be created and registered before loginToWeiXin runs, because that method
        // sends its request through it. The same app id string is passed to both calls.
        wxAPI = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
        wxAPI.registerApp("YOUR_WECHAT_APP_ID");
        findViewById(R.id.iv_left).setOnClickListener(this);
        findViewById(R.id.rl_wechat_login).setOnClickListener(this);
        findViewById(R.id.rl_phone_login).setOnClickListener(this);
        // Pairs with the unregister in onDestroy; without this call the WeiXin event handler below
        // never receives anything.
        EventBus.getDefault().register(this);
    }

    /**
     * Static entry point that starts this screen from any Context, with no extras on the Intent.
     */
    public static void forwardLogin(Context mContext) {
        Intent intent = new Intent(mContext, LoginActivity.class);
        mContext.startActivity(intent);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_left:
                this.onBackPressed();
                break;
            case R.id.rl_wechat_login:
                // The dialog is shown before the request so that loginToWeiXin can dismiss it at
                // once when the WeChat app is not installed.
                mLoginDialog.show();
                loginToWeiXin();
                break;
            case R.id.rl_phone_login:
                Intent intent = new Intent(this, LoginPhoneActivity.class);
                startActivity(intent);
                break;
        }
    }

    @Subscribe
    public void onEventMainThread(WeiXin weiXin) {
        Log.i("wxlogin", "收到eventbus请求 type:" + weiXin.getType());
        if (weiXin.getType() == 1) {
            if (weiXin.getErrCode() == 1) {
                mLoginDialog.dismiss();
                // The dialog is already dismissed at this point, so no loading indicator is
                // visible while the server login request runs.
                uploadCode(weiXin.getCode());
            } else if (weiXin.getErrCode() == 2) {
                mLoginDialog.dismiss();
                ToastUtil.show(this, ToastUtil.NORMAL_TOAST_WITHOUTICON, "授权已经取消");
            } else {
                mLoginDialog.dismiss();
                ToastUtil.show(this, ToastUtil.NORMAL_TOAST_WITHOUTICON, "授权已被拒绝");
            }
        } else {
            mLoginDialog.dismiss();
        }
    }


    /**
     * Sends the code together with the fixed client value "agent". Tag 1 matches the msg.what
     * branch in MyHandle, which casts msg.obj to WeChatBean.
     */
    public void uploadCode(String code) {
        HashMap<String, String> map = new HashMap<>();
        map.put("code", code);
        map.put("client", "agent");
        OkHttpUtil.doPost(this, HttpUrls.WxLogin.getUrl(), map, WeChatBean.class, mHandle, 1);
    }

    private IWXAPI wxAPI;

    /**
     * 调起微信授权
     */
    private void loginToWeiXin() {
        // The null check covers calls made before main has created wxAPI. When the WeChat app is
        // missing, the dialog shown by onClick is closed and a short toast is shown instead.
        if (wxAPI != null && wxAPI.isWXAppInstalled()) {
            SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            // The state is the current time in milliseconds as decimal text, so each request
            // carries a different value.
            req.state = String.valueOf(System.currentTimeMillis());
            wxAPI.sendReq(req);
        } else {
            mLoginDialog.dismiss();
            Toast.makeText(LoginActivity.this, "用户未安装微信", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    WeChatBean bean = null;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops event delivery to this destroyed instance, and the dismiss keeps the
        // dialog from staying attached to a closed window.
        EventBus.getDefault().unregister(this);
        if (mLoginDialog != null) {
            mLoginDialog.dismiss();
        }
    }

    /**
     * Static nested class that holds the activity only weakly, so queued replies do not keep a
     * finished LoginActivity in memory. When the reference has been cleared, the message is
     * dropped.
     */
    private static class MyHandle extends Handler {

        private WeakReference<Activity> weakReference = null;

        public MyHandle(Activity activity) {

            weakReference = new WeakReference<Activity>(activity);

        }

        @Override

        public void handleMessage(Message msg) {

            super.handleMessage(msg);

            LoginActivity loginActivity = (LoginActivity) weakReference.get();
            if (loginActivity == null) {
                return;
            }
            // Only tag 1 with a non-null object is handled; any other message produces no
            // feedback.
            if (msg.what == 1) {
                if (msg.obj != null) {
                    WeChatBean bean = (WeChatBean) msg.obj;
                    if (bean.getCode().equals("OK")) {
                        // Preferences are cleared before either branch, so values from an earlier
                        // account never mix with the new login. On the unbound branch, only the
                        // state id is written afterwards.
                        SharedPreferencesUtil.getInstance().clear();
                        // For bindStatus "1", ten values are stored, including the whole user
                        // serialized as JSON with Gson. finishAllActivity runs after MainActivity
                        // has been started, so the login screens close behind it.
                        if (bean.getData().getBindStatus().equals("1")) {
                            SharedPreferencesUtil.getInstance().saveCernum(bean.getData().getUser().getCertnum());
                            SharedPreferencesUtil.getInstance().saveToken(bean.getData().getUser().getToken());
                            SharedPreferencesUtil.getInstance().saveUserId(bean.getData().getUser().getUserId());
                            SharedPreferencesUtil.getInstance().saveUsersin(bean.getData().getUser().getUserSig());
                            SharedPreferencesUtil.getInstance().savaImaHead(bean.getData().getUser().getHeaderImg());
                            SharedPreferencesUtil.getInstance().savaNickName(bean.getData().getUser().getNickname());
                            SharedPreferencesUtil.getInstance().saveWxNum(bean.getData().getUser().getWechatAccount());
                            SharedPreferencesUtil.getInstance().savaPhone(bean.getData().getUser().getMobile());
                            SharedPreferencesUtil.getInstance().saveUserBeanJson(new Gson().toJson(bean.getData().getUser()));
                            SharedPreferencesUtil.getInstance().saveStateId(bean.getData().getUser().getApproveStatus());
                            loginActivity.bean = bean;
                            Intent intent = new Intent(loginActivity, MainActivity.class);
                            loginActivity.startActivity(intent);
                            MyApplication.finishAllActivity();
                        } else {
                            // Any other bindStatus stores state "-2" and opens the phone-binding
                            // screen with the unionid extra, leaving this screen open beneath it.
                            SharedPreferencesUtil.getInstance().saveStateId("-2");
                            Intent intent = new Intent(loginActivity, ThirdLoginNeedPhoneBdingActivity.class);
                            intent.putExtra("unionid", bean.getData().getUnionid());
                            loginActivity.startActivity(intent);
                        }
                    } else {
                        ToastUtil.show(loginActivity, ToastUtil.ERROR_TOAST, bean.getMesg());
                    }
                }
            }
        }
    }

}
