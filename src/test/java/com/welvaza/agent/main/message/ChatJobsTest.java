/*
 * Drives the chat screens end to end under Robolectric, with each test playing both sides of a
 * conversation. The agent acts through taps on the app's views, while the owners and "admin" act
 * through IMServer sends and StartHost.api backend calls. ChatHost keeps the signed-in agent and
 * the started MainActivity in static fields, so start() or chat() must run before any helper that
 * calls me() or reads main. Results are checked in three places: the IM server's stored messages,
 * the backend's records, and what rows, dialogs, toasts, the clipboard and started intents show.
 */
package com.welvaza.agent.main.message;

import static com.welvaza.agent.main.message.ChatHost.A;
import static com.welvaza.agent.main.message.ChatHost.B;
import static com.welvaza.agent.main.message.ChatHost.C;
import static com.welvaza.agent.main.message.ChatHost.dialogShows;
import static com.welvaza.agent.main.message.ChatHost.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.VideoView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.tencent.imsdk.IMServer;
import com.tencent.imsdk.TIMFriendshipManager;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMTextElem;
import com.tencent.imsdk.TIMValueCallBack;
import com.tencent.imsdk.friendship.TIMFriend;
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo;
import com.tencent.qcloud.tim.uikit.modules.conversation.ConversationLayout;
import com.tencent.qcloud.tim.uikit.utils.DBUtils;
import com.welvaza.agent.R;
import com.welvaza.agent.StartHost;
import com.welvaza.agent.activity.AddAddRessActivity;
import com.welvaza.agent.activity.ConversionActivity;
import com.welvaza.agent.activity.LoginActivity;
import com.welvaza.agent.activity.MainActivity;
import com.welvaza.agent.bean.VideoBean;
import com.welvaza.agent.http.HttpUrls;
import com.welvaza.agent.main.me.activity.UpdateWxActivity;
import com.welvaza.agent.main.message.activity.ChatActivity;
import com.welvaza.agent.utils.SharedPreferencesUtil;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** The chat screens' jobs, one test each: the agent in the app, the owners and "admin" through IMServer and the backend. */
@RunWith(RobolectricTestRunner.class)
public class ChatJobsTest {

    /**
     * Runs before each test. The backend is started, then StartHost.reset() is called, and every
     * test then gets a new agent from ChatHost.start(). That is why counts asserted below, such as
     * unread badges and message totals, come only from the test's own sends.
     */
    @Before
    public void freshStart() throws Exception {
        StartHost.startBackend();
        StartHost.reset();
    }

    /**
     * Five messages from three peers: C sends first and last, B sends twice, A once. B and C each
     * have 2 unread. A and B still take the first two rows although C's message is newest, because
     * they own the agent's leads.
     */
    @Test
    public void chatList() throws Exception {
        MainActivity main = ChatHost.start();
        ChatHost.say(C, "在吗");
        ChatHost.say(A, "房子还在");
        ChatHost.say(B, "你好");
        ChatHost.say(B, "看房吗");
        ChatHost.say(C, "回个话");
        // The tab's red point is checked before messageTab() taps the tab, so it reflects unread
        // messages that arrived while another tab was shown.
        assertEquals(View.VISIBLE, main.findViewById(R.id.tv_point).getVisibility());

        RecyclerView list = ChatHost.messageTab(main);

        // A and B, the owners of the agent's leads, come before C's newer message (times are in seconds,
        // so the back office's notice may stand before C too)
        assertTrue(ChatHost.position(list, A) < 2 && ChatHost.position(list, B) < 2 && ChatHost.position(list, C) >= 2);
        View b = ChatHost.row(list, ChatHost.position(list, B)).itemView;
        View c = ChatHost.row(list, ChatHost.position(list, C)).itemView;
        // Joined as title, last message and unread count. B sent twice, so its last message is the
        // second text and its badge reads 2; C's row follows the same rule.
        assertEquals("陈先生 看房吗 2", shown(b, R.id.conversation_title) + " " + shown(b, R.id.conversation_last_msg)
                + " " + shown(b, R.id.conversation_unread));
        assertEquals("赵小姐 回个话 2", shown(c, R.id.conversation_title) + " " + shown(c, R.id.conversation_last_msg)
                + " " + shown(c, R.id.conversation_unread));
        // Opening A's row must start ChatActivity, and the ChatInfo serialized in its intent must
        // name A as the peer. The page title is A's nickname, and the newest message is A's only
        // text.
        Activity chat = ChatHost.open(list, A);
        assertEquals(ChatActivity.class, chat.getClass());
        assertEquals(A, ((ChatInfo) chat.getIntent().getSerializableExtra("chatInfo")).getToUserid());
        assertEquals("王女士 房子还在", shown(chat.getWindow().getDecorView(), R.id.page_title) + " "
                + shown(ChatHost.last(chat), R.id.msg_body_tv));
    }

