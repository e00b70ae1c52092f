/*
 * Robolectric tests drive the leads tab against a locally started backend, checking what the
 * screens show against what the connectedList endpoint returns for the same agent. Before each
 * test the backend is started and reset. leads() links the given videos for the agent through the
 * connect endpoint, then launches the app and opens the tab. The agent field is shared between
 * leads() and linked(), so a test that needs a particular agent assigns it before calling leads().
 * The tests cover the two lists and their counts, cancelling behind a confirmation dialog, calling
 * after the phone permission, opening the chat and the owner's page, and paging with reloads.
 */
package com.welvaza.agent.main.contact;

import static com.welvaza.agent.main.index.Houses.names;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo;
import com.welvaza.agent.R;
import com.welvaza.agent.http.HttpUrls;
import com.welvaza.agent.StartHost;
import com.welvaza.agent.main.index.Houses;
import com.welvaza.agent.main.me.activity.UserActivity;
import com.welvaza.agent.main.message.activity.ChatActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** The leads tab's jobs: its 出售 / 出租 leads with the counts, and each lead's cancel, call, chat and owner. */
@RunWith(RobolectricTestRunner.class)
public class ContactTest {
    /**
     * Null until leads() or a test sets it. leads() keeps an agent that is already set, which is
     * how the paging test uses its paid agent. linked() always queries for this agent, so it is
     * only meaningful after one of those has run.
     */
    private JsonObject agent;

    @Before
    public void start() throws Exception {
        StartHost.startBackend();
        // Reset runs once the backend is up, so each test begins from the same data whatever
        // earlier tests linked or published.
        StartHost.reset();
    }

    /** The agent (a new approved one unless set) that has linked these houses, on its leads tab. */
    private Activity leads(String... videoIds) throws Exception {
        agent = agent == null ? StartHost.approvedAgent() : agent;
        // Each id is linked before the app launches, so the tab's first load already includes
        // every house.
        for (String videoId : videoIds) {
            StartHost.api(agent, HttpUrls.HOST1 + "/requestconnect/connect", "videoId", videoId);
        }
        // The user allowed the location before: no prompt of the start stays open.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        // tap() settles and returns the activity then in front, which is the main screen showing
        // the leads tab.
        return tap(StartHost.launch().findViewById(R.id.btn_contact));
    }

    /**
     * Page 0 of the agent's linked houses of one type. This is the backend's view that the screen
     * lists are compared with.
     */
    private JsonObject linked(String type) throws Exception {
        return StartHost.api(agent, HttpUrls.HOST1 + "/requestconnect/connectedList", "type", type, "page", "0");
    }

    /**
     * Throws if the reply's list has fewer than row + 1 entries.
     */
    private static JsonObject house(JsonObject reply, int row) {
        return reply.getAsJsonObject("data").getAsJsonArray("list").get(row).getAsJsonObject();
    }

