/*
 * Hands each intent that starts or reaches this activity to the WeChat SDK, which calls back onReq
 * or onResp. The activity finishes when the SDK does not take the intent, and after either
 * callback. Only login replies are passed on, as an event on EventBus's default bus.
 */
package com.welvaza.agent.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.welvaza.agent.event.WeiXin;

import org.greenrobot.eventbus.EventBus;

/**
 * Where the WeChat app hands its replies. A login (SendAuth) reply goes on to LoginActivity as
 * the WeiXin event: type 1, errCode 1 ok / 2 cancelled / 3 refused, code = the auth code.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI mApi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The same app id LoginActivity registers
        mApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
        if (!mApi.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stores the new intent so that later getIntent calls see it rather than the one the
        // activity was created with.
        setIntent(intent);
        if (!mApi.handleIntent(intent, this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq baseReq) {
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
            int errCode;
            if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                errCode = 1;
            } else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
                errCode = 2;
            } else {
                errCode = 3;
            }
            // A reply of the auth type that is not a SendAuth.Resp sends a null code.
            String code = resp instanceof SendAuth.Resp ? ((SendAuth.Resp) resp).code : null;
            EventBus.getDefault().post(new WeiXin(1, errCode, code));
        }
        // Every reply finishes the activity, including replies of other types that post nothing.
        finish();
    }
}
