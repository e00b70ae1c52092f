/*
 * Exercises the main screen end to end against the test backend. Every test starts from a reset
 * backend, signs in or approves an agent through StartHost, launches MainActivity and then checks
 * three things: which tab fragment shows, how the stored state id gates the record button, and how
 * the version reply drives the update dialog. The helpers read what the app did through
 * Robolectric shadows: the queue of started intents, the shown dialogs and the fragment manager.
 * Tests that change the served version restore 1.0.0 in a finally block, so that later launches
 * find no update.
 */
package com.welvaza.agent.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.tencent.qcloud.tim.uikit.TUIKit;
import com.tencent.qcloud.tim.uikit.modules.conversation.base.ConversationInfo;
import com.tencent.qcloud.tim.uikit.utils.SharedPreferenceUtils;
import com.welvaza.agent.R;
import com.welvaza.agent.StartHost;
import com.welvaza.agent.http.HttpUrls;
import com.welvaza.agent.main.contact.fragment.ContactFragment;
import com.welvaza.agent.main.index.fragment.IndexFragment;
import com.welvaza.agent.main.me.fragment.MeFragment;
import com.welvaza.agent.main.message.fragment.MessageNewFragment;
import com.welvaza.agent.main.record.activity.VideoRecordActivity;
import com.welvaza.agent.utils.SharedPreferencesUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** MainActivity's tabs and gates, the approval reaching the open app, and the version check. */
@RunWith(RobolectricTestRunner.class)
public class MainShellTest {
    /**
     * The signed-in state is read and written through this shared preferences singleton; the gate
     * tests read the state id from it.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferencesUtil prefs = SharedPreferencesUtil.getInstance();

    @Before
    public void freshStart() throws Exception {
        // The backend is started and then reset before each test, so accounts, leads and version
        // settings from one test do not reach the next.
        StartHost.startBackend();
        StartHost.reset();
    }

    private Intent started() {
        // Each call takes the next intent off the application's started-activity queue, so calls
        // must follow the order in which the app started screens; when nothing is queued it yields
        // null.
        return shadowOf(app).getNextStartedActivity();
    }

    /** A tap after the tap debounce has passed. */
    private static void tap(Activity screen, int id) {
        // The clock moves on 600 ms before each click, so the click counts as a new tap and is not
        // dropped as a repeat of the last one.
        ShadowSystemClock.advanceBy(Duration.ofMillis(600));
        screen.findViewById(id).performClick();
        // Idling the main looper runs the work the click posted, such as a fragment switch, before
        // the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Class<?> shownFragment(Activity main) {
        // It stays null when no visible fragment sits in the container, and that null is then
        // returned.
        Class<?> shown = null;
        for (Fragment fragment : ((FragmentActivity) main).getSupportFragmentManager().getFragments()) {
            // Only fragments in the R.id.replaced container count, and hidden ones are skipped,
            // because tab switches keep earlier tabs attached but hidden.
            if (fragment.getId() == R.id.replaced && !fragment.isHidden()) {
                // This fails when a second visible fragment turns up, so the helper also proves
                // that exactly one tab is shown.
                assertNull(shown);
                shown = fragment.getClass();
            }
        }
        return shown;
    }