    /**
     * The click alone does not finish the work it posts. settle() runs it and returns whichever
     * activity is now in front, which may be one the click started.
     */
    private static Activity tap(View view) {
        view.performClick();
        return StartHost.settle();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Always reads the sale list. The row index counts the rows StartHost.rows returns for it.
     */
    private static View row(Activity screen, int row) {
        return StartHost.rows((RecyclerView) screen.findViewById(R.id.lr_contact_sale)).get(row);
    }

    @Test
    public void leadsListSaleAndLeaseWithTheCounts() throws Exception {
        // Four houses are linked, and the asserts below expect the backend to split them two for
        // sale and two to let.
        Activity screen = leads("v101", "v105", "v103", "v106");
        JsonObject sale = linked("sale");
        List<String> lease = names(linked("lease"));
        assertEquals(2, names(sale).size());
        assertEquals(2, lease.size());
        assertEquals(names(sale), names((RecyclerView) screen.findViewById(R.id.lr_contact_sale)));
        assertEquals(lease, names((RecyclerView) screen.findViewById(R.id.lr_contact_lease)));
        View first = row(screen, 0);
        assertEquals("已关联1天", text(first, R.id.tv_contact_day));
        assertEquals(house(sale, 0).get("houseNumber").getAsString(), text(first, R.id.tv_room_num));
        // The price is shown as the backend's string with a 万 suffix, so a price of "300" reads
        // "300万".
        assertEquals(house(sale, 0).get("price").getAsString() + "万", text(first, R.id.tv_price));
        View counts = screen.findViewById(R.id.ll_daili);
        assertTrue(counts.isShown());
        // "4" equals the number of houses linked above.
        assertEquals("4", text(counts, R.id.tv_acceptedVideos));
        assertEquals("5", text(counts, R.id.tv_acceptSize));
    }

    @Test
    public void cancelUnlinksTheHouseOnlyWhenConfirmed() throws Exception {
        Activity screen = leads("v101", "v102");
        List<String> before = names(linked("sale"));
        assertEquals(2, before.size());

        // The first tap only opens the confirmation dialog; nothing is unlinked yet.
        row(screen, 0).findViewById(R.id.ll_delete).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("是否取消关联房源", text(ask.getWindow().getDecorView(), R.id.tv_content));
        tap(ask.findViewById(R.id.btn_cancel));
        // Cancelling leaves the backend list exactly as before.
        assertEquals(before, names(linked("sale")));

        row(screen, 0).findViewById(R.id.ll_delete).performClick();
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm));
        // before.subList(1, 2) is the second name alone, so confirming unlinked the first row's
        // house in the backend and on screen alike.
        assertEquals(before.subList(1, 2), names(linked("sale")));
        assertEquals(before.subList(1, 2), names((RecyclerView) screen.findViewById(R.id.lr_contact_sale)));
    }

    @Test
    public void callAsksForThePhonePermissionThenDialsTheOwner() throws Exception {
        Activity screen = leads("v101", "v102");
        // The owner's number is taken from the backend's row 1, which is the row tapped below.
        String mobile = house(linked("sale"), 1).get("mobile").getAsString();

        row(screen, 1).findViewById(R.id.ll_phone).performClick();
        // The first tap asks for CALL_PHONE rather than dialling.
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(screen).getLastRequestedPermission().requestedPermissions[0]);
        StartHost.answerPermissions(screen, false);
        // A denial ends in this toast, and no call dialog or intent follows.
        assertEquals("打电话权限被禁止无法使用打电话", ShadowToast.getTextOfLatestToast());

        row(screen, 1).findViewById(R.id.ll_phone).performClick();
        StartHost.answerPermissions(screen, true);
        // Settling after the grant lets the tap go on to show the number in a dialog.
        StartHost.settle();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals(mobile, text(ask.getWindow().getDecorView(), R.id.tv_content));
        ask.findViewById(R.id.btn_confirm).performClick();
        Intent call = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The intent's data is the owner's mobile with the tel: scheme in front.
        assertEquals("tel:" + mobile, call.getDataString());
    }

    @Test
    public void messageOpensTheChatWithTheOwner() throws Exception {
        Activity screen = leads("v101", "v102");
        JsonObject owner = house(linked("sale"), 1);

        Activity chat = tap(row(screen, 1).findViewById(R.id.ll_message));
        assertEquals(ChatActivity.class, chat.getClass());
        // The chat screen gets its peer from the serialized chatInfo extra: a one-to-one
        // conversation whose target is the owner's userId and whose title is the owner's nickname.
        ChatInfo info = (ChatInfo) chat.getIntent().getSerializableExtra("chatInfo");
        assertEquals(TIMConversationType.C2C, info.getType());
        assertEquals(owner.get("userId").getAsString(), info.getToUserid());
        assertEquals(owner.get("nickname").getAsString(), info.getChatName());
        assertTrue(StartHost.describe(chat).contains(owner.get("nickname").getAsString()));
    }

    @Test
    public void avatarOpensTheOwnersPage() throws Exception {
        Activity screen = leads("v101", "v102");
        JsonObject owner = house(linked("sale"), 1);

        Activity page = tap(row(screen, 1).findViewById(R.id.ri_avatar));
        assertEquals(UserActivity.class, page.getClass());
        String shown = StartHost.describe(page);
        assertTrue(shown.contains(owner.get("nickname").getAsString()));
        // The owner's listings come straight from the backend, and every one of their names must
        // appear on the page.
        JsonArray listings = StartHost.api(agent, HttpUrls.HOST1 + "/user/myHouseVideo", "userId", owner.get("userId").getAsString()).getAsJsonArray("data");
        // At least two listings are required, so the loop below checks more than a single name.
        assertTrue(listings.size() >= 2);
        for (JsonElement listing : listings) {
            assertTrue(shown.contains(listing.getAsJsonObject().get("houseName").getAsString()));
        }
    }

    @Test
    public void leadsPageOnAndAGrabReloadsFromTheFirstPage() throws Exception {
        // A separate approved agent publishes houses to fill the eight empty slots (indices 3 to
        // 10). Together with the three seeded ids that makes 11 houses: a full first page of 10
        // and one on the second.
        JsonObject owner = StartHost.approvedAgent();
        String[] houses = {"v102", "v105", "v107", "", "", "", "", "", "", "", ""};
        for (int i = 3; i < houses.length; i++) {
            houses[i] = Houses.publish(owner, "sale", "线索房" + i, "0512", "31.30", "120.59");
        }
        agent = StartHost.approvedAgent();
        // Paying lifts the unpaid limit on links (see the unpaid-limit test in IndexTest), so all
        // 11 links succeed.
        StartHost.admin("markPaid", "userId=" + agent.get("userId").getAsString());
        Activity screen = leads(houses);
        RecyclerView sale = screen.findViewById(R.id.lr_contact_sale);
        List<String> first = names(linked("sale"));
        assertEquals(10, first.size());
        assertEquals(first, names(sale));
        // Scrolling to the end loads page 1, which appends the eleventh house while the first ten
        // stay in order.
        Houses.scrollToEnd(sale);
        StartHost.settle();
        List<String> both = names(sale);
        assertEquals(11, both.size());
        assertEquals(first, both.subList(0, 10));

        // A grab on the home tab reloads the leads from the first page, not onto the page reached.
        RecyclerView home = tap(screen.findViewById(R.id.btn_index)).findViewById(R.id.lr_sale);
        String grabbed = names(home).get(0);
        StartHost.rows(home).get(0).findViewById(R.id.iv_rob).performClick();
        StartHost.settle();
        first = names(linked("sale"));
        // The backend puts the grabbed house first.
        assertEquals(grabbed, first.get(0));
        // The screen matches a fresh page 0 of 10 rows, not the 11 rows reached before the grab.
        assertEquals(first, names(sale));

        // So does a cancel after the next page.
        Houses.scrollToEnd(sale);
        StartHost.settle();
        tap(row(screen, 0).findViewById(R.id.ll_delete));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm));
        // After the cancel the list again equals page 0, not the two pages loaded.
        assertEquals(names(linked("sale")), names(sale));
    }
}
