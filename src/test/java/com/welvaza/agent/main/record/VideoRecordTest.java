/*
 * Drives the recorder, music list, device-video import and editor through the Videos helpers, with
 * recording time passed on the main looper's clock. Imported videos come from MediaLibrary,
 * registered under the media store's authority. Their lengths and frames come from
 * ShadowMediaMetadataRetriever entries made by video and addFrame. The qualifier fixes the width
 * at 360 dp at xxhdpi, 1080 pixels, which the strip drag and the cut positions depend on.
 */
package com.welvaza.agent.main.record;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.media.MediaMetadataRetriever;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.welvaza.agent.AppConfig;
import com.welvaza.agent.R;
import com.welvaza.agent.StartHost;
import com.welvaza.agent.main.record.activity.VideoEditActivity;
import com.welvaza.agent.main.record.activity.VideoPublishActivity;
import com.welvaza.agent.main.record.bean.MusicBean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.List;

/** video-record, video-music, video-import; the recording limits. A phone's screen: the length strip snaps in pixels. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class VideoRecordTest {

    @Before
    public void start() throws Exception {
        StartHost.startBackend();
        StartHost.reset();
    }

    @Test
    public void partsAreRecordedTheLastDeletedAndFinishOpensTheEditor() throws Exception {
        Activity recorder = Videos.recorder(R.id.tv_life);
        // the screen left and back before the first part
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(recorder);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(recorder);
        Videos.part(recorder, 3000);
        recorder.findViewById(R.id.iv_compete).performClick();
        assertEquals("最少录制时间5s", ShadowToast.getTextOfLatestToast());

        Videos.part(recorder, 4000);
        // The confirmed delete drops the 4 s part, so the recording is 3 s plus 6 s, 9000 ms
        // within 100.
        recorder.findViewById(R.id.iv_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        Videos.part(recorder, 6000);
        recorder.findViewById(R.id.iv_compete).performClick();

        Activity editor = StartHost.settle();
        assertEquals(VideoEditActivity.class, editor.getClass());
        assertEquals(9000, editor.getIntent().getLongExtra("videoDuration", 0), 100);
        assertEquals("recordlife", editor.getIntent().getStringExtra("type"));
        assertTrue(new File(editor.getIntent().getStringExtra("videoPath")).isFile());
    }

    @Test
    public void aBackendTrackDownloadsPlaysAndGoesIntoTheRecording() throws Exception {
        // Must run before the recorder exists, so its create listener sees every player the app
        // makes.
        List<ShadowMediaPlayer> players = Videos.players();
        File track = new File(AppConfig.MUSIC_PATH + "musicName_城市漫步");
        // Removed first, so the tap has to download the track again.
        track.delete();
        Activity recorder = Videos.recorder(R.id.tv_life);

        recorder.findViewById(R.id.ll_music).performClick();
        StartHost.settle();
        View row = Videos.row(recorder.findViewById(R.id.lr_music), "城市漫步");
        row.performClick();
        StartHost.settle();
        assertTrue(track.isFile());
        assertEquals(ShadowMediaPlayer.State.STARTED, Videos.player(players, track.getPath()).getState());

        // Tapping ll_kp on the row takes the playing track into the recording. The editor then
        // gets it as musicBean, with videoHasBgm set.
        row.findViewById(R.id.ll_kp).performClick();
        Videos.part(recorder, 6000);
        recorder.findViewById(R.id.iv_compete).performClick();
        Activity editor = StartHost.settle();
        assertEquals("城市漫步", ((MusicBean.DataBean) editor.getIntent().getSerializableExtra("musicBean")).getName());
        assertTrue(editor.getIntent().getBooleanExtra("videoHasBgm", false));
    }

    @Test
    public void aDeviceVideoGoesToTheEditorOneUnderFiveSecondsIsRefused() throws Exception {
        // broken's metadata says 0 ms, and its data source is also set to throw, so the retriever
        // fails on it.
        File shortOne = video("short.mp4", 3000), longOne = video("long.mp4", 8000), broken = video("broken.mp4", 0);
        ShadowMediaMetadataRetriever.addException(DataSource.toDataSource(broken.getPath()), new IllegalArgumentException());
        Activity recorder = withMediaLibrary(R.id.tv_house);

        choose(recorder, shortOne);
        assertEquals("视频不能低于5s", ShadowToast.getTextOfLatestToast());
        choose(recorder, broken);
        // showedToast searches every toast shown, not just the latest.
        assertTrue(ShadowToast.showedToast("视频解码错误"));
        choose(recorder, longOne);
        Activity editor = StartHost.settle();
        assertEquals(VideoEditActivity.class, editor.getClass());
        assertEquals(longOne.getPath(), editor.getIntent().getStringExtra("videoPath"));
        // The 8000 comes from the retriever's metadata; the media library row reports 0.
        assertEquals(8000, editor.getIntent().getLongExtra("videoDuration", 0));
        assertTrue(editor.getIntent().getBooleanExtra("localvideo", false));
    }

    @Test
    public void theRecordingStopsAtFortySecondsOrAtSixtyWhenTheStripIsDragged() throws Exception {
        Activity recorder = Videos.recorder(R.id.tv_house);
        // Dragging the strip raises the limit, so 65 s of clock stops the recording at exactly
        // 60000.
        drag(recorder.findViewById(R.id.st_sliding));
        Videos.tap(recorder.findViewById(R.id.btn_record));
        Videos.run(65000);
        Activity editor = StartHost.settle();
        assertEquals(60000, editor.getIntent().getLongExtra("videoDuration", 0));

        editor.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        Activity main = StartHost.settle();
        // A fresh recorder from the main screen, with the strip left alone, stops at 40000 after
        // 45 s.
        main.findViewById(R.id.btn_fb).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_house).performClick();
        recorder = StartHost.settle();
        Videos.tap(recorder.findViewById(R.id.btn_record));
        Videos.run(45000);
        assertEquals(40000, StartHost.settle().getIntent().getLongExtra("videoDuration", 0));
    }

    @Test
    public void theEditorRefusesOverSixtySecondsAndSendsOnTheCutFromItsStartHandle() throws Exception {
        File video = video("long.mov", 70000);
        Activity recorder = withMediaLibrary(R.id.tv_life);
        choose(recorder, video);
        Activity editor = StartHost.settle();

        editor.findViewById(R.id.btn_next).performClick();
        assertEquals("视频不能超过60s", ShadowToast.getTextOfLatestToast());
        // A from of 0 moves the start handle, so the cut runs from 20000 to the end at 70000.
        Videos.cut(editor, 0, 20000);
        // no frame to make the cover of: back still offers to leave
        editor.findViewById(R.id.btn_next).performClick();
        // With no registered frame there is no cover, yet the editor still answers back with its
        // exit dialog.
        StartHost.settle();
        editor.onBackPressed();
        assertEquals("是否退出编辑", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_content)).getText().toString());
        ShadowDialog.getLatestDialog().dismiss();
        // With a frame at 0 ms the cover can be made, and next opens VideoPublishActivity.
        ShadowMediaMetadataRetriever.addFrame(video.getPath(), 0, Bitmap.createBitmap(72, 128, Bitmap.Config.ARGB_8888));
        editor.findViewById(R.id.btn_next).performClick();
        Activity publish = StartHost.settle();
        assertEquals(VideoPublishActivity.class, publish.getClass());
        assertEquals(20000, Long.parseLong(publish.getIntent().getStringExtra("cutstarttime")), 100);
        assertEquals("70000", publish.getIntent().getStringExtra("cutendtime"));
        // The source file is left as video wrote it: 1024 zero bytes.
        assertArrayEquals(new byte[1024], Files.readAllBytes(video.toPath()));
    }

    /** Drags the length strip to its end; the device's frames report each scroll to the strip's listener. */
    private static void drag(View strip) throws Exception {
        // Reached by reflection because it isn't public. Each call below fires the strip's scroll
        // listener for the move just made.
        Method frame = ViewTreeObserver.class.getDeclaredMethod("dispatchOnScrollChanged");
        frame.setAccessible(true);
        long t = SystemClock.uptimeMillis();
        strip.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 800, 50, 0));
        // Moves from 760 down to 400 in 40-pixel steps, ten moves after the down at 800, each 16
        // ms after the last.
        for (int x = 760; x >= 400; x -= 40) {
            strip.dispatchTouchEvent(MotionEvent.obtain(t, t += 16, MotionEvent.ACTION_MOVE, x, 50, 0));
            frame.invoke(strip.getViewTreeObserver());
        }
        strip.dispatchTouchEvent(MotionEvent.obtain(t, t + 16, MotionEvent.ACTION_UP, 400, 50, 0));
        // After the lift, eight rounds of 100 ms of looper time and 100 ms of wall time let the
        // strip finish snapping.
        for (int i = 0; i < 8; i++) {
            Videos.run(100);
            Thread.sleep(100);
        }
    }

    /** A video on the device of ms, as its media library and metadata report it. */
    private static File video(String name, long ms) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        // Only 1024 zero bytes are written; the length the app sees is the duration metadata keyed
        // by the path.
        Files.write(file.toPath(), new byte[1024]);
        ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(ms));
        return file;
    }

    /** The recorder of the type, the device's media library readable. */
    private static Activity withMediaLibrary(int type) throws Exception {
        // Queries to MediaStore.AUTHORITY now reach MediaLibrary, and READ_MEDIA_VIDEO is granted
        // before the recorder opens.
        Robolectric.setupContentProvider(MediaLibrary.class, MediaStore.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_VIDEO);
        return Videos.recorder(type);
    }

    /** btn_upload, the device's video in the chooser, its answer back to the recorder. */
    private static void choose(Activity recorder, File video) {
        // Set before the chooser opens, because MediaLibrary reads this static field on each
        // query.
        MediaLibrary.video = video;
        recorder.findViewById(R.id.btn_upload).performClick();
        Activity chooser = StartHost.settle();
        ((RecyclerView) chooser.findViewById(R.id.rv_video)).getChildAt(0).performClick();
        StartHost.deliverResult(chooser, recorder);
    }

    /** The device's media library, holding one video whose length it doesn't know. */
    public static class MediaLibrary extends ContentProvider {
        /**
         * Static, so the provider instance Robolectric creates and choose share it. It stays null
         * until choose sets it.
         */
        static File video;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
            // The row's two values, path then a length of 0, fill the requested columns in order.
            // A projection of another size makes addRow throw.
            MatrixCursor cursor = new MatrixCursor(columns);
            cursor.addRow(new Object[]{video.getPath(), 0L});
            return cursor;
        }

        /**
         * Gives no type, and insert, delete and update change nothing, so the library is only
         * read.
         */
        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
