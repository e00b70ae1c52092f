/*
 * Robolectric tests for the Me tab of the main screen, each starting from a freshly reset backend
 * and a user or approved agent that StartHost creates. MeHost.meTab taps the tab and returns its
 * view. The tests then read the profile fields, follow the membership button through the
 * application-status gate and the payment page, and open the store address in map apps. They also
 * switch between the store and works pages, which reload whenever they are shown again.
 * assertBaiduRoute is shared with the other-user tests: it installs the Baidu Map package, chooses
 * Baidu in the map chooser and checks the converted point in the route intent.
 */
package com.welvaza.agent.main.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;

import com.welvaza.agent.R;
import com.welvaza.agent.StartHost;
import com.welvaza.agent.activity.AgentAuthenticationActivity;
import com.welvaza.agent.activity.AgentExamineFailtureActivity;
import com.welvaza.agent.activity.VideoPlayActivity;
import com.welvaza.agent.activity.WebViewActivity;
import com.welvaza.agent.http.HttpUrls;
import com.welvaza.agent.main.me.activity.SettingActivity;
import com.welvaza.agent.main.me.activity.UserAgentEditActivity;
import com.welvaza.agent.main.me.fragment.MeShopFragment;
import com.welvaza.agent.main.me.fragment.MeWorkFragment;
import com.welvaza.agent.utils.SharedPreferencesUtil;
import com.wj.base.intent.PhotoPreviewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