    /**
     * chat(A) already stored A's greeting, so the server ends with greeting, two typed texts and
     * A's reply, which makes 4. Typing "   " must send nothing. The chat's adapter holds 5 items
     * against those 4 stored messages.
     */
    @Test
    public void chatText() throws Exception {
        Activity chat = ChatHost.chat(A);

        ChatHost.type(chat, "明天上午方便吗");
        ChatHost.type(chat, "   ");
        ChatHost.type(chat, "我带客户来");
        ChatHost.say(A, "可以");

        List<TIMMessage> got = IMServer.get().getMessages(A, ChatHost.me());
        assertEquals(4, got.size());
        // Index 2 holds the second typed text, with the greeting at 0 and the first typed text at
        // 1. This also proves that the blank input left no message between them.
        assertEquals("我带客户来", ((TIMTextElem) got.get(2).getElement(0)).getText());
        RecyclerView messages = chat.findViewById(R.id.chat_message_layout);
        assertEquals(5, messages.getAdapter().getItemCount());
        assertEquals("可以", shown(ChatHost.last(chat), R.id.msg_body_tv));
    }

    /**
     * The house card is sent the way the share sheet sends it. The agent's contacted sale houses
     * come from the backend, and v101's row is parsed into the app's VideoBean list item. It is
     * then handed to ConversionActivity as "videolistbean" inside a "bundle" extra. Opening A's
     * row from that screen sends a HouseVideo custom message built from the house.
     */
    @Test
    public void chatVideoCard() throws Exception {
        MainActivity main = ChatHost.start();
        ChatHost.say(A, "你好");
        VideoBean.DataBean.ListBean house = null;
        for (JsonElement row : StartHost.api(ChatHost.agent, HttpUrls.VIDEO_CONTACT_LIST.getUrl1(), "type", "sale")
                .getAsJsonObject("data").getAsJsonArray("list")) {
            // start() contacted only v101 and v102, so one row matches. If none matched, house
            // would stay null and a null would be put in the bundle.
            if (row.getAsJsonObject().get("videoId").getAsString().equals("v101")) {
                house = new Gson().fromJson(row, VideoBean.DataBean.ListBean.class);
            }
        }
        // as the share sheet's 私信 starts it
        Bundle bundle = new Bundle();
        bundle.putSerializable("videolistbean", house);
        main.startActivity(new Intent(main, ConversionActivity.class).putExtra("bundle", bundle));
        Activity conversations = StartHost.settle();

        Activity chat = ChatHost.open(((ConversationLayout) conversations.findViewById(R.id.conversation_layout)).getConversationList(), A);

        JSONObject card = ChatHost.lastCustom(A);
        // The card's JSON fields are joined with spaces. The price travels as the bare "680", and
        // the card view adds the unit when it shows it.
        assertEquals("HouseVideo 世纪公园花园 680 sale v101", card.getString("type") + " " + card.getString("houseName") + " "
                + card.getString("price") + " " + card.getString("videoType") + " " + card.getString("videoId"));
        View shownCard = ChatHost.last(chat);
        assertEquals("680万元", shown(shownCard, R.id.tv_price));
        // Tapping the card's root opens a dialog whose VideoView must be playing the house's
        // transcoded URL from the same bean.
        shownCard.findViewById(R.id.rl_root).performClick();
        VideoView player = ShadowDialog.getLatestDialog().findViewById(R.id.video_view);
        assertEquals(house.getVideoTranscodeUrl(), shadowOf(player).getVideoURIString());
    }

