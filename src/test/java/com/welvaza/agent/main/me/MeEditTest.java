/*
 * Robolectric tests drive the two profile editors and the company re-application against the local
 * backend, using the MeHost helpers for the me tab, dialogs and album picks. Child editors return
 * their values through StartHost.deliverResult, which passes a finished activity's result to the
 * screen that opened it. After saving, the fields are read back from the user-info endpoint, and
 * uploaded images are downloaded with fetch() and compared with the content that was picked. Each
 * test starts from a reset backend and a new approved agent.
 */
package com.welvaza.agent.main.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.welvaza.agent.R;
import com.welvaza.agent.StartHost;
import com.welvaza.agent.activity.AddAddRessActivity;
import com.welvaza.agent.activity.AgentAuthenticationActivity;
import com.welvaza.agent.activity.MainActivity;
import com.welvaza.agent.http.HttpUrls;
import com.welvaza.agent.main.me.activity.CompanyDetailActivity;
import com.welvaza.agent.main.me.activity.CompanyEditActivity;
import com.welvaza.agent.main.me.activity.EditActivity;
import com.welvaza.agent.main.me.activity.IntroductionEditActivity;
import com.welvaza.agent.main.me.activity.IntroductionUserEditActivity;
import com.welvaza.agent.main.me.activity.NickNameActivity;
import com.welvaza.agent.main.me.activity.UserAgentEditActivity;
import com.welvaza.agent.utils.SharedPreferencesUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/** Editing the profile (both screens) and the company. */
@RunWith(RobolectricTestRunner.class)
public class MeEditTest {
    /**
     * Application context used to build the intents that start editor screens directly.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void freshStart() throws Exception {
        StartHost.startBackend();
        StartHost.reset();
    }

    @Test
    public void editProfileSavesNameIntroductionGenderAndAvatarAndTheTabReloads() throws Exception {
        String userId = StartHost.approvedAgent().get("userId").getAsString();
        // Gives the profile known values before launch, so each change below shows up as a change.
        StartHost.api(HttpUrls.ME_EDIT.getUrl(), "nickname", "吴一", "gender", "male", "motto", "旧简介");
        Activity main = StartHost.launch();
        View tab = MeHost.meTab(main);
        tab.findViewById(R.id.tv_edit).performClick();
        Activity edit = StartHost.settle();
        assertEquals(UserAgentEditActivity.class, edit.getClass());

        edit.findViewById(R.id.rl_nickname).performClick();
        Activity name = StartHost.settle();
        assertEquals(NickNameActivity.class, name.getClass());
        ((EditText) name.findViewById(R.id.et_nickname)).setText("");
        name.findViewById(R.id.tv_confirm).performClick();
        assertEquals("我的昵称不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) name.findViewById(R.id.et_nickname)).setText("吴二");
        name.findViewById(R.id.tv_confirm).performClick();
        // The new name reaches the editor only once the nickname screen's result is handed back.
        StartHost.deliverResult(name, edit);

        edit.findViewById(R.id.rl_introduction).performClick();
        Activity intro = StartHost.settle();
        assertEquals(IntroductionUserEditActivity.class, intro.getClass());
        ((EditText) intro.findViewById(R.id.et_intruction)).setText(" 新的简介 ");
        intro.findViewById(R.id.tv_confirm).performClick();
        StartHost.deliverResult(intro, edit);

        edit.findViewById(R.id.rl_sex).performClick();
        MeHost.tapDialog(R.id.tv_man);
        // Choosing a gender makes the editor's confirm button visible.
        assertEquals(View.VISIBLE, edit.findViewById(R.id.tv_confirm).getVisibility());
        edit.findViewById(R.id.rl_sex).performClick();
        // The second choice replaces the first, which is why the saved gender is female.
        MeHost.tapDialog(R.id.tv_women);
        edit.findViewById(R.id.ll_head).performClick();
        // The picked image's content is "new avatar", which fetch() later reads back from the
        // saved headerImg URL.
        MeHost.pickFromAlbum(edit, "new avatar");
        edit.findViewById(R.id.tv_confirm).performClick();
        StartHost.settle();
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        // A successful save toasts and finishes the editor. Its result is then handed to the main
        // screen so the me tab reloads.
        assertTrue(edit.isFinishing());
        StartHost.deliverResult(edit, main);
        StartHost.settle();

        assertEquals("吴二", MeHost.text(tab, R.id.tv_name));
        assertEquals("新的简介", MeHost.text(tab, R.id.tv_gxqm));
        JsonObject saved = StartHost.api(HttpUrls.USER_INFO.getUrl(), "userId", userId).getAsJsonObject("data");
        assertEquals("吴二", saved.get("nickname").getAsString());
        assertEquals("female", saved.get("gender").getAsString());
        assertEquals("新的简介", saved.get("motto").getAsString());
        assertEquals("new avatar", fetch(saved.get("headerImg").getAsString()));
    }

    @Test
    public void editVariantSavesTheMottoAndUploadsTheAvatar() throws Exception {
        String userId = StartHost.approvedAgent().get("userId").getAsString();
        StartHost.api(HttpUrls.ME_EDIT.getUrl(), "nickname", "冯三", "gender", "male", "motto", "旧签名");
        // This editor is started directly rather than from the me tab.
        Activity edit = StartHost.start(new Intent(app, EditActivity.class));
        assertEquals("旧签名", MeHost.text(edit, R.id.tv_introduction));

        edit.findViewById(R.id.rl_introduction).performClick();
        Activity intro = StartHost.settle();
        assertEquals(IntroductionEditActivity.class, intro.getClass());
        // Both an empty and an all-space motto are refused. The toast is reset after each, so the
        // next iteration checks a new toast and not the stale one.
        for (String empty : new String[]{"", "   "}) {
            ((EditText) intro.findViewById(R.id.et_intruction)).setText(empty);
            intro.findViewById(R.id.tv_confirm).performClick();
            assertEquals("我的简介不能为空", ShadowToast.getTextOfLatestToast());
            ShadowToast.reset();
        }
        ((EditText) intro.findViewById(R.id.et_intruction)).setText("  新签名  ");
        intro.findViewById(R.id.tv_confirm).performClick();
        StartHost.settle();
        StartHost.deliverResult(intro, edit);
        // The trimmed motto shows in the editor as soon as the result is handed back.
        assertEquals("新签名", MeHost.text(edit, R.id.tv_introduction));

        edit.findViewById(R.id.ll_head).performClick();
        // Picking an avatar here uploads and saves at once, with no confirm tap, and sets result
        // code 1 for the caller.
        MeHost.pickFromAlbum(edit, "variant avatar");
        StartHost.settle();
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        assertEquals(1, shadowOf(edit).getResultCode());

        JsonObject saved = StartHost.api(HttpUrls.USER_INFO.getUrl(), "userId", userId).getAsJsonObject("data");
        assertEquals("新签名", saved.get("motto").getAsString());
        assertEquals("variant avatar", fetch(saved.get("headerImg").getAsString()));
    }

    @Test
    public void companyShowsTheApplicationAndResubmitsPlaceAndImagesForReview() throws Exception {
        String userId = StartHost.approvedAgent().get("userId").getAsString();
        // The detail screen shows the application the approved agent was created with.
        Activity detail = StartHost.start(new Intent(app, CompanyDetailActivity.class));
        assertEquals("上海", MeHost.text(detail, R.id.tv_city));
        assertEquals("上海浦东新区世纪大道100号", MeHost.text(detail, R.id.tv_select_address));

        detail.findViewById(R.id.tv_again_authentication).performClick();
        Activity edit = StartHost.settle();
        assertEquals(CompanyEditActivity.class, edit.getClass());
        edit.findViewById(R.id.tv_confirm).performClick();
        // Confirming first checks for a store location before anything else.
        assertEquals("请先选择门店位置", ShadowToast.getTextOfLatestToast());

        edit.findViewById(R.id.tv_select_address).performClick();
        Activity place = StartHost.settle();
        assertEquals(AddAddRessActivity.class, place.getClass());
        ((EditText) place.findViewById(R.id.et_search)).setText("金茂大厦");
        StartHost.settle();
        ((RecyclerView) place.findViewById(R.id.rv_address)).getChildAt(0).performClick();
        StartHost.deliverResult(place, edit);
        edit.findViewById(R.id.tv_confirm).performClick();
        // With a place chosen, the next missing item reported is the business licence.
        assertEquals("请先上传公司营业执照", ShadowToast.getTextOfLatestToast());

        edit.findViewById(R.id.iv_company).performClick();
        MeHost.pickFromAlbum(edit, "licence");
        // The second tap on the licence is cancelled in its dialog, which keeps the first pick;
        // the file fetched later still reads "licence".
        edit.findViewById(R.id.iv_company).performClick();
        MeHost.tapDialog(R.id.tv_cancel);
        edit.findViewById(R.id.iv_positive_pic).performClick();
        MeHost.pickFromAlbum(edit, "card");
        StartHost.settle();
        edit.findViewById(R.id.tv_confirm).performClick();

        // A successful submit returns to the main screen.
        assertEquals(MainActivity.class, StartHost.settle().getClass());
        // The state id is 0 both locally and on the backend, the under-review state from
        // IndexTest's approval test.
        assertEquals("0", SharedPreferencesUtil.getInstance().getStateId());
        assertEquals("0", StartHost.api(HttpUrls.EXAMINE_STATUS.getUrl1()).getAsJsonObject("data").get("status").getAsString());
        // Reads back the application form. The request is signed with the authentication screen's
        // md5 helper, applied to the stored token followed by the sign key.
        JsonObject apply = StartHost.api(HttpUrls.LOGIN_FORM.getUrl1(), "sign", AgentAuthenticationActivity.md5(SharedPreferencesUtil.getInstance().getToken() + "YOUR_SIGN_SECRET"))
                .getAsJsonObject("data").getAsJsonObject("apply");
        // The address, coordinates and city all come from the chosen search result, not from the
        // original application.
        assertEquals("上海市浦东新区世纪大道88号", apply.get("address").getAsString());
        assertEquals("31.236214", apply.get("lat").getAsString());
        assertEquals("121.501768", apply.get("lng").getAsString());
        assertEquals("021", apply.get("cityId").getAsString());
        // Uploaded images are stored per user under the backend's private apply path, one fixed
        // file name for each image.
        String base = StartHost.startBackend().getBaseUrl() + "/oss/welvaza-private/apply/" + userId;
        assertEquals("licence", fetch(base + "/businessLicense.jpg"));
        assertEquals("card", fetch(base + "/businessCard.jpg"));
    }

    private static String fetch(String url) throws Exception {
        // Try-with-resources closes the response once its body has been read whole as text.
        try (Response reply = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
            return reply.body().string();
        }
    }
}