/** The Me tab: the profile it shows, the membership button, the store's map and its two pages. */
@RunWith(RobolectricTestRunner.class)
public class MeTabTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void freshStart() throws Exception {
        StartHost.startBackend();
        StartHost.reset();
    }

    @Test
    public void meTabShowsTheAgentsDetailUnpaidAndAnUnapprovedUsersInfo() throws Exception {
        StartHost.approvedAgent();
        // ME_EDIT sets the profile shown below, while the address comes from the approved agent's
        // application.
        StartHost.api(HttpUrls.ME_EDIT.getUrl(), "nickname", "钱经纪", "gender", "male", "motto", "诚信为本");

        View tab = MeHost.meTab(StartHost.launch());

        assertEquals("钱经纪", MeHost.text(tab, R.id.tv_name));
        assertEquals("上海浦东新区世纪大道100号", MeHost.text(tab, R.id.tv_address));
        assertEquals("诚信为本", MeHost.text(tab, R.id.tv_gxqm));
        assertEquals("0", MeHost.text(tab, R.id.tv_expercice));
        assertEquals("认证经纪人", MeHost.text(tab, R.id.tv_agent_vip));
        // An agent who hasn't paid sees no expiry date, and its badge reads as a certified agent,
        // not a member.
        assertEquals("", MeHost.text(tab, R.id.tv_vip_time));

        // A second, plain user is created in the same test, with no company application and an
        // empty motto, so the tab must show its placeholders instead.
        StartHost.reset();
        StartHost.signIn(StartHost.newMobile());
        StartHost.api(HttpUrls.ME_EDIT.getUrl(), "nickname", "孙先生", "gender", "female", "motto", "");
        tab = MeHost.meTab(StartHost.launch());

        assertEquals("孙先生", MeHost.text(tab, R.id.tv_name));
        assertEquals("未认证", MeHost.text(tab, R.id.tv_agent_vip));
        assertEquals("未填写", MeHost.text(tab, R.id.tv_address));
        assertEquals("还未编辑个人简介", MeHost.text(tab, R.id.tv_gxqm));
    }

    @Test
    public void membershipPageOpensUnpaidAndAfterPaymentTheTabShowsPaidAndRenewal() throws Exception {
        String userId = StartHost.approvedAgent().get("userId").getAsString();
        View tab = MeHost.meTab(StartHost.launch());

        tab.findViewById(R.id.tv_kthy).performClick();
        Activity page = StartHost.settle();
        assertEquals(WebViewActivity.class, page.getClass());
        assertEquals("开通会员", MeHost.text(page, R.id.tv_title));
        // The membership page is a WebViewActivity loading HOST1 plus /vippayh5/detail. Opening it
        // doesn't change the badge.
        assertEquals(HttpUrls.HOST1 + "/vippayh5/detail", page.getIntent().getStringExtra("url"));
        assertEquals("认证经纪人", MeHost.text(tab, R.id.tv_agent_vip));

        // markPaid records the payment on the backend and returns the expiry date that the tab
        // must show afterwards.
        String expiry = StartHost.admin("markPaid", "userId=" + userId).getAsJsonObject("data").get("expireTime").getAsString();
        // The paid page's script calls the app's interface "uhome" (the WebView runs no script here).
        WebView web = page.findViewById(R.id.wb_view);
        ((WebViewActivity.JsOperation) shadowOf(web).getJavascriptInterface("uhome")).paySuccess("SUCCESS");
        StartHost.settle();

        // The paySuccess callback closes the page, and the tab then shows the paid badge, the
        // expiry date and, on the next tap, the renewal title.
        assertTrue(page.isFinishing());
        assertEquals("认证会员经纪人", MeHost.text(tab, R.id.tv_agent_vip));
        assertEquals("到期日: " + expiry, MeHost.text(tab, R.id.tv_vip_time));
        tab.findViewById(R.id.tv_kthy).performClick();
        assertEquals("续费会员", MeHost.text(StartHost.settle(), R.id.tv_title));
    }

    @Test
    public void membershipButtonGatesOnTheApplicationStatus() throws Exception {
        String mobile = StartHost.newMobile();
        StartHost.signIn(mobile);
        View tab = MeHost.meTab(StartHost.launch());

        tab.findViewById(R.id.tv_kthy).performClick();
        StartHost.settle();
        // A user with no company application gets a dialog; confirming it opens the certification
        // screen.
        assertEquals("您的公司信息未完善", MeHost.text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.tv_content));
        MeHost.tapDialog(R.id.btn_confirm);
        assertEquals(AgentAuthenticationActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // After SIMPLEAPPLY the application is pending, with state id "0", so the button only
        // shows the pending toast.
        StartHost.api(HttpUrls.SIMPLEAPPLY.getUrl1(), "cityId", "021", "address", "上海浦东新区世纪大道100号");
        tab.findViewById(R.id.tv_kthy).performClick();
        StartHost.settle();
        assertEquals("您的公司信息正在认证中", ShadowToast.getTextOfLatestToast());
        assertEquals("0", SharedPreferencesUtil.getInstance().getStateId());
        // The edit screen's company row keeps the same gate.
        tab.findViewById(R.id.tv_edit).performClick();
        // Clearing the toasts makes the assertion below read only the toast from the company-row
        // tap, not the earlier one with the same text.
        ShadowToast.reset();
        StartHost.settle().findViewById(R.id.rl_company_message).performClick();
        assertEquals("您的公司信息正在认证中", ShadowToast.getTextOfLatestToast());
        // No activity is started from the company row while the application is pending.
        assertEquals(null, shadowOf(app).getNextStartedActivity());

        // Rejecting the application makes the membership button show a dialog again, and
        // confirming it now opens the failure screen.
        StartHost.admin("reject", "mobile=" + mobile + "&reason=营业执照不清晰");
        tab.findViewById(R.id.tv_kthy).performClick();
        StartHost.settle();
        MeHost.tapDialog(R.id.btn_confirm);
        assertEquals(AgentExamineFailtureActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void storeMapAvatarEditAndSettingsOpenFromTheTab() throws Exception {
        StartHost.approvedAgent();
        StartHost.api(HttpUrls.ME_EDIT.getUrl(), "nickname", "郑经纪", "gender", "male", "motto", "",
                "headerImg", StartHost.startBackend().getBaseUrl() + "/files/img/head/10001.png");
        View tab = MeHost.meTab(StartHost.launch());

        tab.findViewById(R.id.rl_mddz).performClick();
        View chooser = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // With no map app installed, the chooser shows only its "none" row and hides the Gaode
        // row.
        assertEquals(View.VISIBLE, chooser.findViewById(R.id.tv_none).getVisibility());
        assertEquals(View.GONE, chooser.findViewById(R.id.tv_gaode).getVisibility());
        MeHost.tapDialog(R.id.tv_cancel);

        PackageInfo amap = new PackageInfo();
        amap.packageName = "com.autonavi.minimap";
        // Installing the Gaode package makes the chooser offer it. The Gaode route keeps the
        // store's point and name unchanged, with no conversion.
        shadowOf(app.getPackageManager()).installPackage(amap);
        tab.findViewById(R.id.rl_mddz).performClick();
        MeHost.tapDialog(R.id.tv_gaode);
        Intent route = shadowOf(app).getNextStartedActivity();
        assertEquals("com.autonavi.minimap", route.getPackage());
        Uri uri = route.getData();
        assertEquals("androidamap", uri.getScheme());
        assertEquals("31.2304", uri.getQueryParameter("dlat"));
        assertEquals("121.4737", uri.getQueryParameter("dlon"));
        assertEquals("上海浦东新区世纪大道100号", uri.getQueryParameter("dname"));
        assertBaiduRoute(tab.findViewById(R.id.rl_mddz), 31.2304, 121.4737);

        tab.findViewById(R.id.rv_head).performClick();
        Intent preview = shadowOf(app).getNextStartedActivity();
        assertEquals(PhotoPreviewActivity.class.getName(), preview.getComponent().getClassName());
        // The avatar preview gets the header image set through ME_EDIT.
        assertTrue(preview.getStringExtra("photo_path").endsWith("/files/img/head/10001.png"));
        tab.findViewById(R.id.tv_edit).performClick();
        assertEquals(UserAgentEditActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        tab.findViewById(R.id.iv_setting).performClick();
        assertEquals(SettingActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void storeShowsTheConnectedHousesARowPlaysItAndNoneShowsTheEmptyView() throws Exception {
        StartHost.approvedAgent();
        View tab = MeHost.meTab(StartHost.launch());
        View store = MeHost.fragment((Activity) tab.getContext(), MeShopFragment.class).getView();
        // Before any house is connected, the store page shows its empty view.
        assertEquals(View.VISIBLE, store.findViewById(R.id.tv_no_data).getVisibility());

        // Leaving the store page and coming back to it reloads it, which is how the house
        // connected in between shows up.
        showPage(tab, 1);
        StartHost.api(HttpUrls.VIDEO_CONTACT.getUrl1(), "videoId", "v101");
        // Turning back to this page reloads it.
        showPage(tab, 0);

        RecyclerView list = store.findViewById(R.id.lr_shop);
        assertEquals(View.GONE, store.findViewById(R.id.tv_no_data).getVisibility());
        assertEquals(1, list.getAdapter().getItemCount());
        View row = list.getChildAt(0);
        assertEquals("世纪公园花园", MeHost.text(row, R.id.tv_address));
        row.performClick();
        Intent play = shadowOf(app).getNextStartedActivity();
        assertEquals(VideoPlayActivity.class.getName(), play.getComponent().getClassName());
        // The store opens the player with type "noenter".
        assertEquals("noenter", play.getBundleExtra("bundle").getString("type"));
        assertBaiduRoute(row.findViewById(R.id.ll_address), 31.2150, 121.5480);
    }

    @Test
    public void worksShowTheAgentsVideosARowPlaysItAndNoneShowsTheEmptyView() throws Exception {
        StartHost.approvedAgent();
        View tab = MeHost.meTab(StartHost.launch());
        View works = MeHost.fragment((Activity) tab.getContext(), MeWorkFragment.class).getView();
        showPage(tab, 1);
        // A new agent has no videos, so the works page shows its empty view until a life video is
        // published.
        assertEquals(View.VISIBLE, works.findViewById(R.id.tv_no_data).getVisibility());

        showPage(tab, 0);
        publishLifeVideo("周末看房");
        // Turning to this page again reloads it.
        showPage(tab, 1);

        RecyclerView list = works.findViewById(R.id.lr_work);
        assertEquals(View.GONE, works.findViewById(R.id.tv_no_data).getVisibility());
        assertEquals(1, list.getAdapter().getItemCount());
        list.getChildAt(0).performClick();
        Intent play = shadowOf(app).getNextStartedActivity();
        assertEquals(VideoPlayActivity.class.getName(), play.getComponent().getClassName());
        // Tapping the first row opens the player at position 0 of the agent's videos.
        assertEquals(0, play.getBundleExtra("bundle").getInt("videoPosition"));
    }

    /** Chooses Baidu in the map chooser this view opens: the route goes to Baidu's form of this Gaode point. */
    static void assertBaiduRoute(View address, double lat, double lng) {
        // Installing the Baidu Map package makes the chooser offer the Baidu row, which this
        // method taps.
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo baidu = new PackageInfo();
        baidu.packageName = "com.baidu.BaiduMap";
        shadowOf(app.getPackageManager()).installPackage(baidu);
        address.performClick();
        MeHost.tapDialog(R.id.tv_baidu);
        // The destination must hold "latlng:" followed by latitude and longitude separated by a
        // comma. Each part is parsed whole, so nothing else may follow the longitude in that
        // piece.
        String[] to = shadowOf(app).getNextStartedActivity().getData().getQueryParameter("destination").split("latlng:")[1].split(",");
        // The point is treated as polar coordinates (x = lng, y = lat), nudged by tiny sine and
        // cosine terms and shifted by fixed offsets. For 31.2150, 121.5480, z is about 125.49 and
        // theta about 0.2508 rad, giving roughly 31.221, 121.5545, within a few ten-thousandths.
        double z = Math.sqrt(lng * lng + lat * lat) + 0.00002 * Math.sin(lat * Math.PI * 3000 / 180);
        double theta = Math.atan2(lat, lng) + 0.000003 * Math.cos(lng * Math.PI * 3000 / 180);
        // The 1e-9 tolerance means the app must use this exact formula, not just land near it.
        assertEquals(z * Math.sin(theta) + 0.006, Double.parseDouble(to[0]), 1e-9);
        assertEquals(z * Math.cos(theta) + 0.0065, Double.parseDouble(to[1]), 1e-9);
    }

    /** Taps the title of a page of the tab's store/works pager. */
    private static void showPage(View tab, int page) {
        ((android.view.ViewGroup) tab.findViewById(R.id.tab_layout)).getChildAt(page).performClick();
        // Settling lets the shown page finish its reload before the caller reads its views.
        StartHost.settle();
    }

    /** Uploads and publishes a life video as the signed-in agent, the way the app's publish screen does. */
    private static void publishLifeVideo(String content) throws Exception {
        // The upload returns the new video's id, and ADD_VIDEO publishes it with the given text,
        // which the works page then lists.
        String videoId = StartHost.upload(StartHost.signedIn()).get("videoId").getAsString();
        StartHost.api(HttpUrls.ADD_VIDEO.getUrl1(), "videoId", videoId, "content", content);
    }
}
