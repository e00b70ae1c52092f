package com.welvaza.agent.main.message;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.tencent.imsdk.IMServer;
import com.tencent.imsdk.TIMCustomElem;
import com.tencent.imsdk.TIMElem;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMTextElem;
import com.tencent.qcloud.tim.uikit.modules.conversation.ConversationLayout;
import com.tencent.qcloud.tim.uikit.modules.conversation.ConversationListAdapter;
import com.tencent.qcloud.tim.uikit.modules.conversation.base.ConversationInfo;
import com.welvaza.agent.R;
import com.welvaza.agent.StartHost;
import com.welvaza.agent.activity.MainActivity;
import com.welvaza.agent.http.HttpUrls;
import com.welvaza.agent.main.message.fragment.MessageNewFragment;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

/** The chat tests' start and steps: an approved agent with leads to two house owners, the message tab and its chats. */
public final class ChatHost {
    /** Seed owners: A (house v101) and B (v102) in 上海, whom the agent connects; C, whom it does not. */
    public static final String A = "10001", B = "10002", C = "10003";
    /** The agent's sign-in (token, userId, mobile...) and the MainActivity that start() reached. */
    public static JsonObject agent;
    public static MainActivity main;

    private ChatHost() {
    }

    /** A new approved agent that grabs A's and B's houses through the backend, and the app started: MainActivity. */
    public static MainActivity start() throws IOException {
        agent = StartHost.approvedAgent();
        for (String video : new String[]{"v101", "v102"}) {
            assertEquals("OK", StartHost.api(agent, HttpUrls.VIDEO_CONTACT.getUrl1(), "videoId", video).get("code").getAsString());
        }
        main = (MainActivity) StartHost.launch();
        return main;
    }

    /** start(), then peer greets the agent, who opens that chat from the message tab: ChatActivity. */
    public static Activity chat(String peer) throws IOException {
        start();
        say(peer, "你好");
        return open(messageTab(main), peer);
    }

    public static String me() {
        return agent.get("userId").getAsString();
    }

    public static TIMElem text(String text) {
        TIMTextElem elem = new TIMTextElem();
        elem.setText(text);
        return elem;
    }

    /** A custom element carrying a JSON object of key, value pairs. */
    public static TIMElem custom(String... kv) throws JSONException {
        JSONObject json = new JSONObject();
        for (int i = 0; i < kv.length; i += 2) {
            json.put(kv[i], kv[i + 1]);
        }
        TIMCustomElem elem = new TIMCustomElem();
        elem.setData(json.toString().getBytes(StandardCharsets.UTF_8));
        return elem;
    }

    /** A user sends the agent an element through the IM service, then the app runs. */
    public static void send(String from, TIMElem elem) {
        assertEquals(0, IMServer.get().send(from, me(), elem));
        idle();
    }

    public static void say(String from, String text) {
        send(from, text(text));
    }

    /** The JSON of the last custom message in owner's conversation with the agent. */
    public static JSONObject lastCustom(String owner) throws JSONException {
        List<TIMMessage> got = IMServer.get().getMessages(owner, me());
        TIMCustomElem elem = (TIMCustomElem) got.get(got.size() - 1).getElement(0);
        return new JSONObject(new String(elem.getData(), StandardCharsets.UTF_8));
    }

    /** The owner (signed in) asks the agent to swap "mobile" or "wechat" ids through the backend, then sends the card: its id. */
    public static String ask(JsonObject owner, String type) throws IOException, JSONException {
        String id = StartHost.api(owner, HttpUrls.WECHATEXCHANGT_REQUEST.getUrl(), "accepterId", me(), "type", type)
                .get("data").getAsString();
        send(owner.get("userId").getAsString(), custom("type", type.equals("mobile") ? "PhoneExchangeRequest" : "WechatExchangeRequest",
                "exchangeId", id));
        return id;
    }

    /** Taps the message tab: its conversation list. */
    public static RecyclerView messageTab(MainActivity main) {
        main.findViewById(R.id.btn_msg).performClick();
        idle();
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof MessageNewFragment) {
                return ((ConversationLayout) fragment.getView().findViewById(R.id.conversation_layout)).getConversationList();
            }
        }
        throw new AssertionError("no message tab");
    }

    /** The position of peer's row in a conversation list, -1 without one. */
    public static int position(RecyclerView list, String peer) {
        List<ConversationInfo> rows = ((ConversationListAdapter) list.getAdapter()).mDataSource;
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i).getId().equals(peer)) {
                return i;
            }
        }
        return -1;
    }

    /** Taps peer's row of a conversation list: the screen reached. */
    public static Activity open(RecyclerView list, String peer) {
        row(list, position(list, peer)).itemView.performClick();
        return StartHost.settle();
    }

    /** The shown holder of adapter position p, scrolled to. */
    public static RecyclerView.ViewHolder row(RecyclerView list, int p) {
        list.scrollToPosition(p);
        idle();
        return list.findViewHolderForAdapterPosition(p);
    }

    /** The row of the open chat's last message. */
    public static View last(Activity chat) {
        RecyclerView messages = chat.findViewById(R.id.chat_message_layout);
        return row(messages, messages.getAdapter().getItemCount() - 1).itemView;
    }

    /** The text of a TextView inside root. */
    public static String shown(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The text of a TextView of the latest dialog. */
    public static String dialogShows(int id) {
        return shown(ShadowDialog.getLatestDialog().getWindow().getDecorView(), id);
    }

    /** Types text into the open chat's input and taps send. */
    public static void type(Activity chat, String text) {
        ((EditText) chat.findViewById(R.id.chat_message_input)).setText(text);
        chat.findViewById(R.id.tv_send).performClick();
        idle();
    }

    /** The user's answer to the permission request that a screen or its fragment just made: all granted or all refused. */
    public static void answerPermissions(Activity activity, boolean granted) {
        Intent request = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        String[] names = request.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        int[] results = new int[names.length];
        Arrays.fill(results, granted ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results));
        idle();
    }

    /** Runs the main looper a moment (layout, posted work). */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }
}
