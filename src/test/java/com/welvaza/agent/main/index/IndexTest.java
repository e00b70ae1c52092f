/*
 * Robolectric tests drive the home tab's sale and lease lists against the local backend, comparing
 * the names shown with the search endpoint's reply for the same filter. The device position is set
 * through four system properties. start() saves their values and the @After method writes them
 * back, so a locate() call in one test does not carry into the next. pick() opens the area picker,
 * taps a row or view, and hands the picker's result back to the home screen before settling. The
 * tests cover paging and pull-to-refresh, the region, distance and city filters, the recent-houses
 * fallback, daily sign-in, grabbing, the video player, the approval states and the unpaid link
 * limit.
 */
package com.welvaza.agent.main.index;

import static com.welvaza.agent.main.index.Houses.names;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.welvaza.agent.R;
import com.welvaza.agent.http.HttpUrls;
import com.welvaza.agent.StartHost;
import com.welvaza.agent.activity.AgentAuthenticationActivity;
import com.welvaza.agent.activity.AgentExamineFailtureActivity;
import com.welvaza.agent.activity.VideoPlayActivity;
import com.welvaza.agent.bean.VideoBean;
import com.welvaza.agent.main.index.activity.AreaListActivity;
import com.welvaza.agent.main.index.fragment.SaleFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The home tab's jobs: its 出售 / 出租 lists, the filter picker, the recent fallback, sign-in, grabbing and watching. */
@RunWith(RobolectricTestRunner.class)
public class IndexTest {
    /**
     * Keys in the order locate() expects: latitude, longitude, city name, city code.
     */
    private static final String[] PLACE = {"amap.lat", "amap.lng", "amap.city", "amap.citycode"};
    /**
     * Values saved by start(), index for index with PLACE.
     */
    private final String[] place = new String[PLACE.length];

    @Before
    public void start() throws Exception {
        StartHost.startBackend();
        StartHost.reset();
        // Saved before any test calls locate(), so the restore puts back the values the run
        // started with.
        for (int i = 0; i < PLACE.length; i++) {
            place[i] = System.getProperty(PLACE[i]);
        }
    }

    @After
    public void backWhereTheDeviceWas() {
        locate(place);
    }

    /** The device's position, as the location service reports it. */
    private static void locate(String... where) {
        // where must hold at least PLACE.length values, in PLACE order.
        for (int i = 0; i < PLACE.length; i++) {
            System.setProperty(PLACE[i], where[i]);
        }
    }

    private static JsonObject search(JsonObject agent, String type, int page, String... filter) throws Exception {
        // The filter pairs come first and type and page are appended. For example, filter
        // {"cityId", "0571"} with type sale and page 0 gives {"cityId", "0571", "type", "sale",
        // "page", "0"}.
        String[] form = new String[filter.length + 4];
        System.arraycopy(filter, 0, form, 0, filter.length);
        System.arraycopy(new String[]{"type", type, "page", String.valueOf(page)}, 0, form, filter.length, 4);
        return StartHost.api(agent, HttpUrls.HOST1 + "/housevideopending/search", form);
    }

    private static RecyclerView list(Activity screen, int id) {
        return screen.findViewById(id);
    }

    private static Activity tap(View view) {
        view.performClick();
        return StartHost.settle();
    }

    /** Opens the picker from the home tab, taps the row of list id there (the view id itself when row < 0), and returns. */
    private static Activity pick(Activity screen, int id, int row) {
        Activity picker = tap(screen.findViewById(R.id.ll_address));
        assertEquals(AreaListActivity.class, picker.getClass());
        (row < 0 ? picker.findViewById(id) : StartHost.rows(list(picker, id)).get(row)).performClick();
        // The picker's result reaches the home screen only through this hand-back, as it would
        // when a started activity returns.
        StartHost.deliverResult(picker, screen);
        return StartHost.settle();
    }

    private static String area(Activity screen) {
        return ((TextView) screen.findViewById(R.id.tv_area)).getText().toString();
    }

