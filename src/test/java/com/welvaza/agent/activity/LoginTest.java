/*
 * Robolectric tests of login from the launcher: the menu's phone and WeChat entries, SMS login for
 * an existing user, the profile step a new user must finish, and the phone screen's input checks.
 * After the app asks for a code, the tests read it back from the backend's admin sms endpoint, so
 * they log in with real codes. Success is checked through the activities in front or finishing,
 * toasts, the user and state ids kept in prefs, and the backend's user record.
 */
package com.welvaza.agent.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.welvaza.agent.R;
import com.welvaza.agent.StartHost;
import com.welvaza.agent.http.HttpUrls;
import com.welvaza.agent.utils.SharedPreferencesUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;

/** The login menu, the SMS login and the new user's profile, from the launcher. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Before
    public void freshStart() throws Exception {
        StartHost.startBackend();
        StartHost.reset();
    }

    private static Intent started() {
        // Each call takes the next activity start the app recorded, so calls have to follow the
        // clicks in order.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static void type(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    /** Types the number, asks for the SMS code and returns the code the backend sent. */
    private static String smsCode(Activity screen, String mobile) throws Exception {
        type(screen, R.id.et_input_phonenum, mobile);
        screen.findViewById(R.id.tv_hqyzm).performClick();
        // Settles first so the code request has reached the backend; the admin answer holds the
        // sent code in data.
        StartHost.settle();
        return StartHost.admin("sms", "mobile=" + mobile).get("data").getAsString();
    }

    @Test
    public void loginMenu() throws Exception {
        Activity login = StartHost.launch();
        login.findViewById(R.id.rl_phone_login).performClick();
        Activity phone = StartHost.settle();
        assertEquals(LoginPhoneActivity.class, phone.getClass());
        phone.findViewById(R.id.iv_left).performClick();
        // Back from the phone screen returns to the same login instance, not a new one.
        assertEquals(login, StartHost.settle());

        login.findViewById(R.id.rl_wechat_login).performClick();
        assertEquals("用户未安装微信", ShadowToast.getTextOfLatestToast());
        // Without WeChat installed the app only toasts, and the latest dialog is not left showing.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        StartHost.installWeChat();
        login.findViewById(R.id.rl_wechat_login).performClick();
        // With WeChat installed the click starts an auth request to com.tencent.mm with the
        // snsapi_userinfo scope, and a dialog stays showing.
        Intent request = started();
        assertEquals("com.tencent.mm", request.getComponent().getPackageName());
        assertEquals("snsapi_userinfo", request.getStringExtra("_wxapi_sendauth_req_scope"));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void loginPhone() throws Exception {
        String mobile = StartHost.newMobile();
        JsonObject user = StartHost.signIn(mobile);
        StartHost.api(HttpUrls.EDIT.getUrl(), "nickname", "老用户", "gender", "male");
        // Makes an existing user with a finished profile (nickname and gender set through EDIT),
        // then resets so the app starts signed out.
        StartHost.reset();
        Activity login = StartHost.launch();
        login.findViewById(R.id.rl_phone_login).performClick();
        Activity phone = StartHost.settle();

        // Both agreement links carry a title and a page under HttpUrls.HOST; the second check also
        // confirms they open WebViewActivity.
        phone.findViewById(R.id.tv_fwxy).performClick();
        Intent agreement = started();
        assertEquals("服务协议", agreement.getStringExtra("title"));
        assertEquals(HttpUrls.HOST + "/wap/about/agentAgreement", agreement.getStringExtra("url"));
        phone.findViewById(R.id.tv_yszc1).performClick();
        Intent privacy = started();
        assertEquals(WebViewActivity.class.getName(), privacy.getComponent().getClassName());
        assertEquals("隐私协议", privacy.getStringExtra("title"));
        assertEquals(HttpUrls.HOST + "/wap/about/privacyAgentAgreement", privacy.getStringExtra("url"));

        // Seven digits fail the format check before any code is asked for.
        type(phone, R.id.et_input_phonenum, "1380000");
        phone.findViewById(R.id.tv_hqyzm).performClick();
        assertEquals("手机号格式不正确", ShadowToast.getTextOfLatestToast());

        String code = smsCode(phone, mobile);
        // Picks a code sure to differ from the real one: 000000, or 000001 when the real code is
        // 000000.
        type(phone, R.id.et_input_yzm, code.equals("000000") ? "000001" : "000000");
        phone.findViewById(R.id.iv_next).performClick();
        // A wrong code keeps the phone screen in front.
        assertEquals(phone, StartHost.settle());
        assertEquals("验证码错误或已过期", ShadowToast.getTextOfLatestToast());

        type(phone, R.id.et_input_yzm, code);
        phone.findViewById(R.id.iv_next).performClick();
        assertEquals(MainActivity.class, StartHost.settle().getClass());
        assertTrue(login.isFinishing() && phone.isFinishing());
        SharedPreferencesUtil prefs = SharedPreferencesUtil.getInstance();
        assertEquals(user.get("userId").getAsString(), prefs.getUserid());
        // "-2" is what a user with no agent application gets.
        assertEquals("-2", prefs.getStateId());
        // After this login the backend answers the status request with OK.
        assertEquals("OK", StartHost.api(HttpUrls.EXAMINE_STATUS.getUrl1()).get("code").getAsString());
    }

    @Test
    public void loginNewProfile() throws Exception {
        String mobile = StartHost.newMobile();
        StartHost.launch().findViewById(R.id.rl_phone_login).performClick();
        Activity phone = StartHost.settle();
        // This number was never signed in, so after the code the app opens the profile editor
        // instead of main.
        type(phone, R.id.et_input_yzm, smsCode(phone, mobile));
        phone.findViewById(R.id.iv_next).performClick();
        Activity edit = StartHost.settle();
        assertEquals(PhoneLoginEditActivity.class, edit.getClass());
        // Until the profile is done the app keeps no user id: a restart goes back to login.
        SharedPreferencesUtil prefs = SharedPreferencesUtil.getInstance();
        assertEquals("", prefs.getUserid());
        assertEquals("-2", prefs.getStateId());
        assertTrue(phone.isFinishing());

        edit.findViewById(R.id.tv_btn).performClick();
        // The save checks the nickname first, then the avatar.
        assertEquals("昵称不能为空", ShadowToast.getTextOfLatestToast());
        type(edit, R.id.et_input_nickname, "新经纪人");
        edit.findViewById(R.id.tv_btn).performClick();
        assertEquals("头像不能为空", ShadowToast.getTextOfLatestToast());
        edit.findViewById(R.id.ll_head).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_album).performClick();
        // The bytes returned as the avatar must come back unchanged from the headerImg URL below.
        byte[] avatar = StartHost.answerAlbum(edit);
        edit.findViewById(R.id.rb_women).performClick();
        edit.findViewById(R.id.tv_btn).performClick();

        assertEquals(MainActivity.class, StartHost.settle().getClass());
        // Uses the user id the app stored only once the profile was saved.
        JsonObject info = StartHost.api(HttpUrls.USER_INFO.getUrl(), "userId", prefs.getUserid())
                .getAsJsonObject("data");
        assertEquals("新经纪人", info.get("nickname").getAsString());
        assertEquals("female", info.get("gender").getAsString());
        try (java.io.InputStream in = new URL(info.get("headerImg").getAsString()).openStream()) {
            assertArrayEquals(avatar, in.readAllBytes());
        }
    }

    @Test
    public void phoneNumberAndCodeChecks() throws Exception {
        Activity phone = StartHost.start(new Intent(RuntimeEnvironment.getApplication(), LoginPhoneActivity.class));
        // Eleven characters that are no mobile number: no code is sent.
        type(phone, R.id.et_input_phonenum, "23800000000");
        phone.findViewById(R.id.tv_hqyzm).performClick();
        assertEquals("手机号格式不正确", ShadowToast.getTextOfLatestToast());
        // The admin sms endpoint answers NO_CODE for this number, which is how the test sees that
        // nothing was sent.
        assertEquals("NO_CODE", StartHost.admin("sms", "mobile=23800000000").get("code").getAsString());

        // Login checks the number's length, the code's length, then the agreement; none sends.
        type(phone, R.id.et_input_phonenum, "1380000000");
        type(phone, R.id.et_input_yzm, "123456");
        phone.findViewById(R.id.iv_next).performClick();
        // 1380000000 has ten digits, so the number check fails even though the code is complete.
        assertEquals("手机号格式不正确", ShadowToast.getTextOfLatestToast());
        type(phone, R.id.et_input_phonenum, StartHost.newMobile());
        type(phone, R.id.et_input_yzm, "12345");
        phone.findViewById(R.id.iv_next).performClick();
        // A valid number with a five-digit code fails the code check instead.
        assertEquals("验证码输入不完整", ShadowToast.getTextOfLatestToast());
        type(phone, R.id.et_input_yzm, "123456");
        // One tap on iv_tiaolie leaves the agreement not accepted, so login stops at the agreement
        // check.
        phone.findViewById(R.id.iv_tiaolie).performClick();
        phone.findViewById(R.id.iv_next).performClick();
        assertEquals("请先同意隐私与政策", ShadowToast.getTextOfLatestToast());
        // The refused attempts leave the next button enabled for a retry.
        assertTrue(phone.findViewById(R.id.iv_next).isEnabled());
    }
}
