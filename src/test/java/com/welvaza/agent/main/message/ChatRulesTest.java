/*
 * Opens chat A against a fresh backend, sends exchange requests from the signed-in owner through
 * ChatHost, and taps agree on the newest message. It then checks what the agent sends back, the
 * views, the dialog and the toasts. A second test checks the call button and its permission flow.
 */
package com.welvaza.agent.main.message;

import static com.welvaza.agent.main.message.ChatHost.A;
import static com.welvaza.agent.main.message.ChatHost.dialogShows;
import static com.welvaza.agent.main.message.ChatHost.shown;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.welvaza.agent.R;
import com.welvaza.agent.StartHost;
import com.welvaza.agent.http.HttpUrls;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The chat screen's rules: answering exchange requests, and the call button of a contact's chat. */
@RunWith(RobolectricTestRunner.class)
public class ChatRulesTest {

    @Before
    public void freshStart() throws Exception {
        StartHost.startBackend();
        StartHost.reset();
    }

    @Test
    public void exchangeAnswers() throws Exception {
        JsonObject owner = StartHost.signIn("13700000001");
        StartHost.api(owner, HttpUrls.WXCHAT_ACCOUNT.getUrl(), "wechatAccount", "wang_nvshi");
        Activity chat = ChatHost.chat(A);
        RecyclerView messages = chat.findViewById(R.id.chat_message_layout);

        // a phone swap needs no WeChat id; the agent's copy shows the owner's number; answered, the buttons go
        ChatHost.ask(owner, "mobile");
        ChatHost.last(chat).findViewById(R.id.tv_agree).performClick();
        // Lets the agree request and the agent's reply finish before the custom message is read.
        StartHost.settle();
        JSONObject accept = ChatHost.lastCustom(A);
        // For a phone swap both account fields hold mobile numbers: the agent's own as accepter
        // and the owner's sign-in number as requester, not the WeChat account set above.
        assertEquals("PhoneExchangeAccept " + ChatHost.agent.get("mobile").getAsString() + " 13700000001",
                accept.getString("type") + " " + accept.getString("accepterWechatAccount") + " " + accept.getString("requesterWechatAccount"));
        assertEquals("13700000001", shown(ChatHost.last(chat), R.id.tv_phone));
        // Row 2 of the list holds the answered request, and its button bar must be gone.
        assertEquals(View.GONE, ChatHost.row(messages, 2).itemView.findViewById(R.id.ll_buttons).getVisibility());

        // a WeChat swap without the agent's id: the prompt, and the request stays open
        String wechat = ChatHost.ask(owner, "wechat");
        ChatHost.last(chat).findViewById(R.id.tv_agree).performClick();
        // With no WeChat id of its own, the agent gets a dialog instead of an answer, so no settle
        // is needed here.
        assertEquals("是否去设置微信?", dialogShows(R.id.tv_content));
        // Rejecting the same exchange id still succeeds, which shows the dialog left the request
        // open.
        assertEquals("OK", StartHost.api(ChatHost.agent, HttpUrls.WECHATREQUEST_REJECT.getUrl(), "exchangeId", wechat)
                .get("code").getAsString());

        // a request the backend does not have: its answer
        ChatHost.send(A, ChatHost.custom("type", "PhoneExchangeRequest", "exchangeId", "ex-gone"));
        ChatHost.last(chat).findViewById(R.id.tv_agree).performClick();
        StartHost.settle();
        assertEquals("交换请求不存在", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void contactCallsTheNumberOfItsProfile() throws Exception {
        Activity chat = ChatHost.chat(A);
        TextView phone = chat.findViewById(R.id.tv_chat_phone);
        assertEquals("拨打电话", phone.getText().toString());
        assertEquals(View.VISIBLE, chat.findViewById(R.id.ll_request_view_house).getVisibility());

        phone.performClick();
        // Refusing the permission leaves a toast. The next tap asks again, and granting it shows
        // the profile's number grouped 3-4-4 in a dialog.
        ChatHost.answerPermissions(chat, false);
        assertEquals("打电话权限被禁止无法使用打电话", ShadowToast.getTextOfLatestToast());
        phone.performClick();
        ChatHost.answerPermissions(chat, true);
        assertEquals("137-0000-0001", dialogShows(R.id.tv_content));
    }
}