    /**
     * Three WeChat rounds run in one chat. First, the agent has no WeChat id, is sent to
     * UpdateWxActivity, and then sends its request. Next, the owner asks and the agent agrees.
     * Last, the owner asks again and the agent refuses. The owner signs in and saves its own
     * WeChat id before chat(A), so ask() can call the backend as the owner.
     */
    @Test
    public void chatWechatExchange() throws Exception {
        JsonObject owner = StartHost.signIn("13700000001");
        StartHost.api(owner, HttpUrls.WXCHAT_ACCOUNT.getUrl(), "wechatAccount", "wang_nvshi");
        Activity chat = ChatHost.chat(A);

        // no WeChat id yet: the prompt leads to UpdateWxActivity
        chat.findViewById(R.id.tv_exchange_wx).performClick();
        // Confirming the prompt must open UpdateWxActivity. Saving there must return to the very
        // same chat instance, which is checked by equality rather than by class.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        Activity update = StartHost.settle();
        assertEquals(UpdateWxActivity.class, update.getClass());
        ((EditText) update.findViewById(R.id.et_nickname)).setText("agent_wx01");
        update.findViewById(R.id.tv_confirm).performClick();
        assertEquals(chat, StartHost.settle());
        chat.findViewById(R.id.tv_exchange_wx).performClick();
        StartHost.settle();
        assertEquals("WechatExchangeRequest", ChatHost.lastCustom(A).getString("type"));
        assertEquals("已发送交换微信请求", shown(ChatHost.last(chat), R.id.tv_request));

        // the owner asks in turn: agreed, both ids, the owner's to copy
        ChatHost.ask(owner, "wechat");
        ChatHost.last(chat).findViewById(R.id.tv_agree).performClick();
        StartHost.settle();
        JSONObject accept = ChatHost.lastCustom(A);
        assertEquals("WechatExchangeAccept agent_wx01 wang_nvshi", accept.getString("type") + " "
                + accept.getString("accepterWechatAccount") + " " + accept.getString("requesterWechatAccount"));
        // The copy button puts the requester's id, the owner's, on the clipboard, not the agent's
        // own.
        ChatHost.last(chat).findViewById(R.id.tv_copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) chat.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("wang_nvshi", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // and again: refused, which the backend keeps
        String asked = ChatHost.ask(owner, "wechat");
        ChatHost.last(chat).findViewById(R.id.tv_refuse).performClick();
        StartHost.settle();
        assertEquals("WechatExchangeRefuse", ChatHost.lastCustom(A).getString("type"));
        assertEquals("你已拒绝对方的交换请求", shown(ChatHost.last(chat), R.id.tv_tip));
        assertEquals("EXCHANGE_DONE", StartHost.api(ChatHost.agent, HttpUrls.WECHATREQUEST_ARESS.getUrl(), "exchangeId", asked)
                .get("code").getAsString());
    }

    /**
     * The agent asks C for phone numbers. The owner then fetches the numbers from the backend
     * using the exchangeId in the agent's request card. They are sent back in a
     * PhoneExchangeAccept card, with the numbers in the fields named accepterWechatAccount and
     * requesterWechatAccount.
     */
    @Test
    public void chatPhoneExchange() throws Exception {
        JsonObject owner = StartHost.signIn("13700000003");
        Activity chat = ChatHost.chat(C);
        TextView phone = chat.findViewById(R.id.tv_chat_phone);
        assertEquals("交换电话", phone.getText().toString());

        phone.performClick();
        StartHost.settle();
        JSONObject request = ChatHost.lastCustom(C);
        assertEquals("PhoneExchangeRequest", request.getString("type"));
        // the owner agrees: the backend swaps the numbers, the owner's card carries them
        JsonObject numbers = StartHost.api(owner, HttpUrls.WECHATREQUEST_ARESS.getUrl(), "exchangeId", request.getString("exchangeId"))
                .getAsJsonObject("data");
        ChatHost.send(C, ChatHost.custom("type", "PhoneExchangeAccept",
                "accepterWechatAccount", numbers.get("accepterWechatAccount").getAsString(),
                "requesterWechatAccount", numbers.get("requesterWechatAccount").getAsString()));
        View card = ChatHost.last(chat);
        // The card shows C's nickname with the owner's number, which is the number the owner
        // signed in with.
        assertEquals("赵小姐的手机号: 13700000003", shown(card, R.id.tv_nickname) + " " + shown(card, R.id.tv_phone));

        card.findViewById(R.id.ll_bottom).performClick();
        // Tapping the card's bottom asks for permissions. answerPermissions reads their names from
        // the next started intent and returns every one as granted.
        ChatHost.answerPermissions(chat, true);
        // The 11 digits are shown grouped 3-4-4 in the confirm dialog, while the ACTION_CALL
        // intent that follows carries them ungrouped in its tel: URI.
        assertEquals("137-0000-0003", dialogShows(R.id.tv_content));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        Intent call = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL + " tel:13700000003", call.getAction() + " " + call.getData());
    }

    /** Takes the time the picker shows. */
    private static void pickTime(Dialog dialog) {
        // Accepts whatever time the picker preselects. The tests read the result back from tv_time
        // instead of fixing a clock value.
        dialog.findViewById(R.id.tv_time).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ChatHost.idle();
    }

