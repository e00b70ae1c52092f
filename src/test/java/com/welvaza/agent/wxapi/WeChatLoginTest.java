/*
 * Runs WeChat sign-in end to end under Robolectric against the backend that StartHost starts.
 * askWeChat taps the login button and checks that an activity in the WeChat package was launched.
 * weChatReplies then sends a reply bundle to this app through the SDK's MMessageActV2 channel and
 * returns whatever activity is on top after StartHost.settle(). The tests cover an unbound account
 * reaching the binding screen, a bound one reaching MainActivity, binding a number on that screen,
 * and replies that must leave the login screen waiting.
 */
package com.welvaza.agent.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.welvaza.agent.R;
import com.welvaza.agent.StartHost;
import com.welvaza.agent.activity.MainActivity;
import com.welvaza.agent.activity.ThirdLoginNeedPhoneBdingActivity;
import com.welvaza.agent.http.HttpUrls;
import com.welvaza.agent.utils.SharedPreferencesUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** WeChat login: the WeChat app's reply through WXEntryActivity to LoginActivity, and binding a number. */
@RunWith(RobolectricTestRunner.class)
public class WeChatLoginTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferencesUtil prefs = SharedPreferencesUtil.getInstance();

    @Before
    public void freshStart() throws Exception {
        // The backend is started before reset(), so every test begins from the same backend and
        // app state.
        StartHost.startBackend();
        StartHost.reset();
    }

    /** Taps 微信登录: the request goes to the WeChat app. */
    private void askWeChat(Activity login) {
        login.findViewById(R.id.rl_wechat_login).performClick();
        // Reads the next started intent, so each call consumes the WeChat launch that its own
        // click caused.
        assertEquals("com.tencent.mm", shadowOf(app).getNextStartedActivity().getComponent().getPackageName());
    }

    /** The WeChat app answers: its reply goes to the app's entry activity as the SDK's channel carries it. */
    private Activity weChatReplies(BaseResp resp) {
        Bundle reply = new Bundle();
        resp.toBundle(reply);
        // The channel carries the SDK's token key with the bundle; the reply is sent with that key
        // set.
        reply.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.bundle = reply;
        // send() returns false if the message could not be delivered, which would leave nothing
        // for settle() to pick up.
        assertTrue(MMessageActV2.send(app, args));
        return StartHost.settle();
    }

    private static SendAuth.Resp auth(int errCode, String code) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = errCode;
        resp.code = code;
        return resp;
    }

    /**
     * Asks the backend to send a code to the number, then reads that code back from the admin
     * "sms" endpoint instead of a real SMS.
     */
    private static String smsCode(String mobile) throws Exception {
        StartHost.api(HttpUrls.SEND_MSM.getUrl(), "mobile", mobile);
        return StartHost.admin("sms", "mobile=" + mobile).get("data").getAsString();
    }

    @Test
    public void loginWechat() throws Exception {
        StartHost.installWeChat();
        // The code is built from a fresh number, so the unionid the backend derives from it is not
        // yet bound to any user.
        String code = "auth-" + StartHost.newMobile();
        askWeChat(StartHost.launch());
        Activity bind = weChatReplies(auth(BaseResp.ErrCode.ERR_OK, code));
        assertEquals(ThirdLoginNeedPhoneBdingActivity.class, bind.getClass());
        String unionid = bind.getIntent().getStringExtra("unionid");
        assertFalse(unionid.isEmpty());
        assertEquals("-2", prefs.getStateId());

        // The account is bound to a number (as the binding screen does); WeChat login then signs in.
        String mobile = StartHost.newMobile();
        // The unionid is sent with the number and its SMS code, so the second reply with the same
        // auth code finds a bound user.
        String userId = StartHost.api(HttpUrls.LOGIN.getUrl(), "mobile", mobile, "code", smsCode(mobile),
                "client", "agent", "unionid", unionid).getAsJsonObject("data").get("userId").getAsString();
        StartHost.reset();
        Activity login = StartHost.launch();
        askWeChat(login);
        assertEquals(MainActivity.class, weChatReplies(auth(BaseResp.ErrCode.ERR_OK, code)).getClass());
        // The login screen must finish once MainActivity opens, not stay under it in the back
        // stack.
        assertTrue(login.isFinishing());
        assertEquals(userId, prefs.getUserid());
        assertEquals(mobile, prefs.getPhone());
        // A call that needs the saved token answering OK shows that the session stored by the
        // login is accepted.
        assertEquals("OK", StartHost.api(HttpUrls.EXAMINE_STATUS.getUrl1()).get("code").getAsString());
    }

    @Test
    public void loginBindPhone() throws Exception {
        String unionid = "wx-bind-" + StartHost.newMobile();
        // Opens the binding screen directly with a unionid extra, without a WeChat round trip.
        Activity bind = StartHost.start(new Intent(app, ThirdLoginNeedPhoneBdingActivity.class).putExtra("unionid", unionid));
        TextView number = bind.findViewById(R.id.et_input_phonenum);
        // Seven digits is too short for a mobile number, so requesting a code is refused with a
        // toast.
        number.setText("1390000");
        bind.findViewById(R.id.tv_hqyzm).performClick();
        assertEquals("手机号格式不正确", ShadowToast.getTextOfLatestToast());

        String mobile = StartHost.newMobile();
        number.setText(mobile);
        bind.findViewById(R.id.tv_hqyzm).performClick();
        // settle() lets the code request reach the backend before the admin lookup reads the code.
        StartHost.settle();
        ((TextView) bind.findViewById(R.id.et_input_yzm)).setText(StartHost.admin("sms", "mobile=" + mobile).get("data").getAsString());
        bind.findViewById(R.id.iv_next).performClick();

        assertEquals(MainActivity.class, StartHost.settle().getClass());
        assertEquals(mobile, prefs.getPhone());
        // Looks for the signed-in user in the admin list; a match returns early, and finding no
        // match falls through to the AssertionError.
        for (JsonElement user : StartHost.admin("users", "").getAsJsonObject("data").getAsJsonArray("users")) {
            if (user.getAsJsonObject().get("userId").getAsString().equals(prefs.getUserid())) {
                assertEquals(mobile, user.getAsJsonObject().get("mobile").getAsString());
                assertEquals(unionid, user.getAsJsonObject().get("unionid").getAsString());
                return;
            }
        }
        throw new AssertionError("no user " + prefs.getUserid());
    }

    @Test
    public void weChatReplyCodes() throws Exception {
        StartHost.installWeChat();
        Activity login = StartHost.launch();
        int[] codes = {BaseResp.ErrCode.ERR_USER_CANCEL, BaseResp.ErrCode.ERR_AUTH_DENIED, BaseResp.ErrCode.ERR_SENT_FAILED};
        // ERR_SENT_FAILED is expected to show the same toast as ERR_AUTH_DENIED; toasts[i] pairs
        // with codes[i].
        String[] toasts = {"授权已经取消", "授权已被拒绝", "授权已被拒绝"};
        for (int i = 0; i < codes.length; i++) {
            // Login is requested again each round because every failed reply closes the waiting
            // dialog.
            askWeChat(login);
            assertEquals(login, weChatReplies(auth(codes[i], null)));
            assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        }

        // A share's reply and an intent not from WeChat are no login answer: the login waits on.
        askWeChat(login);
        SendMessageToWX.Resp share = new SendMessageToWX.Resp();
        share.errCode = BaseResp.ErrCode.ERR_OK;
        assertEquals(login, weChatReplies(share));
        // An intent with no extras reaches WXEntryActivity but must still leave the login screen
        // on top.
        assertEquals(login, StartHost.start(new Intent(app, WXEntryActivity.class)));
        // The waiting dialog staying open and no token being saved show that neither reply was
        // treated as a login answer.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("", prefs.getToken());
    }
}
