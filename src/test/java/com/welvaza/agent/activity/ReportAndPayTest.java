/*
 * Drives two screens against the test backend: the report screen, started the way the share sheet
 * starts it, and the membership WebView, started the way the me tab starts it. The report test
 * submits text and then finds the stored report through the back office's report list.
 * Robolectric's WebView does not fetch pages, so the pay test fetches the page itself with the
 * headers the app gave the WebView. It then calls the app's JavaScript interface directly and
 * counts the PaySuccessEvent that results on EventBus. The counting subscriber is unregistered in
 * a finally block, so it never outlives its test.
 */
package com.welvaza.agent.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.welvaza.agent.R;
import com.welvaza.agent.StartHost;
import com.welvaza.agent.event.PaySuccessEvent;
import com.welvaza.agent.http.HttpUrls;
import com.welvaza.agent.utils.SharedPreferencesUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/** The report screen as the share sheet opens it, and the membership page as the me tab opens it. */
@RunWith(RobolectricTestRunner.class)
public class ReportAndPayTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** Counts the PaySuccessEvents posted. */
    public static class Payments {
        /**
         * EventBus's default thread mode delivers on the posting thread, so the count is up to
         * date right after the interface call returns.
         */
        int paid;

        @Subscribe
        public void onPaid(PaySuccessEvent event) {
            paid++;
        }
    }

    @Before
    public void freshStart() throws Exception {
        StartHost.startBackend();
        StartHost.reset();
    }

    @Test
    public void report() throws Exception {
        String userId = StartHost.signIn(StartHost.newMobile()).get("userId").getAsString();
        JsonObject video = StartHost.api(HttpUrls.HOUSE_VIDEO_PENDING.getUrl1(), "type", "sale", "page", "0")
                .getAsJsonObject("data").getAsJsonArray("list").get(0).getAsJsonObject();
        Activity report = StartHost.start(new Intent(app, ReportActivity.class).putExtra("videoId", video.get("videoId").getAsString())
                .putExtra("videotype", video.get("videoType").getAsString()).putExtra("title", "举报原因"));
        report.findViewById(R.id.tv_submit).performClick();
        // An empty input is refused with a toast and nothing is sent.
        assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());

        ((TextView) report.findViewById(R.id.et_input)).setText("  房源信息虚假  ");
        report.findViewById(R.id.tv_submit).performClick();
        StartHost.settle();
        // A successful submit closes the screen.
        assertTrue(report.isFinishing());
        // The back office lists the reports of every user, so the loop picks the one whose userId
        // matches. The first match decides the test, and when none matches the test fails below.
        for (JsonElement each : StartHost.admin("reports", "").getAsJsonObject("data").getAsJsonArray("reports")) {
            JsonObject sent = each.getAsJsonObject();
            if (sent.get("userId").getAsString().equals(userId)) {
                assertEquals(video.get("videoId").getAsString(), sent.get("videoId").getAsString());
                // The screen's videotype extra is stored as the report's type.
                assertEquals(video.get("videoType").getAsString(), sent.get("type").getAsString());
                assertEquals("房源信息虚假", sent.get("content").getAsString());
                return;
            }
        }
        throw new AssertionError("no report by " + userId);
    }

    /** The page as the WebView asks for it, with the headers the app gave it. */
    private static String page(String url, Map<String, String> headers) throws Exception {
        // Every header is set with header(), which replaces any earlier value, so each name is
        // sent once, as the WebView would send it.
        Request.Builder request = new Request.Builder().url(url);
        for (Map.Entry<String, String> header : headers.entrySet()) {
            request.header(header.getKey(), header.getValue());
        }
        // try-with-resources closes the response once the body has been read into a string.
        try (Response response = new OkHttpClient().newCall(request.build()).execute()) {
            return response.body().string();
        }
    }

    @Test
    public void webPay() throws Exception {
        // The membership page is opened for an approved agent, whose userId is later used to mark
        // the payment.
        String userId = StartHost.approvedAgent().get("userId").getAsString();
        String url = HttpUrls.HOST1 + "/vippayh5/detail";
        Payments payments = new Payments();
        // The subscriber is registered before the screen starts, so no event the screen posts is
        // missed.
        EventBus.getDefault().register(payments);
        try {
            Activity web = StartHost.start(new Intent(app, WebViewActivity.class).putExtra("title", "开通会员").putExtra("url", url));
            assertEquals("开通会员", ((TextView) web.findViewById(R.id.tv_title)).getText().toString());
            ShadowWebView view = shadowOf((WebView) web.findViewById(R.id.wb_view));
            assertEquals(url, view.getLastLoadedUrl());
            Map<String, String> headers = view.getLastAdditionalHttpHeaders();
            SharedPreferencesUtil prefs = SharedPreferencesUtil.getInstance();
            // The WebView load carries the token and certnum from the stored login, and HOST1 as
            // the Referer.
            assertEquals(prefs.getToken(), headers.get("token"));
            assertEquals(prefs.getCerNum(), headers.get("certnum"));
            assertEquals(HttpUrls.HOST1, headers.get("Referer"));

            // Unpaid, the page never calls the app; once the back office marks it paid, it does.
            assertFalse(page(url, headers).contains("paySuccess"));
            assertEquals(0, payments.paid);
            StartHost.admin("markPaid", "userId=" + userId);
            assertTrue(page(url, headers).contains("uhome.paySuccess(\"SUCCESS\")"));
            ((WebViewActivity.JsOperation) view.getJavascriptInterface("uhome")).paySuccess("SUCCESS");
            // One call posts exactly one event and closes the screen.
            assertEquals(1, payments.paid);
            assertTrue(web.isFinishing());
        } finally {
            // The subscriber is unregistered even when an assertion fails.
            EventBus.getDefault().unregister(payments);
        }
    }
}
