/*
 * Robolectric tests for the screens that show another user's profile, run against the test backend
 * that StartHost starts and resets before each test. Most tests open OtherActivity or UserActivity
 * with an intent whose "bundle" extra carries the "userid", then find the inner fragments through
 * MeHost's recursive search and read their lists. One test first logs the approved agent into the
 * IM SDK and stores a remark for a user. It then opens VideoPlayActivity on the agent's leads and
 * swipes to the owner's page to check that the remark shows instead of the nickname.
 */
package com.welvaza.agent.main.me;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;

import com.google.gson.Gson;
import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMFriendshipManager;
import com.tencent.imsdk.TIMManager;
import com.welvaza.agent.R;
import com.welvaza.agent.StartHost;
import com.welvaza.agent.activity.VideoPlayActivity;
import com.welvaza.agent.bean.VideoBean;
import com.welvaza.agent.http.HttpUrls;
import com.welvaza.agent.main.me.activity.OtherActivity;
import com.welvaza.agent.main.me.activity.UserActivity;
import com.welvaza.agent.main.me.fragment.OtherCollectionFragment;
import com.welvaza.agent.main.me.fragment.OtherFragment;
import com.welvaza.agent.main.me.fragment.OtherReLeaseFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.HashMap;

/** Another user's pages: OtherActivity, UserActivity and the owner's page beside the player. */
@RunWith(RobolectricTestRunner.class)
public class MeOtherUserTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void freshStart() throws Exception {
        // Runs before every test, so each test begins on a freshly reset backend and doesn't
        // depend on the accounts, sign-ins or connections another test made.
        StartHost.startBackend();
        StartHost.reset();
    }

    @Test
    public void otherUsersPagesShowNameListingsAndFavouritesAndAnUnknownIdIsRefused() throws Exception {
        StartHost.signIn(StartHost.newMobile());

        // User 10001 is a seeded account with one listing and one favourite; the checks below read
        // its title, its followed label and the first listing row.
        Activity other = StartHost.start(userIntent(OtherActivity.class, "10001"));
        assertEquals("王女士", MeHost.text(other, R.id.tv_title));
        assertEquals("TA关注的", MeHost.text(other, R.id.tv_attention));
        RecyclerView listings = MeHost.fragment(other, OtherReLeaseFragment.class)
                .getView().findViewById(R.id.lr_me_ralease);
        assertEquals("世纪公园花园", MeHost.text(listings.getChildAt(0), R.id.tv_address));
        RecyclerView favourites = MeHost.fragment(other, OtherCollectionFragment.class)
                .getView().findViewById(R.id.lr_me_collection);
        // Only the count of favourites is checked, because the row's content isn't part of this
        // case.
        assertEquals(1, favourites.getAdapter().getItemCount());

        Activity user = StartHost.start(userIntent(UserActivity.class, "10002"));
        assertEquals("陈先生", MeHost.text(user, R.id.tv_title));
        // UserActivity reuses OtherReLeaseFragment for its houses, so the same recursive fragment
        // search finds it; user 10002 has two houses.
        RecyclerView houses = MeHost.fragment(user, OtherReLeaseFragment.class)
                .getView().findViewById(R.id.lr_me_ralease);
        assertEquals(2, houses.getAdapter().getItemCount());

        // No account has id 99999, so the page answers with a toast instead of a profile; start
        // still returns an activity, and only the toast is checked.
        StartHost.start(userIntent(OtherActivity.class, "99999"));
        assertEquals("用户不存在", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void ownersPageBesideTheConnectedHouseShowsTheRemarkNameOverTheNickname() throws Exception {
        com.google.gson.JsonObject agent = StartHost.approvedAgent();
        // Connecting video v103 to the agent makes it appear in the lease leads fetched below, and
        // its owner is user 10003.
        StartHost.api(HttpUrls.VIDEO_CONTACT.getUrl1(), "videoId", "v103");
        // The agent named the owner 赵小姐 "陆家嘴赵姐" in the IM service (on another of its devices).
        TIMManager.getInstance().login(agent.get("userId").getAsString(), agent.get("userSig").getAsString(), ignored());
        // Settling here lets the IM login finish before modifyFriend writes the remark for that
        // logged-in user.
        StartHost.settle();
        HashMap<String, Object> remark = new HashMap<>();
        remark.put("Tag_SNS_IM_Remark", "陆家嘴赵姐");
        TIMFriendshipManager.getInstance().modifyFriend("10003", remark, ignored());
        StartHost.launch();

        // The backend's lead list is mapped into VideoBean by Gson, the same shape the app reads.
        // It is copied into an ArrayList so the bundle can hold it with putSerializable.
        ArrayList<VideoBean.DataBean.ListBean> leads = new ArrayList<>(new Gson().fromJson(StartHost.api(
                HttpUrls.VIDEO_CONTACT_LIST.getUrl1(), "type", "lease", "page", "0").toString(), VideoBean.class).getData().getList());
        // Registers a 6000 ms duration with no preparation delay for the first lead's video URL,
        // so the shadow media player can load that source when the player page opens it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(leads.get(0).getVideoUrl()), new ShadowMediaPlayer.MediaInfo(6000, 0));
        Bundle bundle = new Bundle();
        bundle.putSerializable("databeanlist", leads);
        bundle.putInt("videoPosition", 0);
        bundle.putInt("videoPage", 0);
        bundle.putString("type", "");
        // The player reads the list, the position, the page and the type from the "bundle" extra;
        // position 0 selects the v103 lead.
        Activity player = StartHost.start(new Intent(app, VideoPlayActivity.class).putExtra("bundle", bundle));
        ((ViewPager) player.findViewById(R.id.viewPager)).setCurrentItem(1);
        StartHost.settle();

        OtherFragment owner = MeHost.fragment(player, OtherFragment.class);
        assertEquals("陆家嘴赵姐", MeHost.text(owner.getView(), R.id.tv_title));
    }

    @Test
    public void theShownListingsPageIsReportedVisibleAndAnAddressRoutesTheBaiduMapToItsPoint() throws Exception {
        StartHost.signIn(StartHost.newMobile());
        Activity other = StartHost.start(userIntent(OtherActivity.class, "10001"));
        // Only the pager page on screen reports a true user-visible hint, so listings is visible
        // and favourites isn't until its page is chosen.
        assertEquals(true, MeHost.fragment(other, OtherReLeaseFragment.class).getUserVisibleHint());
        assertEquals(false, MeHost.fragment(other, OtherCollectionFragment.class).getUserVisibleHint());
        RecyclerView listings = MeHost.fragment(other, OtherReLeaseFragment.class).getView().findViewById(R.id.lr_me_ralease);
        // 31.2150, 121.5480 is the listing's stored point in Gaode form; assertBaiduRoute converts
        // it and compares the result with the destination of the Baidu route.
        MeTabTest.assertBaiduRoute(listings.getChildAt(0).findViewById(R.id.ll_address), 31.2150, 121.5480);
    }

    /**
     * Both profile activities read the id from the "userid" string of the "bundle" extra, not from
     * a top-level extra.
     */
    private Intent userIntent(Class<? extends Activity> page, String userId) {
        Bundle bundle = new Bundle();
        bundle.putString("userid", userId);
        return new Intent(app, page).putExtra("bundle", bundle);
    }

    /**
     * A callback that drops both results; the tests settle afterwards and check the outcome on
     * screen instead of in the callback.
     */
    private static TIMCallBack ignored() {
        return new TIMCallBack() {
            @Override
            public void onError(int code, String desc) {
            }

            @Override
            public void onSuccess() {
            }
        };
    }
}
