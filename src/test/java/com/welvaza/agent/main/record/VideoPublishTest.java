/*
 * Carries a recording from the editor to the life or house publish screen and on to the backend.
 * Videos.editor records and opens the editor, and Videos.cut moves its end handle. place walks the
 * picker and returns its result, and fill types into the form. The published video is then read
 * back through the API. The test registers on the default EventBus around each test, and
 * onPublished counts FlashMeWork posts into published.
 */
package com.welvaza.agent.main.record;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.welvaza.agent.R;
import com.welvaza.agent.StartHost;
import com.welvaza.agent.event.FlashMeWork;
import com.welvaza.agent.http.HttpUrls;
import com.welvaza.agent.main.record.activity.VideoPublishActivity;
import com.welvaza.agent.main.record.activity.VideoPublishHouseActivity;
import com.welvaza.agent.main.record.util.VideoEditWrap;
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

/** video-edit, video-publish-life, video-publish-house; the house form's checks. */
@RunWith(RobolectricTestRunner.class)
public class VideoPublishTest {
    /**
     * Counts FlashMeWork posts during one test. JUnit makes a new instance for each test, so the
     * count starts at zero.
     */
    private int published;

    @Before
    public void start() throws Exception {
        StartHost.startBackend();
        StartHost.reset();
        // Paired with the unregister in stop. A registration left behind would keep an old test
        // instance on the default bus.
        EventBus.getDefault().register(this);
    }