    /**
     * Returns the View visibility constant, so tests compare it with View.VISIBLE or View.GONE.
     */
    private static int shown(View page, int id) {
        return page.findViewById(id).getVisibility();
    }

    @Test
    public void listsShowTheCitysHousesPageByPage() throws Exception {
        // Places the device in 杭州 so the lists start with city 0571, where twelve houses for sale
        // and one to let are published.
        locate("30.2741", "120.1551", "杭州", "0571");
        JsonObject owner = StartHost.approvedAgent();
        for (int i = 1; i <= 12; i++) {
            Houses.publish(owner, "sale", "杭州售房" + i, "0571", "30.27", "120.15");
        }
        Houses.publish(owner, "lease", "杭州租房", "0571", "30.27", "120.15");
        JsonObject agent = StartHost.approvedAgent();
        Activity screen = StartHost.launch();
        RecyclerView sale = list(screen, R.id.lr_sale);
        List<String> first = names(search(agent, "sale", 0, "cityId", "0571"));
        // A full page holds 10 houses, so twelve published houses cannot fit on page 0.
        assertEquals(10, first.size());
        assertEquals(first, names(sale));
        List<String> lease = names(search(agent, "lease", 0, "cityId", "0571"));
        assertTrue(lease.size() >= 2);
        assertEquals(lease, names(list(screen, R.id.lr_lease)));

        // Each next page appends; past the end (a short page) no page is asked for; a pull down starts over.
        List<String> all = new ArrayList<>();
        // last ends as the index of the first short page. With 13 sale houses that is page 0 with
        // 10 and page 1 with 3, so last = 1. If the total is a multiple of 10, the short page is
        // an empty one.
        List<String> page;
        int last = -1;
        do {
            page = names(search(agent, "sale", ++last, "cityId", "0571"));
            all.addAll(page);
        } while (page.size() == 10);
        // Each scroll to the end loads one more page, so last scrolls bring the list to every page
        // fetched above.
        for (int i = 0; i < last; i++) {
            Houses.scrollToEnd(sale);
            StartHost.settle();
        }
        assertEquals(all, names(sale));
        // Searches the child fragments of each top-level fragment for the sale list's fragment.
        // The last match found is kept.
        SaleFragment saleTab = null;
        for (Fragment tab : ((FragmentActivity) screen).getSupportFragmentManager().getFragments()) {
            for (Fragment fragment : tab.getChildFragmentManager().getFragments()) {
                saleTab = fragment instanceof SaleFragment ? (SaleFragment) fragment : saleTab;
            }
        }
        Houses.scrollToEnd(sale);
        // A scroll past the short page asks for nothing more, so the fragment's page counter stays
        // at last.
        assertEquals(last, saleTab.page);
        // Drags down until the list is at its top. The extra drag after that is the pull that
        // refreshes.
        do {
            StartHost.drag(sale, sale.getHeight());
        } while (sale.canScrollVertically(-1));
        StartHost.drag(sale, sale.getHeight());
        StartHost.settle();
        // The refresh starts over from page 0, leaving only the first ten names.
        assertEquals(first, names(sale));
    }

