/*
 * Robolectric tests of the main screen's IM setup with the Tencent IM SDK. Users are made through
 * StartHost, and the friendship is set on IMServer. One session is opened and closed directly
 * through TIMManager before the app launches, so the app must fetch the blacklist and friend names
 * again after its own login with the stored userSig. A message sent to the agent has to show the
 * unread dot. A userSig the backend never issued must leave IM logged out, and the messages tab
 * then only toasts.
 */
package com.welvaza.agent.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import com.google.gson.JsonObject;
import com.tencent.imsdk.IMServer;
import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMFriendshipManager;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMTextElem;
import com.tencent.imsdk.TIMValueCallBack;
import com.tencent.imsdk.friendship.TIMFriendResult;
import com.tencent.qcloud.tim.uikit.utils.DBUtils;
import com.tencent.qcloud.tim.uikit.utils.SharedPreferenceUtils;
import com.welvaza.agent.R;
import com.welvaza.agent.StartHost;
import com.welvaza.agent.http.HttpUrls;
import com.welvaza.agent.utils.SharedPreferencesUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.List;

/** The IM login with the stored userSig, its sync, the unread dot, and a userSig the backend never issued. */
@RunWith(RobolectricTestRunner.class)
public class MainImTest {
    /**
     * Ignores both outcomes, since the test checks state read afterwards instead.
     */
    private static final TIMCallBack NO_ANSWER = new TIMCallBack() {
        @Override
        public void onError(int code, String desc) {
        }

        @Override
        public void onSuccess() {
        }
    };

    @Before
    public void freshStart() throws Exception {
        StartHost.startBackend();
        StartHost.reset();
    }

    private static String id(JsonObject user) {
        return user.get("userId").getAsString();
    }

    @Test
    public void mainIm() throws Exception {
        // Order matters: the EDIT nickname goes to friend, whose session is current at that point,
        // and me signs in last and is the user the launch logs in.
        String friend = id(StartHost.signIn(StartHost.newMobile()));
        StartHost.api(HttpUrls.EDIT.getUrl(), "nickname", "好友甲", "gender", "male");
        String blocked = id(StartHost.signIn(StartHost.newMobile()));
        JsonObject me = StartHost.signIn(StartHost.newMobile());
        IMServer.get().addFriend(id(me), friend);
        // On another device the agent put one user on the blacklist.
        TIMManager.getInstance().login(id(me), me.get("userSig").getAsString(), NO_ANSWER);
        // Lets the SDK's login finish on the main looper before the blacklist call.
        shadowOf(Looper.getMainLooper()).idle();
        TIMFriendshipManager.getInstance().addBlackList(Collections.singletonList(blocked), new TIMValueCallBack<List<TIMFriendResult>>() {
            @Override
            public void onError(int code, String desc) {
                // A failed blacklist write ends the test here, so later checks don't fail for
                // another reason.
                throw new AssertionError(desc);
            }

            @Override
            public void onSuccess(List<TIMFriendResult> results) {
            }
        });
        // After logout the blacklist lives only on the server, so the checks below show the app
        // fetched it.
        TIMManager.getInstance().logout(NO_ANSWER);

        Activity main = StartHost.launch();
        assertEquals(id(me), TIMManager.getInstance().getLoginUser());
        // The blacklist and the friend's nickname have to reach the uikit's local stores, which
        // shows the sync ran after login.
        assertTrue(SharedPreferenceUtils.getInstance().getBlack().contains(blocked));
        assertEquals("好友甲", DBUtils.getInstance().selectisData(friend).getName());
        View point = main.findViewById(R.id.tv_point);
        // With no unread messages the dot is GONE, not just INVISIBLE.
        assertEquals(View.GONE, point.getVisibility());

        TIMTextElem hello = new TIMTextElem();
        hello.setText("你好");
        // send returns 0 on success; idling then delivers the message so the dot appears.
        assertEquals(0, IMServer.get().send(friend, id(me), hello));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, point.getVisibility());
        main.findViewById(R.id.btn_msg).performClick();
        // With IM ready the messages tab opens without the initializing toast.
        assertFalse(ShadowToast.showedToast("消息初始化中,请稍后查看"));
    }

    @Test
    public void unissuedUserSigIsRefused() throws Exception {
        StartHost.signIn(StartHost.newMobile());
        // Overwrites the userSig the sign-in stored, so the app logs in to IM with one the backend
        // never issued.
        SharedPreferencesUtil.getInstance().saveUsersin("wrong-sig-0000");
        Activity main = StartHost.launch();

        // An empty login user means the SDK refused the login.
        assertEquals("", TIMManager.getInstance().getLoginUser());
        main.findViewById(R.id.btn_msg).performClick();
        assertEquals("消息初始化中,请稍后查看", ShadowToast.getTextOfLatestToast());
    }
}
