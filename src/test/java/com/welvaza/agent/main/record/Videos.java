package com.welvaza.agent.main.record;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.support.v7.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.welvaza.agent.http.HttpUrls;

import com.welvaza.agent.R;
import com.welvaza.agent.StartHost;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;


/** The video tests' shared steps: the recorder reached from the main screen, touches, the looper clock. */
public final class Videos {
    private Videos() {
    }

    /** The device plays any media (30 s long): the players the app makes, as it makes them. */
    public static List<ShadowMediaPlayer> players() {
        List<ShadowMediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(30000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        return players;
    }

    /** The last of the players that was given source. */
    public static ShadowMediaPlayer player(List<ShadowMediaPlayer> players, String source) {
        for (int i = players.size() - 1; i >= 0; i--) {
            if (DataSource.toDataSource(source).equals(players.get(i).getDataSource())) {
                return players.get(i);
            }
        }
        throw new AssertionError("no player was given " + source);
    }

    /** The shown list row (a RecyclerView's child) under root that shows text. */
    public static View row(View root, String text) {
        View view = shown(root, text);
        while (view != null && !(view.getParent() instanceof RecyclerView)) {
            view = view.getParent() instanceof View ? (View) view.getParent() : null;
        }
        return view;
    }

    private static View shown(View root, String text) {
        if (!root.isShown()) {
            return null;
        }
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = shown(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The signed-in agent's own life video, uploaded and published through the API: its id. */
    public static String ownVideo() throws IOException {
        JsonObject up = StartHost.upload(StartHost.signedIn());
        String id = up.get("videoId").getAsString();
        StartHost.api(HttpUrls.ADD_VIDEO.getUrl1(), "videoId", id, "videoUrl", up.get("videoURL").getAsString(),
                "coverUrl", up.get("coverURL").getAsString(), "content", "我的作品", "positionName", "", "lat", "31.2", "lng", "121.5");
        return id;
    }

    /** An approved agent on the main screen, camera and storage granted, taps record and then type (tv_life, tv_house). */
    public static Activity recorder(int type) throws Exception {
        StartHost.approvedAgent();
        Activity main = StartHost.launch();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        main.findViewById(R.id.btn_fb).performClick();
        ShadowDialog.getLatestDialog().findViewById(type).performClick();
        return StartHost.settle();
    }

    /** Runs the app for ms of its clock (the recorder and editor stand-ins tick on it). */
    public static void run(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** A finger's tap; the recorder's debounce reads the wall clock, so it waits first. */
    public static void tap(View view) throws InterruptedException {
        Thread.sleep(510);
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    /** Records a part of ms with the record button: tap, wait, tap. */
    public static void part(Activity recorder, long ms) throws InterruptedException {
        tap(recorder.findViewById(R.id.btn_record));
        run(ms);
        tap(recorder.findViewById(R.id.btn_record));
        run(100);
    }

    /** A recording of ms in a new recorder of the type, finished: the editor, its video given a first frame. */
    public static Activity editor(int type, long ms) throws Exception {
        Activity recorder = recorder(type);
        part(recorder, ms);
        recorder.findViewById(R.id.iv_compete).performClick();
        Activity editor = StartHost.settle();
        ShadowMediaMetadataRetriever.addFrame(editor.getIntent().getStringExtra("videoPath"), 0,
                Bitmap.createBitmap(72, 128, Bitmap.Config.ARGB_8888));
        return editor;
    }

    /** Drags the editor's cut handle at ms from (0 or the video's end) to ms to. */
    public static void cut(Activity editor, long from, long to) {
        ViewGroup strip = editor.findViewById(R.id.progress_view);
        View slider = strip.getChildAt(strip.getChildCount() - 1);
        float perMs = (float) editor.getResources().getDisplayMetrics().widthPixels / editor.getIntent().getLongExtra("videoDuration", 0);
        long now = SystemClock.uptimeMillis();
        slider.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, from * perMs, 5, 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, to * perMs, 5, 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, to * perMs, 5, 0));
    }
}