    @Test
    public void filterPicksRegionDistanceOrCity() throws Exception {
        // No locate() call here, so the home tab starts on city 021, the list `city` below.
        JsonObject agent = StartHost.approvedAgent();
        Activity screen = StartHost.launch();
        RecyclerView sale = list(screen, R.id.lr_sale);
        List<String> city = names(search(agent, "sale", 0, "cityId", "021"));

        // Row 1 of the region list is 徐汇区, whose backend id is 310104.
        screen = pick(screen, R.id.rl_area, 1);
        assertEquals("徐汇区", area(screen));
        List<String> region = names(search(agent, "sale", 0, "regionId", "310104"));
        assertEquals(region, names(sale));
        // Guards against a region filter that returns the same as the whole city and so would
        // prove nothing.
        assertFalse(region.equals(city));

        // The picker left by its back arrow keeps the filter.
        Activity picker = tap(screen.findViewById(R.id.ll_address));
        picker.findViewById(R.id.iv_left).performClick();
        StartHost.deliverResult(picker, screen);
        screen = StartHost.settle();
        assertEquals("徐汇区", area(screen));
        assertEquals(region, names(sale));

        // Row 2 of the distance list is 5 km. The expected search uses distance 5 around the
        // default device position.
        screen = pick(screen, R.id.rl_distance, 2);
        assertEquals("5km", area(screen));
        String[] near = {"distance", "5", "lat", "31.2304", "lng", "121.4737"};
        assertEquals(names(search(agent, "sale", 0, near)), names(sale));
        // The distance filter applies to the lease list as well as the sale list.
        assertEquals(names(search(agent, "lease", 0, near)), names(list(screen, R.id.lr_lease)));

        // Tapping the city name clears the narrower filter and brings back the whole city's list.
        screen = pick(screen, R.id.tv_city_name, -1);
        assertEquals("上海", area(screen));
        assertEquals(city, names(sale));
    }

    @Test
    public void emptyFilterShowsRecentHousesOrNoData() throws Exception {
        // Places the device in 苏州 (0512) for the empty-result cases.
        locate("31.299", "120.5853", "苏州", "0512");
        // Another agent has linked 苏州's only house for sale (平江新城); 苏州 has none to let until it puts one up.
        JsonObject other = StartHost.approvedAgent();
        StartHost.api(other, HttpUrls.HOST1 + "/requestconnect/connect", "videoId", "v107");
        JsonObject agent = StartHost.approvedAgent();
        Activity screen = StartHost.launch();
        // The lists' parents also hold the no-data text and the recent-houses sections, so
        // visibility is read from them.
        View sale = (View) screen.findViewById(R.id.lr_sale).getParent();
        View lease = (View) screen.findViewById(R.id.lr_lease).getParent();
        // A city with nothing to let shows the no-data text and no recent section.
        assertEquals(View.VISIBLE, shown(lease, R.id.tv_no_data));
        assertEquals(View.GONE, shown(lease, R.id.ll_recently_lease));
        List<String> city = names(search(agent, "sale", 0, "cityId", "0512"));
        assertTrue(city.contains("平江新城"));
        // A house already linked by another agent still appears in the city's sale list.
        assertEquals(city, names(list(screen, R.id.lr_sale)));

        // Region row 0 here yields no sale houses, so the list hides and the recent-houses section
        // takes its place.
        screen = pick(screen, R.id.rl_area, 0);
        assertEquals(View.GONE, shown(sale, R.id.lr_sale));
        assertEquals(View.VISIBLE, shown(sale, R.id.ll_recently_sale));
        // Recent houses come from a different endpoint, ordered by connect time, with no page
        // parameter.
        List<String> recent = names(StartHost.api(agent, HttpUrls.HOST1 + "/housevideolist/search", "cityId", "0512", "type", "sale", "orderBy", "connectTime"));
        assertTrue(recent.contains("平江新城"));
        assertEquals(recent, names(list(screen, R.id.lr_recently_sale)));

        // With a house to let now published, picking the city again restores both lists and clears
        // the no-data text.
        Houses.publish(other, "lease", "苏州租房", "0512", "31.30", "120.59");
        screen = pick(screen, R.id.tv_city_name, -1);
        assertEquals(View.VISIBLE, shown(sale, R.id.lr_sale));
        assertEquals(View.GONE, shown(sale, R.id.ll_recently_sale));
        assertEquals(city, names(list(screen, R.id.lr_sale)));
        assertEquals(View.VISIBLE, shown(lease, R.id.lr_lease));
        assertEquals(View.GONE, shown(lease, R.id.tv_no_data));
        assertEquals(names(search(agent, "lease", 0, "cityId", "0512")), names(list(screen, R.id.lr_lease)));
    }

