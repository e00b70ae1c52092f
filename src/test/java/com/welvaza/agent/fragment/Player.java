package com.welvaza.agent.fragment;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.welvaza.agent.R;
import com.welvaza.agent.StartHost;
import com.welvaza.agent.activity.VideoPlayActivity;
import com.welvaza.agent.http.HttpUrls;
import com.welvaza.agent.main.record.Videos;
import com.welvaza.agent.utils.VideoPlayWrap;

import org.robolectric.shadows.ShadowDialog;

/** The player's steps shared by the watch and share tests. */
final class Player {
    private Player() {
    }

    /** The signed-in agent grabs the houses through the API, the last one newest. */
    static void leads(String... videoIds) throws Exception {
        for (String id : videoIds) {
            StartHost.api(HttpUrls.VIDEO_CONTACT.getUrl1(), "videoId", id);
            Thread.sleep(5);
        }
    }

    /** The leads tab, then the picture of the lead row that shows house: the player. */
    static Activity lead(Activity main, String house) {
        main.findViewById(R.id.btn_contact).performClick();
        StartHost.settle();
        Videos.row(main.getWindow().getDecorView(), house).findViewById(R.id.iv_bg).performClick();
        Activity player = StartHost.settle();
        assertEquals(VideoPlayActivity.class, player.getClass());
        return player;
    }

    /** The player's page of the video. */
    static VideoPlayWrap page(Activity player, String videoId) {
        ViewGroup pages = player.findViewById(R.id.recyclerView);
        for (int i = 0; i < pages.getChildCount(); i++) {
            VideoPlayWrap page = (VideoPlayWrap) pages.getChildAt(i);
            if (page.getListBean() != null && videoId.equals(page.getListBean().getVideoId())) {
                return page;
            }
        }
        throw new AssertionError("no page shows " + videoId);
    }

    /** The page's visible share button, then control on the share sheet. */
    static void share(Activity player, String videoId, int control) {
        Videos.run(600);
        View button = page(player, videoId).findViewById(R.id.btn_share);
        (button.isShown() ? button : page(player, videoId).findViewById(R.id.btn_agent_service_share)).performClick();
        Videos.run(100);
        ShadowDialog.getLatestDialog().findViewById(control).performClick();
    }

    /** A finger's swipe by dx, dy across view. */
    static void swipe(View view, int dx, int dy) {
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x + dx * i / 10f, y + dy * i / 10f, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
        Videos.run(1000);
    }
}
