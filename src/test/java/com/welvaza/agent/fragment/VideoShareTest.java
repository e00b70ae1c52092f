/*
 * Drives the player's share sheet for a grabbed lead and for the agent's own work. Player.share
 * opens the sheet on a page and taps one control; WeChat sends are read back from the started
 * intents, and other targets from the screen that settle returns. Deletions are captured through
 * EventBus: the test registers itself in the setup method and unregisters in the teardown method,
 * so deleted holds only this test's events. A second test covers saving to the device, first with
 * the storage permission refused and then with it granted.
 */
package com.welvaza.agent.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXVideoObject;
import com.welvaza.agent.AppConfig;
import com.welvaza.agent.R;
import com.welvaza.agent.StartHost;
import com.welvaza.agent.activity.ConversionActivity;
import com.welvaza.agent.activity.ReportActivity;
import com.welvaza.agent.bean.VideoBean;
import com.welvaza.agent.event.VideoDeleteEvent;
import com.welvaza.agent.http.HttpUrls;
import com.welvaza.agent.main.record.Videos;
import com.welvaza.agent.utils.SharedPreferencesUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** video-share: the player's share sheet. */
@RunWith(RobolectricTestRunner.class)
public class VideoShareTest {
    /**
     * Filled by onDeleted with the video id of each VideoDeleteEvent, in the order the events
     * arrive.
     */
    private final List<String> deleted = new ArrayList<>();

    @Before
    public void start() throws Exception {
        StartHost.startBackend();
        StartHost.reset();
        // The media player list is set up before any player is created, as in the watch test.
        Videos.players();
        EventBus.getDefault().register(this);
    }

    @After
    public void stop() {
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onDeleted(VideoDeleteEvent event) {
        deleted.add(event.getListBean().getVideoId());
    }

    @Test
    public void aLeadGoesToAWeChatFriendAReportAndAChatOwnWorkToTheTimelineAndIsDeleted() throws Exception {
        // A WeChat app is installed, so that the WeChat controls have a target to send to.
        StartHost.installWeChat();
        StartHost.approvedAgent();
        Player.leads("v101");
        // The agent also gets one uploaded work, whose id is shared to the timeline and deleted
        // later.
        String own = Videos.ownVideo();
        Activity main = StartHost.launch();
        Activity player = Player.lead(main, "世纪公园花园");

        Player.share(player, "v101", R.id.ll_wxhy);
        // Sharing to a friend uses the session scene and the lead's houseVideoDetail link.
        assertEquals(SendMessageToWX.Req.WXSceneSession + " " + HttpUrls.HOST + "/wap/videodetail/houseVideoDetail?id=v101", wechatRequest());
        Player.share(player, "v101", R.id.ll_jb);
        Activity report = StartHost.settle();
        assertEquals(ReportActivity.class, report.getClass());
        // The report screen gets the video id and the type "housevideo".
        assertEquals("v101 housevideo", report.getIntent().getStringExtra("videoId") + " " + report.getIntent().getStringExtra("videotype"));
        report.finish();
        StartHost.settle();
        Player.share(player, "v101", R.id.ll_sx);
        Activity chats = StartHost.settle();
        assertEquals(ConversionActivity.class, chats.getClass());
        // The chat picker receives the whole video bean in its bundle, under "videolistbean".
        assertEquals("v101", ((VideoBean.DataBean.ListBean) chats.getIntent().getBundleExtra("bundle").getSerializable("videolistbean")).getVideoId());
        chats.finish();
        // Both screens are closed so that the me tab below is back on top.
        player.finish();
        StartHost.settle();

        main.findViewById(R.id.btn_me).performClick();
        StartHost.settle();
        // The works page, the second of the Me tab's pager.
        ((ViewGroup) main.findViewById(R.id.rl_me).findViewById(R.id.tab_layout)).getChildAt(1).performClick();
        StartHost.settle();
        ((RecyclerView) main.findViewById(R.id.lr_work)).getChildAt(0).performClick();
        Activity work = StartHost.settle();
        Player.share(work, own, R.id.ll_pyq);
        // A work is shared to the timeline scene, with the agentVideoDetail link.
        assertEquals(SendMessageToWX.Req.WXSceneTimeline + " " + HttpUrls.HOST + "/wap/videodetail/agentVideoDetail?id=" + own, wechatRequest());
        Player.share(work, own, R.id.ll_delete);
        // Deleting asks for confirmation first, and the event is only expected after confirming.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        StartHost.settle();
        // Exactly one deletion event is posted, and it is for the agent's own work.
        assertEquals(List.of(own), deleted);
        // The backend agrees: the agent's video list is now empty.
        assertEquals(0, StartHost.api(HttpUrls.AGENT_VIDEO_LIST.getUrl(), "agentId", SharedPreferencesUtil.getInstance().getUserid())
                .getAsJsonObject("data").getAsJsonArray("list").size());
    }

    @Test
    public void savingToTheDeviceWritesTheFileAndItsMediaEntryOrToastsTheRefusal() throws Exception {
        StartHost.approvedAgent();
        Player.leads("v102");
        Activity player = Player.lead(StartHost.launch(), "徐汇苑");

        Player.share(player, "v102", R.id.ll_bcbd);
        // 1000 ms is run so that the permission request is up before it is answered.
        Videos.run(1000); // the system's permission dialog is up a moment
        // The refusal only produces a toast with the refused-storage text, and nothing is saved.
        StartHost.answerPermissions(player, false);
        assertEquals(player.getString(R.string.storage_permission_refused), ShadowToast.getTextOfLatestToast());

        // Only READ_EXTERNAL_STORAGE is granted before the second attempt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        Player.share(player, "v102", R.id.ll_bcbd);
        StartHost.settle();
        assertEquals("下载成功", ShadowToast.getTextOfLatestToast());
        // The video is saved under AppConfig.VIDEO_PATH with the house name as its file name.
        assertTrue(new File(AppConfig.VIDEO_PATH, "徐汇苑").isFile());
        // The first insert recorded on the content resolver is the media entry, whose display name
        // is also the house name.
        ContentValues entry = shadowOf(player.getContentResolver()).getInsertStatements().get(0).getContentValues();
        assertEquals("徐汇苑", entry.getAsString(MediaStore.Video.Media.DISPLAY_NAME));
    }


    /** The scene and link of the request the app sends WeChat. */
    private static String wechatRequest() throws InterruptedException {
        // The send happens asynchronously, so the test polls up to 100 times, running 50 ms of
        // work and sleeping 50 ms each round.
        for (int i = 0; i < 100; i++) {
            // Every poll takes an intent off the queue, so intents to other packages are dropped
            // along the way.
            Intent sent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (sent != null && sent.getComponent() != null && "com.tencent.mm".equals(sent.getComponent().getPackageName())) {
                SendMessageToWX.Req request = new SendMessageToWX.Req(sent.getExtras());
                // The request is rebuilt from the intent's extras, and its scene and video URL are
                // returned as one string joined by a space.
                return request.scene + " " + ((WXVideoObject) request.message.mediaObject).videoUrl;
            }
            Videos.run(50);
            Thread.sleep(50);
        }
        throw new AssertionError("nothing was sent to WeChat");
    }
}