    @Test
    public void signInShowsTheCardAndScoresOncePerDay() throws Exception {
        JsonObject agent = StartHost.approvedAgent();
        Activity screen = StartHost.launch();
        TextView sign = screen.findViewById(R.id.tv_sign_in);
        assertTrue(sign.isShown());
        // 签到 is the not-yet-signed label, and it changes to 已签到 after signing.
        assertEquals("签到", sign.getText().toString());

        tap(sign);
        Dialog card = ShadowDialog.getLatestDialog();
        assertTrue(card.isShowing());
        assertTrue(card.findViewById(R.id.iv_sign_in).isShown());
        // The score toast uses a custom view, so its text is read from tv_add_fen rather than the
        // toast's plain text.
        assertEquals("服务分+5", ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_add_fen)).getText().toString());
        assertEquals("已签到", sign.getText().toString());
        String detail = HttpUrls.HOST1 + "/agentdetail/detail";
        String id = agent.get("userId").getAsString();
        // The backend's experience goes from nothing to 5, matching the +5 toast.
        assertEquals("5", StartHost.api(agent, detail, "agentId", id).getAsJsonObject("data").get("experience").getAsString());

        // A second sign-in the same day shows the card again and scores nothing.
        card.findViewById(R.id.rl_root).performClick();
        // The toast count taken before the second tap shows that no score toast followed it.
        int toasts = ShadowToast.shownToastCount();
        tap(sign);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(toasts, ShadowToast.shownToastCount());
        // Experience is still 5, so the second sign-in added nothing.
        assertEquals("5", StartHost.api(agent, detail, "agentId", id).getAsJsonObject("data").get("experience").getAsString());
    }

    @Test
    public void grabLinksTheHouseAndTheLeadsTabShowsIt() throws Exception {
        JsonObject agent = StartHost.approvedAgent();
        Activity screen = StartHost.launch();
        RecyclerView sale = list(screen, R.id.lr_sale);
        List<String> before = names(sale);
        assertTrue(before.size() >= 2);

        // Grabs the second row rather than the first, so the removal check below shows that this
        // exact row went.
        StartHost.rows(sale).get(1).findViewById(R.id.iv_rob).performClick();
        StartHost.settle();
        assertEquals("抢单成功", ShadowToast.getTextOfLatestToast());
        List<String> linked = names(StartHost.api(agent, HttpUrls.HOST1 + "/requestconnect/connectedList", "type", "sale", "page", "0"));
        // The agent's linked sale list now holds exactly the grabbed house.
        assertEquals(before.subList(1, 2), linked);
        before.remove(1);
        // The grabbed row disappears from the home list, and the others keep their order.
        assertEquals(before, names(sale));
        screen = tap(screen.findViewById(R.id.btn_contact));
        assertEquals(linked, names(list(screen, R.id.lr_contact_sale)));
    }

    @Test
    public void watchOpensThePlayerWithTheRow() throws Exception {
        JsonObject agent = StartHost.approvedAgent();
        Activity screen = StartHost.launch();
        JsonObject second = search(agent, "sale", 0, "cityId", "021").getAsJsonObject("data").getAsJsonArray("list").get(1).getAsJsonObject();
        // Registers a 6000 ms clip under the row's transcode URL with the shadow media player, so
        // the player screen can prepare that source.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(second.get("videoTranscodeUrl").getAsString()), new ShadowMediaPlayer.MediaInfo(6000, 0));

        Activity player = tap(StartHost.rows(list(screen, R.id.lr_sale)).get(1).findViewById(R.id.rl_root));
        assertEquals(VideoPlayActivity.class, player.getClass());
        Bundle shown = player.getIntent().getBundleExtra("bundle");
        // The player receives a one-item list holding only the tapped row's video, at position 0,
        // opened with type "noenter".
        List<?> videos = (List<?>) shown.getSerializable("databeanlist");
        assertEquals(1, videos.size());
        assertEquals(second.get("videoId").getAsString(), ((VideoBean.DataBean.ListBean) videos.get(0)).getVideoId());
        assertEquals(0, shown.getInt("videoPosition"));
        assertEquals("noenter", shown.getString("type"));
        assertTrue(StartHost.describe(player).contains(second.get("houseName").getAsString()));
    }

    @Test
    public void grabAndSignInWaitForApproval() throws Exception {
        // A freshly signed-in user with no application.
        String mobile = StartHost.newMobile();
        JsonObject user = StartHost.signIn(mobile);
        Activity screen = StartHost.launch();
        View sign = screen.findViewById(R.id.tv_sign_in);
        // The sign-in button is hidden for a user who is not yet an agent, but a click still
        // reaches its handler and toasts.
        assertFalse(sign.isShown());
        sign.performClick();
        assertEquals("通过认证再试", ShadowToast.getTextOfLatestToast());

        // Not applied (-2): the dialog leads to the application.
        StartHost.rows(list(screen, R.id.lr_sale)).get(0).findViewById(R.id.iv_rob).performClick();
        Activity next = tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm));
        assertEquals(AgentAuthenticationActivity.class, next.getClass());
        // Going back returns to the home screen, which the later grabs use.
        next.onBackPressed();
        StartHost.settle();

        // Applied, under review (0): a toast.
        StartHost.api(user, HttpUrls.HOST1 + "/agentapply/simpleApply", "cityId", "021", "address", "上海浦东新区世纪大道100号");
        // The home tab is tapped again before each grab, so that grab meets the changed
        // application status.
        tap(screen.findViewById(R.id.btn_index));
        StartHost.rows(list(screen, R.id.lr_sale)).get(0).findViewById(R.id.iv_rob).performClick();
        assertEquals("您的公司信息正在认证中", ShadowToast.getTextOfLatestToast());

        // Refused (-1): the dialog leads to the refusal.
        StartHost.admin("reject", "mobile=" + mobile + "&reason=资料不全");
        tap(screen.findViewById(R.id.btn_index));
        StartHost.rows(list(screen, R.id.lr_sale)).get(0).findViewById(R.id.iv_rob).performClick();
        next = tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm));
        assertEquals(AgentExamineFailtureActivity.class, next.getClass());
        // None of the refused grabs linked anything, for sale or to let.
        for (String type : new String[]{"sale", "lease"}) {
            assertEquals(0, names(StartHost.api(user, HttpUrls.HOST1 + "/requestconnect/connectedList", "type", type, "page", "0")).size());
        }
    }

    @Test
    public void unpaidAgentStopsAtTheLimitUntilPaid() throws Exception {
        JsonObject agent = StartHost.approvedAgent();
        // Five links bring this unpaid agent to the limit.
        for (String video : new String[]{"v103", "v104", "v105", "v106", "v107"}) {
            StartHost.api(agent, HttpUrls.HOST1 + "/requestconnect/connect", "videoId", video);
        }
        Activity screen = StartHost.launch();
        RecyclerView sale = list(screen, R.id.lr_sale);
        List<String> before = names(sale);

        StartHost.rows(sale).get(0).findViewById(R.id.iv_rob).performClick();
        StartHost.settle();
        // The sixth grab is refused with the limit toast and the home list stays unchanged.
        assertEquals("抢单数已达上限，开通会员可抢更多房源", ShadowToast.getTextOfLatestToast());
        assertEquals(before, names(sale));
        JsonObject leads = StartHost.api(agent, HttpUrls.HOST1 + "/requestconnect/connectedList", "type", "sale", "page", "0");
        // The backend's extm.acceptedVideos confirms that five links were made, no more.
        assertEquals("5", leads.getAsJsonObject("data").getAsJsonObject("extm").get("acceptedVideos").getAsString());

        StartHost.admin("markPaid", "userId=" + agent.get("userId").getAsString());
        // After payment the same first row can be grabbed, and it becomes the first linked house.
        StartHost.rows(sale).get(0).findViewById(R.id.iv_rob).performClick();
        StartHost.settle();
        assertEquals("抢单成功", ShadowToast.getTextOfLatestToast());
        assertEquals(before.get(0), names(StartHost.api(agent, HttpUrls.HOST1 + "/requestconnect/connectedList", "type", "sale", "page", "0")).get(0));
    }
}