    /** The update dialog the app shows, or null. */
    private static Dialog updateDialog() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // The update dialog is recognised by its number_bar view. Dialogs that were shown
            // earlier but have since been dismissed are skipped.
            if (dialog.isShowing() && dialog.findViewById(R.id.number_bar) != null) {
                return dialog;
            }
        }
        return null;
    }

    @Test
    public void mainTabs() throws Exception {
        // Signed out, the tabs but the home one and the record button lead to login. The backend
        // is held until the screen is closed, so the home tab's regions reply comes after it.
        synchronized (ReflectionHelpers.getField(StartHost.startBackend(), "store")) {
            ActivityController<MainActivity> signedOut = Robolectric.buildActivity(MainActivity.class).setup();
            for (int tab : new int[]{R.id.btn_contact, R.id.btn_msg, R.id.btn_me, R.id.btn_fb}) {
                // The clock is moved on by hand here instead of calling tap, which keeps the main
                // looper unidled while the backend is held.
                ShadowSystemClock.advanceBy(Duration.ofMillis(600));
                signedOut.get().findViewById(tab).performClick();
                // Contact, message, me and the record button each queue a LoginActivity intent,
                // and each one is taken off the queue before the next tab is clicked.
                assertEquals(LoginActivity.class.getName(), started().getComponent().getClassName());
            }
            // The screen is destroyed inside the lock, before any held reply can reach it.
            signedOut.pause().stop().destroy();
        }
        // After the lock is released, settle lets the held replies finish before the signed-in
        // launch.
        StartHost.settle();

        StartHost.approvedAgent();
        // State id "1" is the approved state that mainStatus sees after the back office approves,
        // so the record button opens its dialog here.
        prefs.saveStateId("1");
        // The recording permissions are granted before launch, so the record flow runs with them
        // already held.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity main = StartHost.launch();
        // The home tab is the one shown first on launch, and the last tap brings it back.
        assertEquals(IndexFragment.class, shownFragment(main));
        tap(main, R.id.btn_contact);
        assertEquals(ContactFragment.class, shownFragment(main));
        tap(main, R.id.btn_msg);
        assertEquals(MessageNewFragment.class, shownFragment(main));
        tap(main, R.id.btn_me);
        assertEquals(MeFragment.class, shownFragment(main));
        tap(main, R.id.btn_index);
        assertEquals(IndexFragment.class, shownFragment(main));

        // An approved agent records a life or a house video.
        int[] kinds = {R.id.tv_life, R.id.tv_house};
        String[] types = {"recordlife", "recordhouse"};
        // The two arrays pair up by index: tv_life must start VideoRecordActivity with type
        // "recordlife", and tv_house with "recordhouse".
        for (int i = 0; i < kinds.length; i++) {
            main.findViewById(R.id.btn_fb).performClick();
            ShadowDialog.getLatestDialog().findViewById(kinds[i]).performClick();
            Intent record = started();
            assertEquals(VideoRecordActivity.class.getName(), record.getComponent().getClassName());
            assertEquals(types[i], record.getStringExtra("type"));
        }
    }

    @Test
    public void stateIdGates() throws Exception {
        StartHost.signIn(StartHost.newMobile());
        Activity main = StartHost.launch();
        // Right after sign-up with no agent application, the stored state id is "-2".
        assertEquals("-2", prefs.getStateId());
        main.findViewById(R.id.btn_fb).performClick();
        Dialog apply = ShadowDialog.getLatestDialog();
        assertEquals("您的公司信息未完善", ((TextView) apply.findViewById(R.id.tv_content)).getText().toString());
        // Confirming both closes the prompt and starts the agent authentication screen.
        apply.findViewById(R.id.btn_confirm).performClick();
        assertFalse(apply.isShowing());
        assertEquals(AgentAuthenticationActivity.class.getName(), started().getComponent().getClassName());

        // After applying, a tab re-checks the status: the record button only says it is under review.
        StartHost.applyAsAgent();
        // The tab tap makes the app fetch the status again, and settle waits for that reply; the
        // stored state id goes from "-2" to "0".
        tap(main, R.id.btn_index);
        StartHost.settle();
        assertEquals("0", prefs.getStateId());
        main.findViewById(R.id.btn_fb).performClick();
        assertEquals("您的公司信息正在认证中", ShadowToast.getTextOfLatestToast());
        // While the state is "0", the record button only shows a toast. Nothing is queued, because
        // the authentication intent was already taken off the queue above.
        assertNull(started());
    }

    @Test
    public void mainStatus() throws Exception {
        String mobile = StartHost.newMobile();
        JsonObject me = StartHost.signIn(mobile);
        StartHost.applyAsAgent();
        StartHost.launch();
        // The screen is opened while the application is still pending, so the approval below has
        // to reach an app that is already running.
        assertEquals("0", prefs.getStateId());

        // The back office approves (its notice reaches the open app), then the agent connects a lead.
        StartHost.admin("approve", "mobile=" + mobile);
        // The lead is the first sale video on page 0 of the pending list, and connecting it names
        // its owner as the contact.
        JsonObject lead = StartHost.api(HttpUrls.HOUSE_VIDEO_PENDING.getUrl1(), "type", "sale", "page", "0")
                .getAsJsonObject("data").getAsJsonArray("list").get(0).getAsJsonObject();
        StartHost.api(HttpUrls.VIDEO_CONTACT.getUrl1(), "videoId", lead.get("videoId").getAsString());
        StartHost.settle();

        // The approval notice alone moves the stored state from "0" to "1".
        assertEquals("1", prefs.getStateId());
        String owner = lead.get("userId").getAsString();
        List<String> pinned = new ArrayList<>();
        // Pinned conversations are stored per user, in preferences named by the user id followed
        // by "top_conversion_list", under the key "top_list".
        for (ConversationInfo info : SharedPreferenceUtils.getListData(TUIKit.getAppContext().getSharedPreferences(
                me.get("userId").getAsString() + "top_conversion_list", Context.MODE_PRIVATE), "top_list", ConversationInfo.class)) {
            pinned.add(info.getId());
        }
        // Exactly one conversation is pinned, and it belongs to the lead's owner.
        assertEquals(List.of(owner), pinned);
        assertTrue(SharedPreferenceUtils.getInstance().getContactId().contains(owner));
    }

    @Test
    public void mainVersion() throws Exception {
        StartHost.signIn(StartHost.newMobile());
        // The back office now serves version 1.0.1 with an update log, and the reply's data holds
        // the apk URL checked below.
        JsonObject version = StartHost.admin("version", "newVersion=1.0.1&updateLog=修复已知问题").getAsJsonObject("data");
        try {
            StartHost.launch();
            Dialog update = updateDialog();
            assertEquals("是否升级到1.0.1版本?", ((TextView) update.findViewById(R.id.tv_title)).getText().toString());
            assertEquals("修复已知问题", ((TextView) update.findViewById(R.id.tv_update_info)).getText().toString());
            // The close row is visible, because this update is not marked as forced (compare
            // versionAnswer).
            assertEquals(View.VISIBLE, update.findViewById(R.id.ll_close).getVisibility());

            // The property is set only for the download and is cleared in finally, so later tests
            // run without it.
            System.setProperty("robolectric.bindRealServices", "true");
            update.findViewById(R.id.btn_ok).performClick();
            View bar = update.findViewById(R.id.number_bar);
            assertEquals(View.VISIBLE, bar.getVisibility());
            // The download runs off the main thread, so the test polls for up to 10 seconds. Every
            // 20 ms it idles the main looper so that posted progress updates and the dismissal can
            // run.
            for (long end = System.currentTimeMillis() + 10000; update.isShowing() && System.currentTimeMillis() < end; ) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertFalse(update.isShowing());
            // The bar's private mProgress field is read by reflection; it must end at 100.
            assertEquals(100, (int) ReflectionHelpers.getField(bar, "mProgress"));
            Intent install = started();
            assertEquals(Intent.ACTION_VIEW, install.getAction());
            assertEquals("application/vnd.android.package-archive", install.getType());
            try (InputStream apk = app.getContentResolver().openInputStream(install.getData());
                 InputStream served = new URL(version.get("apkFileUrl").getAsString()).openStream()) {
                // ISO-8859-1 maps every byte to one char, so the two strings are equal only when
                // the saved file and the served apk have the same bytes.
                assertEquals(new String(served.readAllBytes(), "ISO-8859-1"), new String(apk.readAllBytes(), "ISO-8859-1"));
            }
        } finally {
            System.clearProperty("robolectric.bindRealServices");
            // The served version goes back to 1.0.0 even when an assertion fails, so later
            // launches see no update.
            StartHost.admin("version", "newVersion=1.0.0&updateLog=首个版本");
        }
    }

    @Test
    public void versionAnswer() throws Exception {
        StartHost.signIn(StartHost.newMobile());
        try {
            // A forced update can't be closed.
            StartHost.admin("version", "newVersion=1.0.1&constraint=true");
            StartHost.launch();
            // With constraint=true the close row is gone, and the dialog also cannot be cancelled
            // by a touch outside it.
            assertEquals(View.GONE, updateDialog().findViewById(R.id.ll_close).getVisibility());
            assertFalse(shadowOf(updateDialog()).isCancelableOnTouchOutside());
            // The installed version itself is no update.
            StartHost.admin("version", "newVersion=1.0.0");
            // Dialogs from the forced launch are cleared, so a null here can only mean the 1.0.0
            // launch showed none.
            ShadowDialog.reset();
            StartHost.launch();
            assertNull(updateDialog());
            // Compared part by part: 2.0.0 is newer than an installed 1.10.0.
            shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.10.0";
            StartHost.admin("version", "newVersion=2.0.0");
            StartHost.launch();
            assertEquals("是否升级到2.0.0版本?", ((TextView) updateDialog().findViewById(R.id.tv_title)).getText().toString());
        } finally {
            // The served version is restored so that later tests see no update.
            StartHost.admin("version", "newVersion=1.0.0&updateLog=首个版本");
        }
    }
}