    /**
     * The invite dialog checks its inputs in order: with no time, a toast asks for a time; with a
     * time but no place, a toast asks for a place. The place comes from AddAddRessActivity, with
     * address, lat and lng all as strings. The sent InviteViewRequest card's inviteId is then
     * looked up in the backend to prove time, address and lat were stored.
     */
    @Test
    public void chatInvite() throws Exception {
        Activity chat = ChatHost.chat(A);

        chat.findViewById(R.id.tv_invite_view).performClick();
        Dialog invite = ShadowDialog.getLatestDialog();
        invite.findViewById(R.id.btn_confirm).performClick();
        assertEquals("请先选择时间", ShadowToast.getTextOfLatestToast());
        pickTime(invite);
        invite.findViewById(R.id.btn_confirm).performClick();
        assertEquals("请先选择位置", ShadowToast.getTextOfLatestToast());
        invite.findViewById(R.id.tv_select_address).performClick();
        Intent picker = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(AddAddRessActivity.class.getName(), picker.getComponent().getClassName());
        // The picker's result is delivered to the chat activity, because the dialog has no result
        // of its own and its host receives it.
        shadowOf(chat).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putExtra("address", "世纪公园").putExtra("lat", "31.2196").putExtra("lng", "121.5513"));
        // The shown time is read only after the place was picked, so it can be compared with the
        // backend's appointedTime without knowing the clock.
        String time = shown(invite.getWindow().getDecorView(), R.id.tv_time);
        invite.findViewById(R.id.btn_confirm).performClick();
        StartHost.settle();

