/*
 * Robolectric tests for the settings screen and the screens it opens. Each test creates a
 * signed-in user or an approved agent through StartHost, starts a screen directly or reaches it by
 * taps, and settles the main looper after each request. It then checks toasts, the next started
 * intent, values kept in SharedPreferencesUtil, MiPush aliases, the IM login and records read back
 * through the backend's admin calls. Verification codes are never guessed: smsCode asks the app to
 * send one and then reads it from the backend's sms admin record, so the phone-change flow runs
 * with real codes.
 */
package com.welvaza.agent.main.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.tencent.imsdk.TIMFriendshipManager;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMValueCallBack;
import com.tencent.imsdk.friendship.TIMFriend;
import com.tencent.imsdk.friendship.TIMFriendResult;
import com.welvaza.agent.R;
import com.welvaza.agent.StartHost;
import com.welvaza.agent.activity.LoginActivity;
import com.welvaza.agent.activity.WebViewActivity;
import com.welvaza.agent.http.HttpUrls;
import com.welvaza.agent.main.me.activity.AboutMeActivity;
import com.welvaza.agent.main.me.activity.AccountActivity;
import com.welvaza.agent.main.me.activity.BlackActivity;
import com.welvaza.agent.main.me.activity.FeedBackActivity;
import com.welvaza.agent.main.me.activity.MePhoneActivity;
import com.welvaza.agent.main.me.activity.PrivacyPolicyActivity;
import com.welvaza.agent.main.me.activity.PushSettingActivity;
import com.welvaza.agent.main.me.activity.RecommendEwmActivity;
import com.welvaza.agent.main.me.activity.UpdataPhoneActivity;
import com.welvaza.agent.main.me.activity.UpdateWxActivity;
import com.welvaza.agent.main.me.activity.VerifyPhoneActivity;
import com.welvaza.agent.main.me.activity.WxPayActivity;
import com.welvaza.agent.utils.SharedPreferencesUtil;
import com.xiaomi.mipush.sdk.MiPushClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Settings and the screens it opens: account (phone, WeChat id), feedback, blacklist, U-coins, the static pages. */
@RunWith(RobolectricTestRunner.class)
public class MeSettingsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void freshStart() throws Exception {
        StartHost.startBackend();
        StartHost.reset();
    }

    @Test
    public void settingsClearTheCacheOpenThePagesSwitchPushAndLogOut() throws Exception {
        String userId = StartHost.approvedAgent().get("userId").getAsString();
        // The settings screen is reached from the Me tab's gear icon, so this also checks that the
        // tab opens it.
        View tab = MeHost.meTab(StartHost.launch());
        tab.findViewById(R.id.iv_setting).performClick();
        Activity settings = StartHost.settle();

        settings.findViewById(R.id.rl_clear_hc).performClick();
        // Advances the main looper's clock by two seconds, so work that the cache clear posted
        // with a delay of up to that long runs before the toast is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("清理完毕", ShadowToast.getTextOfLatestToast());
        settings.findViewById(R.id.rl_about_me).performClick();
        // getNextStartedActivity removes the intent it returns, so each tap's intent is read once
        // and the privacy tap below gets its own intent.
        Intent about = shadowOf(app).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), about.getComponent().getClassName());
        assertEquals(HttpUrls.HOST + "/wap/about/agentCompanyInfo", about.getStringExtra("url"));
        settings.findViewById(R.id.rl_private_zc).performClick();
        assertEquals(HttpUrls.HOST + "/wap/about/privacyAgentAgreement", shadowOf(app).getNextStartedActivity().getStringExtra("url"));

        settings.findViewById(R.id.rl_ts_setting).performClick();
        Activity push = StartHost.settle();
        assertEquals(PushSettingActivity.class, push.getClass());
        // Push starts off for a new agent. Switching it on must add the user id as a MiPush alias,
        // and switching it off must remove it.
        Switch pushSwitch = push.findViewById(R.id.sw_push);
        assertFalse(pushSwitch.isChecked());
        pushSwitch.performClick();
        assertTrue(MiPushClient.getAllAlias(app).contains(userId));
        pushSwitch.performClick();
        assertFalse(MiPushClient.getAllAlias(app).contains(userId));
        // The third tap leaves push on, so the removal of the alias checked at the end must come
        // from logging out, not from the switch.
        pushSwitch.performClick();

        // Logout is tapped on the settings activity kept from earlier. It must clear the token,
        // the user id, the IM login user and the push alias, and it must land on the login screen.
        settings.findViewById(R.id.tv_login_out).performClick();
        assertEquals(LoginActivity.class, StartHost.settle().getClass());
        assertEquals("", SharedPreferencesUtil.getInstance().getToken());
        assertEquals("", SharedPreferencesUtil.getInstance().getUserid());
        assertEquals("", TIMManager.getInstance().getLoginUser());
        assertFalse(MiPushClient.getAllAlias(app).contains(userId));
    }

    @Test
    public void accountSavesTheWeChatIdAndChangesThePhone() throws Exception {
        String mobile = StartHost.newMobile();
        String userId = StartHost.signIn(mobile).get("userId").getAsString();
        Activity account = StartHost.start(new Intent(app, MePhoneActivity.class));
        assertEquals(mobile, MeHost.text(account, R.id.tv_phone_num));
        // No WeChat id is bound yet, so the row shows only its hint text, not a value.
        assertEquals("未绑定", ((TextView) account.findViewById(R.id.tv_wx_num)).getHint().toString());

        account.findViewById(R.id.rl_wx_bd).performClick();
        Activity wx = StartHost.settle();
        assertEquals(UpdateWxActivity.class, wx.getClass());
        ((EditText) wx.findViewById(R.id.et_nickname)).setText("微信号abcdef");
        wx.findViewById(R.id.tv_confirm).performClick();
        assertEquals("微信号格式不正确", ShadowToast.getTextOfLatestToast());
        ((EditText) wx.findViewById(R.id.et_nickname)).setText("wx_agent-01");
        wx.findViewById(R.id.tv_confirm).performClick();
        StartHost.settle();
        assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());
        assertEquals("wx_agent-01", SharedPreferencesUtil.getInstance().getWxNum());

        account.findViewById(R.id.rl_phone_bd).performClick();
        Activity verify = StartHost.settle();
        assertEquals(VerifyPhoneActivity.class, verify.getClass());
        String code = smsCode(verify, mobile);
        ((EditText) verify.findViewById(R.id.et_input_yzm)).setText("9" + code);
        verify.findViewById(R.id.iv_next).performClick();
        StartHost.settle();
        assertEquals("验证码错误或已过期", ShadowToast.getTextOfLatestToast());
        ((EditText) verify.findViewById(R.id.et_input_yzm)).setText(code);
        verify.findViewById(R.id.iv_next).performClick();
        // The correct code moves on to UpdataPhoneActivity, where the new number must be verified
        // with its own code.
        Activity change = StartHost.settle();
        assertEquals(UpdataPhoneActivity.class, change.getClass());

        String newMobile = StartHost.newMobile();
        ((EditText) change.findViewById(R.id.et_input_yzm)).setText(smsCode(change, newMobile));
        change.findViewById(R.id.iv_next).performClick();
        StartHost.settle();
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        assertEquals(newMobile, SharedPreferencesUtil.getInstance().getPhone());

        // Signing in with the new number returns the same user id and the WeChat id saved earlier,
        // which shows that the phone change moved the existing account and the backend kept both
        // values.
        JsonObject again = StartHost.signIn(newMobile);
        assertEquals(userId, again.get("userId").getAsString());
        assertEquals("wx_agent-01", again.get("wechatAccount").getAsString());
    }

    @Test
    public void weChatIdAndPhoneChecks() throws Exception {
        StartHost.signIn(StartHost.newMobile());
        Activity wx = StartHost.start(new Intent(app, UpdateWxActivity.class).putExtra("wxnum", "old_wx1"));
        EditText id = wx.findViewById(R.id.et_nickname);
        View save = wx.findViewById(R.id.tv_confirm);
        // A five-character id and the unchanged old id ("old_wx1", passed in through the "wxnum"
        // extra) both keep the save button hidden.
        id.setText("abc12");
        assertEquals(View.GONE, save.getVisibility());
        id.setText("old_wx1");
        assertEquals(View.GONE, save.getVisibility());
        // Each of these values shows the save button but is refused on tap: one has a '|' and the
        // other is 21 characters long. The bad value is the assertion's message, so a failure
        // names it.
        for (String bad : new String[]{"ab|cdef", "a2345678901234567890x"}) {
            id.setText(bad);
            assertEquals(View.VISIBLE, save.getVisibility());
            save.performClick();
            assertEquals(bad, "微信号格式不正确", ShadowToast.getTextOfLatestToast());
        }

        Activity verify = StartHost.start(new Intent(app, VerifyPhoneActivity.class));
        EditText phone = verify.findViewById(R.id.et_input_phonenum);
        // Ten digits fail the phone format check before any code is requested.
        phone.setText("1380000000");
        verify.findViewById(R.id.tv_hqyzm).performClick();
        assertEquals("手机号格式不正确", ShadowToast.getTextOfLatestToast());
        phone.setText("13700000001");
        verify.findViewById(R.id.iv_next).performClick();
        // An empty code is refused locally before any request is made.
        assertEquals("验证码不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) verify.findViewById(R.id.et_input_yzm)).setText("123456");
        verify.findViewById(R.id.iv_next).performClick();
        StartHost.settle();
        // 13700000001 is not the mobile this test signed in with, so the screen refuses it even
        // with a code entered.
        assertEquals("与当前绑定的手机号不一致", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void feedbackSendsTheTrimmedText() throws Exception {
        String userId = StartHost.signIn(StartHost.newMobile()).get("userId").getAsString();
        Activity feedback = StartHost.start(new Intent(app, FeedBackActivity.class));
        EditText input = feedback.findViewById(R.id.et_input);
        // Text made only of spaces counts as empty; the accepted text is stored with its
        // surrounding spaces trimmed.
        input.setText("   ");
        feedback.findViewById(R.id.tv_submit).performClick();
        assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
        input.setText("  找房很方便  ");
        feedback.findViewById(R.id.tv_submit).performClick();
        StartHost.settle();

        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        // A successful submit closes the screen.
        assertTrue(feedback.isFinishing());
        JsonArray all = StartHost.admin("reports", "").getAsJsonObject("data").getAsJsonArray("feedback");
        // The newest feedback entry is taken as the last one in the admin report. It must carry
        // this user's id, the "agent" client and the trimmed content.
        JsonObject mine = all.get(all.size() - 1).getAsJsonObject();
        assertEquals(userId, mine.get("userId").getAsString());
        assertEquals("agent", mine.get("client").getAsString());
        assertEquals("找房很方便", mine.get("content").getAsString());
    }

    @Test
    public void blacklistListsTwoUsersAndRemovingOneLeavesTheOther() throws Exception {
        StartHost.signIn(StartHost.newMobile());
        // The app is launched before the IM blacklist calls, so they run with the launched app's
        // IM session.
        StartHost.launch();
        // Both callbacks are empty; the blacklist is then read back through the screen's list and
        // through getBlackList.
        TIMFriendshipManager.getInstance().addBlackList(Arrays.asList("10001", "10002"), new TIMValueCallBack<List<TIMFriendResult>>() {
            @Override
            public void onError(int code, String desc) {
            }

            @Override
            public void onSuccess(List<TIMFriendResult> results) {
            }
        });
        Activity black = StartHost.start(new Intent(app, BlackActivity.class));
        RecyclerView rows = black.findViewById(R.id.rl_black);
        assertEquals(2, rows.getAdapter().getItemCount());
        assertEquals("王女士", MeHost.text(rows.getChildAt(0), R.id.tv_name));
        assertEquals("陈先生", MeHost.text(rows.getChildAt(1), R.id.tv_name));

        // The remove button of the first row opens a confirmation dialog; only confirming and
        // settling takes the user off the list.
        rows.getChildAt(0).findViewById(R.id.tv_yc).performClick();
        MeHost.tapDialog(R.id.btn_confirm);
        StartHost.settle();

        assertEquals(1, rows.getAdapter().getItemCount());
        assertEquals("陈先生", MeHost.text(rows.getChildAt(0), R.id.tv_name));
        final List<String> left = new ArrayList<>();
        TIMFriendshipManager.getInstance().getBlackList(new TIMValueCallBack<List<TIMFriend>>() {
            @Override
            public void onError(int code, String desc) {
            }

            @Override
            public void onSuccess(List<TIMFriend> friends) {
                for (TIMFriend f : friends) {
                    left.add(f.getIdentifier());
                }
            }
        });
        // left is checked right after getBlackList with no settle, so this passes only if
        // onSuccess has already run by then.
        assertEquals(Arrays.asList("10002"), left);
    }

    @Test
    public void accountShowsTheUCoinBalanceAndRowsAndExplainsUCoins() throws Exception {
        StartHost.approvedAgent();
        // Calling USER_IN beforehand gives the account one U-coin, so the screen shows a balance
        // of 1 and a single "+1" row for the daily check-in.
        StartHost.api(HttpUrls.USER_IN.getUrl1());
        Activity account = StartHost.start(new Intent(app, AccountActivity.class));

        assertEquals("1", MeHost.text(account, R.id.tv_ujb_num));
        View row = ((RecyclerView) account.findViewById(R.id.rl_account)).getChildAt(0);
        assertEquals("每日签到", MeHost.text(row, R.id.tv_descri));
        assertEquals("+1", MeHost.text(row, R.id.tv_price_num));
        account.findViewById(R.id.tv_ujb_sm).performClick();
        assertEquals(app.getString(R.string.dialog_uitl_ucoin_des),
                MeHost.text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.tv_content));
        MeHost.tapDialog(R.id.btn_confirm);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void staticPagesOpenByIntentAndThePayPageShowsItsNotice() {
        // These screens need no sign-in; only their titles are checked.
        assertEquals("关于我们", MeHost.text(StartHost.start(new Intent(app, AboutMeActivity.class)), R.id.tv_title));
        assertEquals("隐私政策", MeHost.text(StartHost.start(new Intent(app, PrivacyPolicyActivity.class)), R.id.tv_title));
        assertEquals("推荐二维码", MeHost.text(StartHost.start(new Intent(app, RecommendEwmActivity.class)), R.id.tv_title));
        Activity pay = StartHost.start(new Intent(app, WxPayActivity.class));
        assertEquals("开通会员", MeHost.text(pay, R.id.tv_title));
        pay.findViewById(R.id.ll_hysm).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The membership notice comes from the dialog_uitl_vip_notice string resource, and
        // confirming closes its dialog.
        assertEquals(app.getString(R.string.dialog_uitl_vip_notice),
                MeHost.text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.tv_content));
        MeHost.tapDialog(R.id.btn_confirm);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /** Types the number, asks for a code and reads the code the SMS brought. */
    private static String smsCode(Activity screen, String mobile) throws Exception {
        ((EditText) screen.findViewById(R.id.et_input_phonenum)).setText(mobile);
        // Asking for a code sends the SMS, and the success toast is required after settling. The
        // backend's sms admin call then returns the code sent to that mobile in its "data" field.
        screen.findViewById(R.id.tv_hqyzm).performClick();
        StartHost.settle();
        assertEquals("发送成功", ShadowToast.getTextOfLatestToast());
        return StartHost.admin("sms", "mobile=" + mobile).get("data").getAsString();
    }
}