    @After
    public void stop() {
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onPublished(FlashMeWork event) {
        published++;
    }

    @Test
    public void thumbnailsAndTheCutGoToThePublishScreenWithTheCover() throws Exception {
        Activity editor = Videos.editor(R.id.tv_house, 12000);
        // progress_view's first child holds the thumbnail strip: ten frames for the 12 s
        // recording.
        assertEquals(10, ((ViewGroup) ((ViewGroup) editor.findViewById(R.id.progress_view)).getChildAt(0)).getChildCount());

        // Drags the end handle from 12000 to 3000 ms, leaving a 3 s cut, so next is refused with a
        // toast and opens nothing.
        Videos.cut(editor, 12000, 3000);
        editor.findViewById(R.id.btn_next).performClick();
        assertEquals("视频不能短于5s", ShadowToast.getTextOfLatestToast());
        // Dragged back out to 9000, the cut now runs from 0 to 9000 ms.
        Videos.cut(editor, 3000, 9000);
        editor.findViewById(R.id.btn_next).performClick();

        Activity publish = StartHost.settle();
        assertEquals(VideoPublishHouseActivity.class, publish.getClass());
        assertEquals("0", publish.getIntent().getStringExtra("cutstarttime"));
        // The end is sent as a touch at 9000 × widthPixels / 12000 and read back from pixels, so
        // 50 ms of tolerance covers the rounding.
        assertEquals(9000, Long.parseLong(publish.getIntent().getStringExtra("cutendtime")), 50);
        // The cover can be written only because Videos.editor gave the video a frame at 0 ms.
        assertTrue(new File(publish.getIntent().getStringExtra("videoCoverPath")).isFile());
    }

    @Test
    public void aLifeVideoIsUploadedDescribedPlacedAndPublished() throws Exception {
        Activity editor = Videos.editor(R.id.tv_life, 8000);
        editor.findViewById(R.id.btn_next).performClick();
        // The life path opens its publish screen later. Looper time and wall time are advanced in
        // turns until a start is recorded, and then openNext starts it.
        while (shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() == null) {
            Videos.run(50);
            Thread.sleep(20);
        }
        Activity publish = StartHost.openNext();
        assertEquals(VideoPublishActivity.class, publish.getClass());
        publish.findViewById(R.id.iv_cover).performClick();
        // Before the upload settles, the cover can't be opened; only a loading toast appears.
        assertEquals("封面加载中", ShadowToast.getTextOfLatestToast());

        StartHost.settle();
        assertFalse(publish.findViewById(R.id.iv_zhedang).isShown());
        ((TextView) publish.findViewById(R.id.edit_description)).setText("周末看房");
        // The picker's address extra is kept to compare with the saved positionName.
        String place = place(publish, R.id.ll_houseName).getStringExtra("address");
        publish.findViewById(R.id.btn_publish).performClick();
        StartHost.settle();

        assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
        assertTrue(publish.isFinishing());
        // Exactly one FlashMeWork post follows a publish.
        assertEquals(1, published);
        JsonArray mine = StartHost.api(HttpUrls.AGENT_VIDEO_LIST.getUrl(), "agentId", SharedPreferencesUtil.getInstance().getUserid())
                .getAsJsonObject("data").getAsJsonArray("list");
        // The backend was reset, so the first entry of the agent's list is the video just
        // published.
        JsonObject video = mine.get(0).getAsJsonObject();
        assertEquals("周末看房", video.get("content").getAsString());
        assertEquals(place, video.get("positionName").getAsString());
        assertEquals(31.2304, video.get("lat").getAsDouble(), 1e-4);
    }

    @Test
    public void aHouseVideoIsPublishedWithEveryValueOfTheForm() throws Exception {
        Activity publish = houseForm();
        publish.findViewById(R.id.btn_publish).performClick();
        // With an empty form, the first check is the community.
        assertEquals("请先填写小区", ShadowToast.getTextOfLatestToast());

        // The aquarter extra names the picked community and is matched later against houseName.
        String house = place(publish, R.id.rl_select_aquare).getStringExtra("aquarter");
        fill(publish, R.id.et_dong_num, "3", R.id.et_room_num, "501", R.id.et_area, "89.5", R.id.et_room, "3",
                R.id.et_roomHalls, "2", R.id.et_roomBath, "1", R.id.et_price, "300", R.id.edit_description, "南北通透");
        ViewGroup tags = publish.findViewById(R.id.tf_sale_flowlayout);
        // Tags 0 and 2 are selected, which gives the two comma-separated tags checked below.
        tags.getChildAt(0).performClick();
        tags.getChildAt(2).performClick();
        publish.findViewById(R.id.btn_publish).performClick();
        StartHost.settle();

        assertEquals("上传成功,等待审核", ShadowToast.getTextOfLatestToast());
        assertTrue(publish.isFinishing());
        JsonObject video = StartHost.api(HttpUrls.MY_HOUSE_VIDEO.getUrl(), "userId", SharedPreferencesUtil.getInstance().getUserid())
                .getAsJsonArray("data").get(0).getAsJsonObject().getAsJsonArray("videos").get(0).getAsJsonObject();
        // A house video waits for review: its id is among the admin's pending videos.
        assertTrue(StartHost.admin("users", "").getAsJsonObject("data").getAsJsonArray("pendingVideos").contains(video.get("videoId")));
        assertEquals(house, video.get("houseName").getAsString());
        // houseNumber joins building and room with a dash, turning 3 and 501 into 3-501. type is
        // sale because the lease tab was never tapped.
        assertEquals("3-501 sale 300 89.5 3 2 1 南北通透", String.join(" ", values(video, "houseNumber", "type", "price", "area",
                "room", "roomHalls", "roomBath", "content")));
        assertEquals(2, video.get("tags").getAsString().split(",").length);
        assertTrue(video.get("tags").getAsString().contains(((TextView) ((ViewGroup) tags.getChildAt(2)).getChildAt(0)).getText()));
        assertEquals(31.23, video.get("lat").getAsDouble(), 0.2);
        assertEquals(121.47, video.get("lng").getAsDouble(), 0.2);
    }

    @Test
    public void theHouseFormNamesTheFirstMissingFieldAndWorksOutTheUnitPrice() throws Exception {
        Activity publish = houseForm();
        place(publish, R.id.rl_select_aquare);
        // Each click names the first missing field, and the loop then fills exactly that field
        // with 100. That takes two clicks for the two door-number parts, one for area, three for
        // the layout and one for price. The eighth click, with every field filled, asks for a tag.
        String[] expected = {"门牌号信息不完整", "门牌号信息不完整", "请先填写面积", "户型信息不完整", "户型信息不完整", "户型信息不完整",
                "请填写售价", "请先选择一个标签"};
        int[] fields = {R.id.et_dong_num, R.id.et_room_num, R.id.et_area, R.id.et_room, R.id.et_roomHalls, R.id.et_roomBath, R.id.et_price};
        for (int i = 0; i < expected.length; i++) {
            publish.findViewById(R.id.btn_publish).performClick();
            assertEquals(expected[i], ShadowToast.getTextOfLatestToast());
            if (i < fields.length) {
                fill(publish, fields[i], "100");
            }
        }
        // With area and sale price both 100, the unit price shows 10000.
        assertEquals("10000", ((TextView) publish.findViewById(R.id.tv_danjia)).getText().toString());

        publish.findViewById(R.id.tv_lease).performClick();
        publish.findViewById(R.id.btn_publish).performClick();
        // Switching to lease adds a check on the rent field.
        assertEquals("请填写租价", ShadowToast.getTextOfLatestToast());
        fill(publish, R.id.et_zujia, "5000");
        ((ViewGroup) publish.findViewById(R.id.tf_sale_flowlayout)).getChildAt(0).performClick();
        // Tapping the first tag of tf_sale_flowlayout still does not satisfy the lease form's tag
        // check.
        publish.findViewById(R.id.btn_publish).performClick();
        assertEquals("请先选择一个标签", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theHouseFormClosesOnBackWhenTheEditorIsGone() {
        // the app's process restored on the house form: no editor was kept
        VideoEditWrap.getInstance().release();
        // Started directly with the publish extras after the editor was released.
        Activity publish = StartHost.start(new Intent(RuntimeEnvironment.getApplication(), VideoPublishHouseActivity.class)
                .putExtra("videoPath", "/gone.mp4").putExtra("videoCoverPath", "/gone.png").putExtra("cutstarttime", "0").putExtra("cutendtime", "8000"));
        publish.onBackPressed();
        // Back asks first, and only confirming the dialog finishes the form.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        assertTrue(publish.isFinishing());
    }

    /** A recorded house video edited and sent on: the house form, its upload done. */
    private static Activity houseForm() throws Exception {
        // Records 8 s, which passes the 5 s minimum, so settle lands on the house form.
        Videos.editor(R.id.tv_house, 8000).findViewById(R.id.btn_next).performClick();
        Activity publish = StartHost.settle();
        assertEquals("上海", ((TextView) publish.findViewById(R.id.tv_city)).getText().toString());
        return publish;
    }

    /**
     * Reads its varargs as id, text pairs. Ids must be Integer and texts String, and an odd count
     * throws on the missing text.
     */
    private static void fill(Activity screen, Object... fieldsAndTexts) {
        for (int i = 0; i < fieldsAndTexts.length; i += 2) {
            ((TextView) screen.findViewById((Integer) fieldsAndTexts[i])).setText((String) fieldsAndTexts[i + 1]);
        }
    }

    /**
     * Returns the values in the order of keys. A key missing from video makes get return null, and
     * getAsString then throws.
     */
    private static String[] values(JsonObject video, String... keys) {
        String[] out = new String[keys.length];
        for (int i = 0; i < keys.length; i++) {
            out[i] = video.get(keys[i]).getAsString();
        }
        return out;
    }

    /** Taps the control that opens the place picker, picks its first place: the picker's answer. */
    private static android.content.Intent place(Activity screen, int control) {
        screen.findViewById(control).performClick();
        // settle is expected to land on the picker. Its first address row is tapped, and the
        // result is handed back to screen before the intent is read.
        Activity picker = StartHost.settle();
        ((RecyclerView) picker.findViewById(R.id.rv_address)).getChildAt(0).performClick();
        StartHost.deliverResult(picker, screen);
        return shadowOf(picker).getResultIntent();
    }
}
