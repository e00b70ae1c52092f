/*
 * Plays a lead's video through the player and follows what a page leads to. Two leads are grabbed,
 * the newest is opened from the leads tab, and the test checks which media player runs for each
 * page by its transcode URL. It then swipes to the next page and to the side pane, and opens the
 * house owner, a map route and a visitor's chat. Player supplies the steps, and each opened screen
 * is taken from what StartHost.settle returns.
 */
package com.welvaza.agent.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo;
import com.welvaza.agent.R;
import com.welvaza.agent.StartHost;
import com.welvaza.agent.main.me.activity.UserActivity;
import com.welvaza.agent.main.message.activity.ChatActivity;
import com.welvaza.agent.main.record.Videos;
import com.welvaza.agent.utils.VideoPlayWrap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.List;

/** video-watch: a lead's row opens the player. */
@RunWith(RobolectricTestRunner.class)
public class VideoPlayTest {

    @Before
    public void start() throws Exception {
        StartHost.startBackend();
        StartHost.reset();
    }

    @Test
    public void aLeadPlaysSwipesOnAndShowsItsHouseOwnerMapAndVisitors() throws Exception {
        // The list of media players is taken before anything plays, so that each page's player can
        // later be found in it by URL.
        List<ShadowMediaPlayer> players = Videos.players();
        // A package under this name is installed so that the map option has an app to send the
        // route to.
        PackageInfo map = new PackageInfo();
        map.packageName = "com.autonavi.minimap";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(map);
        StartHost.approvedAgent();
        // v102 is grabbed first and v101 last, so v101 is the newest and its page is the first one
        // shown.
        Player.leads("v102", "v101");
        Activity player = Player.lead(StartHost.launch(), "世纪公园花园");

        VideoPlayWrap first = Player.page(player, "v101");
        assertEquals(ShadowMediaPlayer.State.STARTED, Videos.player(players, first.getListBean().getVideoTranscodeUrl()).getState());
        // The five fields are joined with single spaces: area, rooms, price, unit price and the
        // first tag.
        assertEquals("98.5㎡ 3室2厅1卫 680万 69035元/㎡ 满五唯一", texts(first, R.id.tv_area, R.id.tv_room, R.id.tv_sale_price,
                R.id.tv_sale_danjia, R.id.tv_tag1));
        // An upward swipe of 1000 px moves to the next page, v102, and its player must be started
        // too.
        Player.swipe(player.findViewById(R.id.recyclerView), 0, -1000);
        VideoPlayWrap next = Player.page(player, "v102");
        assertEquals(ShadowMediaPlayer.State.STARTED, Videos.player(players, next.getListBean().getVideoTranscodeUrl()).getState());

        // A sideways swipe of -600 px opens the side pane, whose text must name the owner. The
        // back press closes the pane.
        Player.swipe(player.findViewById(R.id.viewPager), -600, 0);
        StartHost.settle();
        assertTrue(StartHost.describe(player).contains("陈先生"));
        player.onBackPressed();

        next.findViewById(R.id.avatar).performClick();
        Activity owner = StartHost.settle();
        assertEquals(UserActivity.class, owner.getClass());
        // The owner screen receives the owner's id, "10002", as "userid" in its "bundle" extra.
        assertEquals("10002", owner.getIntent().getBundleExtra("bundle").getString("userid"));
        owner.finish();
        StartHost.settle();

        next.findViewById(R.id.ll_address).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_gaode).performClick();
        Intent route = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.autonavi.minimap", route.getPackage());
        // The route intent goes to the map package, with the house name as its destination.
        assertTrue(route.getDataString().contains("dname=徐汇苑"));

        // 600 ms is run first, so the tap on the visitors strip is not dropped as a repeat of the
        // previous tap.
        Videos.run(600);
        ((RecyclerView) next.findViewById(R.id.apr_visible)).getChildAt(0).performClick();
        StartHost.settle();
        RecyclerView visitors = ShadowDialog.getLatestDialog().findViewById(R.id.lv_visioble);
        int row = 0;
        // Not every visitor row has a send-message button, so the first row that has one is
        // chosen.
        while (visitors.getChildAt(row).findViewById(R.id.tv_send_msg) == null) {
            row++;
        }
        String visitor = ((TextView) visitors.getChildAt(row).findViewById(R.id.tv_nickname)).getText().toString();
        visitors.getChildAt(row).findViewById(R.id.tv_send_msg).performClick();
        Activity chat = StartHost.settle();
        assertEquals(ChatActivity.class, chat.getClass());
        // The chat opens with that visitor's nickname as its name.
        assertEquals(visitor, ((ChatInfo) chat.getIntent().getSerializableExtra("chatInfo")).getChatName());
    }

    private static String texts(android.view.View page, int... ids) {
        StringBuilder out = new StringBuilder();
        for (int id : ids) {
            // The separator is empty only for the first text, so the result has no leading space.
            out.append(out.length() == 0 ? "" : " ").append(((TextView) page.findViewById(id)).getText());
        }
        return out.toString();
    }
}
