/*
 * Robolectric tests of the agent application form (AgentAuthenticationActivity), the failure
 * screen that follows an admin rejection, and the AddAddRessActivity place picker. Each test
 * resets the backend and app state, signs a user in through StartHost, and drives screens with
 * clicks and typed text. Results pass between activities through StartHost.deliverResult or
 * Robolectric's receiveResult. Outcomes are checked three ways: toasts for validation, the state
 * id kept in prefs after a submission, and the backend's own record, read through application() or
 * from its storage URLs for uploaded pictures.
 */
package com.welvaza.agent.activity;

import static org.junit.Assert.assertArrayEquals;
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
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Map;

/** The agent application, its rejection and resubmission, and the place picker it uses. */
@RunWith(RobolectricTestRunner.class)
public class AgentApplyTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Read after a submission to see the state id the app wrote.
     */
    private final SharedPreferencesUtil prefs = SharedPreferencesUtil.getInstance();

    @Before
    public void freshStart() throws Exception {
        StartHost.startBackend();
        StartHost.reset();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Taps the row of the list that shows text; false when no row shows it. */
    private static boolean tapRow(Activity screen, int list, String text) {
        // Runs pending main-looper work first so the list has laid out its rows; only attached
        // children are searched, so a row that is not laid out counts as absent.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView rows = screen.findViewById(list);
        for (int i = 0; i < rows.getChildCount(); i++) {
            ArrayList<View> hits = new ArrayList<>();
            // Matches any descendant whose text contains the string, ignoring case, so the first
            // row with a partial match is the one tapped.
            rows.getChildAt(i).findViewsWithText(hits, text, View.FIND_VIEWS_WITH_TEXT);
            if (!hits.isEmpty()) {
                rows.getChildAt(i).performClick();
                return true;
            }
        }
        return false;
    }

    /** Taps the image slot and picks a new picture from the album (its bytes), or backs out of the album (null). */
    private static byte[] pick(Activity form, int slot, boolean answered) throws Exception {
        form.findViewById(slot).performClick();
        // The slot opens a chooser dialog, and its album entry starts the picker activity for a
        // result.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_album).performClick();
        if (answered) {
            // The bytes returned here are what the test later compares with the stored upload.
            return StartHost.answerAlbum(form);
        }
        // Answers the album request the form just started with no data, as a user backing out
        // would.
        shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        return null;
    }

    /** The application the backend holds for the signed-in user. */
    private JsonObject application() throws Exception {
        // Builds the sign the same way the form does, as the md5 of the stored token plus a fixed
        // suffix, and digs out data.apply from the answer.
        return StartHost.api(HttpUrls.LOGIN_FORM.getUrl1(), "sign", AgentAuthenticationActivity.md5(prefs.getToken() + "YOUR_SIGN_SALT"))
                .getAsJsonObject("data").getAsJsonObject("apply");
    }

    @Test
    public void agentApply() throws Exception {
        // The userId is kept because the uploaded pictures are stored under a folder named after
        // it (see bucket below).
        String userId = StartHost.signIn(StartHost.newMobile()).get("userId").getAsString();
        Activity form = StartHost.start(new Intent(app, AgentAuthenticationActivity.class));
        form.findViewById(R.id.tv_btn).performClick();
        // Before any place is chosen, submitting fails first on the location check.
        assertEquals("请选择添加位置", ShadowToast.getTextOfLatestToast());

        form.findViewById(R.id.ll_change_city).performClick();
        // settle returns the activity now in front, here the city list the click opened.
        Activity cities = StartHost.settle();
        assertTrue(tapRow(cities, R.id.rl_city, "苏州"));
        // Hands the list's result back to the form, which fills tv_city from it.
        StartHost.deliverResult(cities, form);
        assertEquals("苏州", text(form, R.id.tv_city));
        form.findViewById(R.id.tv_address).performClick();
        Activity places = StartHost.settle();
        ((TextView) places.findViewById(R.id.et_search)).setText("苏州中心");
        // Typing the query starts the search, and tapRow idles the looper before it looks, so the
        // results are in the list by then.
        assertTrue(tapRow(places, R.id.rv_address, "苏州中心"));
        StartHost.deliverResult(places, form);
        assertEquals("苏州市姑苏区苏州大道西9号", text(form, R.id.tv_address));

        form.findViewById(R.id.tv_btn).performClick();
        // With a place set, the next check is the business card.
        assertEquals("名片不能为空", ShadowToast.getTextOfLatestToast());
        // A pick the user backs out of (the card's) doesn't claim the next image's picture.
        pick(form, R.id.iv_positive_pic, false);
        // pictures[i] lines up with keys[i] below, so iv_back_pic must end as idcard,
        // iv_positive_pic as businessCard and iv_license_pic as businessLicense.
        int[] slots = {R.id.iv_back_pic, R.id.iv_positive_pic, R.id.iv_license_pic};
        byte[][] pictures = new byte[slots.length][];
        for (int i = 0; i < slots.length; i++) {
            pictures[i] = pick(form, slots[i], true);
        }
        // Settles the work left pending by the three picks before the form is submitted.
        StartHost.settle();
        form.findViewById(R.id.tv_btn).performClick();

        assertEquals(MainActivity.class, StartHost.settle().getClass());
        // "0" is the value stored after a submission; a rejection gives "-1" and a user who never
        // applied has "-2".
        assertEquals("0", prefs.getStateId());
        JsonObject apply = application();
        // The city id 0512 and the coordinates come from the 苏州 choice and the picked place.
        assertEquals("0512", apply.get("cityId").getAsString());
        assertEquals("苏州市姑苏区苏州大道西9号", apply.get("address").getAsString());
        assertEquals("31.3157", apply.get("lat").getAsString());
        assertEquals("120.6703", apply.get("lng").getAsString());
        String[] keys = {"idcard", "businessCard", "businessLicense"};
        // Each stored picture lies at this folder plus key plus ".jpg", served from the backend's
        // base URL.
        String bucket = StartHost.startBackend().getBaseUrl() + "/oss/welvaza-private/apply/" + userId + "/";
        for (int i = 0; i < keys.length; i++) {
            try (InputStream stored = new URL(bucket + keys[i] + ".jpg").openStream()) {
                // keys[i] is the failure message, so a mismatch names the picture that differs.
                assertArrayEquals(keys[i], pictures[i], stored.readAllBytes());
            }
        }
    }

    @Test
    public void aPictureWithNowhereToGoIsNotTaken() throws Exception {
        String userId = StartHost.signIn(StartHost.newMobile()).get("userId").getAsString();
        // The form's request fails (no network): a picture then has no storage to go to.
        HttpUrls.HOST1 = "http://127.0.0.1:1";
        Activity form = StartHost.start(new Intent(app, AgentAuthenticationActivity.class));
        StartHost.startBackend();
        // No assertion follows this pick; it only has to complete, and a new form is opened for
        // the next case.
        pick(form, R.id.iv_positive_pic, true);
        // The storage refuses the upload (the user's key revoked): the user is told and the card is asked for again.
        form = StartHost.start(new Intent(app, AgentAuthenticationActivity.class));
        ((Map<?, ?>) ReflectionHelpers.getField(ReflectionHelpers.getField(StartHost.startBackend(), "store"), "ossKeys")).values().remove(userId);
        // The line above removes this user's entry from the backend's ossKeys map through
        // reflection, so this upload is refused.
        pick(form, R.id.iv_positive_pic, true);
        StartHost.settle();
        assertEquals("上传失败", ShadowToast.getTextOfLatestToast());
        // An address alone passes the location check, so the submit below reaches the card check,
        // which shows the refused upload left the card empty.
        form.findViewById(R.id.tv_address).performClick();
        shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().putExtra("address", "上海浦东新区世纪大道100号"));
        form.findViewById(R.id.tv_btn).performClick();
        assertEquals("名片不能为空", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void agentReject() throws Exception {
        String mobile = StartHost.newMobile();
        StartHost.signIn(mobile);
        // Submits an application for the signed-in user; the admin call then rejects it with two
        // reasons joined by a comma.
        StartHost.applyAsAgent();
        StartHost.admin("reject", "mobile=" + mobile + "&reason=名片不清晰,门店地址不符");
        // Launching reads the new status, and the stored state id becomes "-1".
        Activity main = StartHost.launch();
        assertEquals("-1", prefs.getStateId());
        main.findViewById(R.id.btn_fb).performClick();
        // btn_fb asks in a dialog first; confirming leads to the failure screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        Activity failure = StartHost.settle();
        assertEquals(AgentExamineFailtureActivity.class, failure.getClass());
        String reasons = StartHost.describe(failure);
        // Both contains checks pass whether the reasons are shown as one line or split at the
        // comma.
        assertTrue(reasons, reasons.contains("名片不清晰") && reasons.contains("门店地址不符"));

        failure.findViewById(R.id.tv_perfect_msg).performClick();
        Activity form = StartHost.settle();
        // The form opened from the failure screen is filled from the earlier application, so
        // submitting without edits is enough.
        assertEquals("上海", text(form, R.id.tv_city));
        assertEquals("上海浦东新区世纪大道100号", text(form, R.id.tv_address));
        form.findViewById(R.id.tv_btn).performClick();
        assertEquals(MainActivity.class, StartHost.settle().getClass());
        assertEquals("0", prefs.getStateId());
        // Resubmission leaves an empty rejection reason in the backend's record.
        assertEquals("", application().get("reason").getAsString());
    }

    @Test
    public void placePicker() throws Exception {
        Activity picker = StartHost.start(new Intent(app, AddAddRessActivity.class).putExtra("city", "苏州")
                .putExtra("phoneedithint", "搜索门店名称或路名"));
        TextView search = picker.findViewById(R.id.et_search);
        search.setText("中心");
        // Idling lets the search started by the text change finish; results are limited to the
        // given city, so 上海中心大厦 is left out even though it contains 中心.
        shadowOf(Looper.getMainLooper()).idle();
        String found = StartHost.describe(picker);
        assertTrue(found, found.contains("苏州中心"));
        assertFalse(found, found.contains("上海中心大厦"));
        search.setText("");
        assertEquals("请输入搜索关键字", ShadowToast.getTextOfLatestToast());
        // Clearing the query both toasts and empties the list (0 items) instead of keeping the old
        // results.
        assertEquals(0, ((RecyclerView) picker.findViewById(R.id.rv_address)).getAdapter().getItemCount());

        // Opened with a position (as the publish screens do), it lists the places nearby.
        Activity nearby = StartHost.start(new Intent(app, AddAddRessActivity.class).putExtra("city", "苏州")
                .putExtra("lat", "31.3157").putExtra("lng", "120.6703"));
        // With lat and lng extras the list is filled without any typing, and tapping a row
        // finishes the picker.
        assertTrue(tapRow(nearby, R.id.rv_address, "苏州中心"));
        assertTrue(nearby.isFinishing());
        Intent place = shadowOf(nearby).getResultIntent();
        assertEquals("苏州市姑苏区苏州大道西9号", place.getStringExtra("address"));
        assertEquals("姑苏区", place.getStringExtra("regionName"));
        assertEquals("31.3157", place.getStringExtra("lat"));
        // The result carries address, regionName, lat and lng, matching the values checked on the
        // form in agentApply.
        assertEquals("120.6703", place.getStringExtra("lng"));
    }
}
