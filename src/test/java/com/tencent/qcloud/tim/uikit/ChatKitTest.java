package com.tencent.qcloud.tim.uikit;

import static com.welvaza.agent.main.message.ChatHost.A;
import static com.welvaza.agent.main.message.ChatHost.B;
import static com.welvaza.agent.main.message.ChatHost.C;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.tencent.imsdk.IMServer;
import com.welvaza.agent.R;
import com.welvaza.agent.StartHost;
import com.welvaza.agent.activity.MainActivity;
import com.welvaza.agent.main.message.ChatHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The chat module's rules: each message kind by its JSON type and holder; the conversation list's order; a message's menu. */
@RunWith(RobolectricTestRunner.class)
public class ChatKitTest {

    @Before
    public void freshStart() throws Exception {
        // startBackend starts the backend once per JVM and points HttpUrls at it; reset then
        // closes open activities, clears preferences, logs out the IM client and clears
        // FastClick's last tap and FileProvider's path cache.
        StartHost.startBackend();
        StartHost.reset();
    }

    /** The texts a view shows, visible ones only, space-separated. */
    private static String texts(View view) {
        // An invisible or gone view drops out together with all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        String text = view instanceof TextView ? ((TextView) view).getText() + " " : "";
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            text += texts(((ViewGroup) view).getChildAt(i));
        }
        // Each TextView adds its text and a space, so empty ones leave extra spaces; collapsing
        // each run to one space keeps the expected strings stable.
        return text.replaceAll(" +", " ");
    }

    @Test
    public void eachKindIsReadByItsTypeAndShownByItsHolder() throws Exception {
        Activity chat = ChatHost.chat(A);
        String[][] kinds = {
                {"type", "HouseVideo", "houseName", "莘庄新苑", "price", "4200", "videoType", "lease", "videoUrl", "http://v/1.mp4"},
                {"type", "WechatExchangeRequest", "exchangeId", "ex1"},
                {"type", "PhoneExchangeRequest", "exchangeId", "ex2"},
                {"type", "WechatExchangeAccept", "accepterWechatAccount", "wang_wx", "requesterWechatAccount", "agent_wx"},
                {"type", "PhoneExchangeAccept", "accepterWechatAccount", "13700000001", "requesterWechatAccount", "13600000000"},
                {"type", "InviteViewRequest", "inviteId", "iv1"},
                {"type", "inviteviewhouse", "inviteId", "iv2"},
                {"type", "notice", "title", "房源提醒", "content", "新房源上架", "noticeType", "text", "action", "home"},
                {"type", "WechatExchangeRefuse"},
                {"type", "addblack", "touserId", "x"},
                {"type", "Sticker"}};
        for (String[] kind : kinds) {
            ChatHost.send(A, ChatHost.custom(kind));
        }

        RecyclerView messages = chat.findViewById(R.id.chat_message_layout);
        StringBuilder rows = new StringBuilder();
        // Starts at 1, leaving out row 0. The expected text has one line per row: a 你好 row, then
        // the eleven sent kinds in order, with the last kind, Sticker, matching the last line.
        for (int p = 1; p < messages.getAdapter().getItemCount(); p++) {
            rows.append(texts(ChatHost.row(messages, p).itemView.findViewById(R.id.msg_content_fl))).append("\n");
        }
        assertEquals("你好 \n播放 莘庄新苑 4200元/月 \n对方请求与你交换微信 拒绝 同意 \n对方请求与你交换电话 拒绝 同意 \n"
                + "王女士的微信号: wang_wx 复制 \n王女士的手机号: 13700000001 拨打电话 \n看房邀约 点击查看详情 \n预约看房 点击查看详情 \n"
                + "房源提醒 新房源上架 \n对方拒绝了你的交换请求 \n对方已将你加入黑名单 \n[暂不支持的消息] \n", rows.toString());
    }

    @Test
    public void pinnedContactsFirstThenNewestFirst() throws Exception {
        MainActivity main = ChatHost.start();
        // "admin" wrote first (the approval), then B, A and C, a second apart
        ChatHost.say(B, "一");
        // Sleeps of 1100 ms keep each message's send time more than a second after the previous
        // one.
        Thread.sleep(1100);
        ChatHost.say(A, "二");
        Thread.sleep(1100);
        ChatHost.say(C, "三");

        RecyclerView list = ChatHost.messageTab(main);

        // The expected string gives positions in the order A, B, C, admin, so C's row is index 2,
        // the row checked after its chat closes.
        assertEquals("0 1 2 3", ChatHost.position(list, A) + " " + ChatHost.position(list, B) + " "
                + ChatHost.position(list, C) + " " + ChatHost.position(list, "admin"));
        // a chat read clears its count; the tab's dot stays for the others
        ChatHost.open(list, C).findViewById(R.id.page_title_left_group).performClick();
        // Runs the looper and waits out the app's requests so the list has refreshed before its
        // rows are read.
        StartHost.settle();
        assertEquals(View.GONE, ChatHost.row(list, 2).itemView.findViewById(R.id.conversation_unread).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.tv_point).getVisibility());
    }
    /** Long-presses the last message and takes the menu's item at position. */
    private static void menu(Activity chat, int position) {
        ChatHost.last(chat).findViewById(R.id.msg_content_fl).performLongClick();
        // The menu is the newest popup window the shadowed application has seen.
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView items = menu.getContentView().findViewById(R.id.pop_menu_list);
        // Clicks the menu row with no view, passing the position as the row id too.
        items.performItemClick(null, position, position);
    }

    @Test
    public void messageMenuCopiesATextAndDeletesTheAgentsCopy() throws Exception {
        Activity chat = ChatHost.chat(A);
        ChatHost.type(chat, "周六看房");

        // Item 0 copies the text to the clipboard; item 1 deletes the message.
        menu(chat, 0);
        ClipboardManager clipboard = (ClipboardManager) chat.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("周六看房", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        menu(chat, 1);

        // After the delete, the server holds one message to A and two from A, while the chat
        // view's last row falls back to the earlier 你好 row.
        assertEquals(1, IMServer.get().getMessages(ChatHost.me(), A).size());
        assertEquals(2, IMServer.get().getMessages(A, ChatHost.me()).size());
        assertEquals("你好", texts(ChatHost.last(chat).findViewById(R.id.msg_content_fl)).trim());
    }
}