        JSONObject card = ChatHost.lastCustom(A);
        assertEquals("InviteViewRequest", card.getString("type"));
        JsonObject kept = StartHost.api(ChatHost.agent, HttpUrls.INVITE_DETAIL.getUrl(), "inviteId", card.getString("inviteId"))
                .getAsJsonObject("data");
        assertEquals(time + " 世纪公园 31.2196", kept.get("appointedTime").getAsString() + " "
                + kept.get("appointedAddress").getAsString() + " " + kept.get("lat").getAsString());
        // the card opens its detail
        ChatHost.last(chat).findViewById(R.id.ll_root).performClick();
        StartHost.settle();
        assertEquals(time + " 世纪公园", dialogShows(R.id.tv_time) + " " + dialogShows(R.id.tv_select_address));
        // its route in the Baidu map app, in Baidu's coordinates
        PackageInfo baidu = new PackageInfo();
        baidu.packageName = "com.baidu.BaiduMap";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(baidu);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_baidu).performClick();
        String route = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString();
        assertTrue(route, route.contains("latlng:31.22593") && route.contains(",121.55773"));

        // a viewing request: a time only
        chat.findViewById(R.id.ll_request_view_house).performClick();
        Dialog request = ShadowDialog.getLatestDialog();
        pickTime(request);
        request.findViewById(R.id.btn_confirm).performClick();
        StartHost.settle();
        assertEquals("inviteviewhouse", ChatHost.lastCustom(A).getString("type"));
    }

    /**
     * A link notice from "admin" shows as "[通知]" in the list. The admin chat hides the title's
     * right group, the menu the blacklist test uses. Row 1 holds the approval notice sent when the
     * agent was approved, and tapping it stores state id "1". Tapping the link notice starts a new
     * MainActivity with page "1" and finishes both the chat and the old MainActivity.
     */
    @Test
    public void chatNotice() throws Exception {
        MainActivity main = ChatHost.start();
        ChatHost.send("admin", ChatHost.custom("type", "notice", "title", "抢单成功", "content", "业主已与你建立联系",
                "noticeType", "link", "action", "connected"));
        RecyclerView list = ChatHost.messageTab(main);
        assertEquals("[通知]", shown(ChatHost.row(list, ChatHost.position(list, "admin")).itemView, R.id.conversation_last_msg));
        Activity chat = ChatHost.open(list, "admin");
        assertEquals(View.GONE, chat.findViewById(R.id.page_title_right_group).getVisibility());

        // the back office's approval, sent when it approved the agent
        View approval = ChatHost.row((RecyclerView) chat.findViewById(R.id.chat_message_layout), 1).itemView;
        assertEquals("认证审核 您的认证已通过", shown(approval, R.id.tv_title) + " " + shown(approval, R.id.tv_content));
        approval.findViewById(R.id.ll_root).performClick();
        StartHost.settle();
        assertEquals("1", SharedPreferencesUtil.getInstance().getStateId());

        ChatHost.last(chat).findViewById(R.id.ll_root).performClick();
        Activity reached = StartHost.settle();
        assertEquals(MainActivity.class, reached.getClass());
        assertEquals("1", reached.getIntent().getStringExtra("page"));
        assertTrue(chat.isFinishing() && main.isFinishing());
    }

    @Test
    public void chatBlacklist() throws Exception {
        Activity chat = ChatHost.chat(A);

        chat.findViewById(R.id.page_title_right_group).performClick();
        // The first blacklisting goes through a confirm dialog. A second try on the same peer only
        // shows the "already listed" toast.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_jrhmd).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        assertEquals("加入黑名单成功", ShadowToast.getTextOfLatestToast());
        chat.findViewById(R.id.page_title_right_group).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_jrhmd).performClick();
        assertEquals("此人已在黑名单列表", ShadowToast.getTextOfLatestToast());

        // Once A is blacklisted, A's row is gone from the list, and the IM server refuses A's
        // sends with ERR_IN_BLACKLIST.
        assertEquals(-1, ChatHost.position(ChatHost.messageTab(ChatHost.main), A));
        assertEquals(IMServer.ERR_IN_BLACKLIST, IMServer.get().send(A, ChatHost.me(), ChatHost.text("为什么")));
    }

    /** Long-presses A's row and saves the remark. */
    private static void remark(RecyclerView list, String name) {
        // A long press on A's row opens the remark dialog. Confirming saves the text, even an
        // empty one, and idle() lets the list refresh.
        ChatHost.row(list, ChatHost.position(list, A)).itemView.performLongClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_remark)).setText(name);
        dialog.findViewById(R.id.btn_confirm).performClick();
        ChatHost.idle();
    }

    /** A's remark in the agent's IM friend list, A's name in DBUtils and in the list. */
    private static String names(RecyclerView list) {
        // names is read right after getFriendList returns, so the assertions need the callback to
        // have run already. onError appends its description, so a failure shows up in the compared
        // string.
        final StringBuilder names = new StringBuilder();
        TIMFriendshipManager.getInstance().getFriendList(new TIMValueCallBack<List<TIMFriend>>() {
            @Override
            public void onError(int code, String desc) {
                names.append(desc);
            }

            @Override
            public void onSuccess(List<TIMFriend> friends) {
                for (TIMFriend friend : friends) {
                    // Only A's entry adds its remark; every other friend adds nothing, so the
                    // first part of the string is A's remark or empty.
                    names.append(friend.getIdentifier().equals(A) ? friend.getRemark() : "");
                }
            }
        });
        return names + " " + DBUtils.getInstance().selectisData(A).getName() + " "
                + shown(ChatHost.row(list, ChatHost.position(list, A)).itemView, R.id.conversation_title);
    }

    @Test
    public void chatRemark() throws Exception {
        MainActivity main = ChatHost.start();
        ChatHost.say(A, "你好");
        RecyclerView list = ChatHost.messageTab(main);

        remark(list, "王姐");

        // The remark must reach all three places: the IM friend list, the local DBUtils record and
        // the row title.
        assertEquals("王姐 王姐 王姐", names(list));
        Activity chat = ChatHost.open(list, A);
        assertEquals("王姐", shown(chat.getWindow().getDecorView(), R.id.page_title));
        // Going back closes the chat so that the same list can be long-pressed again.
        chat.findViewById(R.id.page_title_left_group).performClick();
        StartHost.settle();
        // no name: the nickname again
        remark(list, "");
        // An empty remark leaves the friend's remark empty, which explains the leading space.
        // DBUtils and the row then fall back to A's nickname.
        assertEquals(" 王女士 王女士", names(list));
    }

    /**
     * Right after start() the IM login user is the agent's id. Signing out from the settings
     * screen must reach LoginActivity and leave the IM login user empty.
     */
    @Test
    public void chatImLogout() throws Exception {
        MainActivity main = ChatHost.start();
        assertEquals(ChatHost.me(), TIMManager.getInstance().getLoginUser());

        main.findViewById(R.id.btn_me).performClick();
        ChatHost.idle();
        main.findViewById(R.id.iv_setting).performClick();
        StartHost.settle().findViewById(R.id.tv_login_out).performClick();

        assertEquals(LoginActivity.class, StartHost.settle().getClass());
        assertEquals("", TIMManager.getInstance().getLoginUser());
    }
}
