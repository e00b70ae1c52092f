package com.welvaza.agent;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.welvaza.agent.http.HttpUrls;
import com.welvaza.agent.utils.FastClick;
import com.welvaza.agent.utils.SharedPreferencesUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import backend.BackendServer;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The host's part of a start under Robolectric: starts the backend stand-in, points HttpUrls at
 * it, gives the device a position, opens the launcher activity and then each activity the app
 * starts, as the system would, and lets the main looper and the app's network threads run.
 */
public final class StartHost {
    private static BackendServer backend;
    private static final List<ActivityController<? extends Activity>> opened = new ArrayList<>();
    private static int users;

    private StartHost() {
    }

    public static BackendServer startBackend() throws IOException {
        if (backend == null) {
            backend = BackendServer.start(Integer.getInteger("backend.port", 0));
        }
        HttpUrls.HOST = backend.getUserHost();
        HttpUrls.HOST1 = backend.getAgentHost();
        // The device's position, read by the AMap location stand-in.
        setDefault("amap.lat", "31.2304");
        setDefault("amap.lng", "121.4737");
        setDefault("amap.city", "上海");
        setDefault("amap.citycode", "021");
        return backend;
    }

    private static void setDefault(String key, String value) {
        if (System.getProperty(key) == null) {
            System.setProperty(key, value);
        }
    }

    /** Opens the app from its launcher and returns the activity it reaches. */
    public static Activity launch() {
        Application app = RuntimeEnvironment.getApplication();
        // A new start: what an earlier start left open is gone with its process (an earlier
        // test's activities went with that test's application).
        for (ActivityController<? extends Activity> controller : opened) {
            if (controller.get().getApplication() == app) {
                controller.pause().stop().destroy();
            }
        }
        opened.clear();
        open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        return settle();
    }

    /** Runs the app until it starts no more activities; returns the top one still open. */
    public static Activity settle() {
        Application app = RuntimeEnvironment.getApplication();
        int quiet = 0;
        for (int round = 0; round < 200 && quiet < 10; round++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // The system destroys the activities that finish.
            for (ActivityController<? extends Activity> controller : new ArrayList<>(opened)) {
                if (controller.get().isFinishing()) {
                    controller.pause().stop().destroy();
                    opened.remove(controller);
                }
            }
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                open(next);
                quiet = 0;
            } else {
                quiet++;
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        }
        return opened.isEmpty() ? null : opened.get(opened.size() - 1).get();
    }

    private static void open(Intent intent) {
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            opened.add(Robolectric.buildActivity(type, intent).setup());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The activity's name and the texts it shows. */
    public static String describe(Activity activity) {
        StringBuilder screen = new StringBuilder(activity == null ? "no activity" : activity.getClass().getName());
        if (activity != null) {
            texts(activity.getWindow().getDecorView(), screen);
        }
        return screen.toString();
    }

    private static void texts(View view, StringBuilder screen) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            screen.append("\n  ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), screen);
            }
        }
    }

    /** Signs a user in by SMS through the backend and stores what the app keeps for it. */
    public static JsonObject signIn(String mobile) throws IOException {
        OkHttpClient client = new OkHttpClient();
        post(client, HttpUrls.SEND_MSM.getUrl(), new FormBody.Builder().add("mobile", mobile).build());
        JsonObject sms = call(client, new Request.Builder().url(backend.getBaseUrl() + "/admin/sms?mobile=" + mobile).build());
        JsonObject data = post(client, HttpUrls.LOGIN.getUrl(), new FormBody.Builder()
                .add("mobile", mobile).add("code", sms.get("data").getAsString()).add("client", "agent").build())
                .getAsJsonObject("data");
        SharedPreferencesUtil prefs = SharedPreferencesUtil.getInstance();
        prefs.saveToken(data.get("token").getAsString());
        prefs.saveCernum(data.get("certnum").getAsString());
        prefs.saveUserId(data.get("userId").getAsString());
        prefs.saveUsersin(data.get("userSig").getAsString());
        prefs.savaPhone(mobile);
        return data;
    }

    /** A number that no earlier user of this run has, so that each test's user is its own. */
    public static String newMobile() {
        return String.format("1360000%04d", ++users);
    }

    /** A new agent, signed in, whose application (in 上海) the back office approved. */
    public static JsonObject approvedAgent() throws IOException {
        String mobile = newMobile();
        JsonObject user = signIn(mobile);
        SharedPreferencesUtil prefs = SharedPreferencesUtil.getInstance();
        call(new OkHttpClient(), new Request.Builder().url(HttpUrls.SIMPLEAPPLY.getUrl1())
                .header("token", prefs.getToken()).header("certnum", prefs.getCerNum())
                .post(new FormBody.Builder().add("cityId", "021").add("regionName", "浦东新区")
                        .add("shopName", "测试门店").add("address", "上海浦东新区世纪大道100号")
                        .add("lat", "31.2304").add("lng", "121.4737").build()).build());
        admin("approve", "mobile=" + mobile);
        return user;
    }

    /** The back office: GET /admin/{action}?{query}, its reply. */
    public static JsonObject admin(String action, String query) throws IOException {
        return call(new OkHttpClient(), new Request.Builder().url(backend.getBaseUrl() + "/admin/" + action + "?" + query).build());
    }

    /** What a new process starts with: signed out, no tap just taken. */
    public static void reset() {
        SharedPreferencesUtil.getInstance().clear();
        try {
            java.lang.reflect.Field last = FastClick.class.getDeclaredField("sLastClickTime");
            last.setAccessible(true);
            last.setLong(null, 0);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JsonObject post(OkHttpClient client, String url, FormBody body) throws IOException {
        return call(client, new Request.Builder().url(url).post(body).build());
    }

    private static JsonObject call(OkHttpClient client, Request request) throws IOException {
        try (Response response = client.newCall(request).execute()) {
            return new Gson().fromJson(response.body().string(), JsonObject.class);
        }
    }

    /** Opens the activity the app started last, as the system would, without running the app further. */
    public static Activity openNext() {
        open(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        return opened.get(opened.size() - 1).get();
    }

    /** Hands a finished activity's result to the activity that started it for one, as the system would. */
    public static void deliverResult(Activity caller, Activity finished) {
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
    }

    /** The user's answer to the activity's last permission request (its fragments' too): all granted or all refused. */
    public static void answerPermissions(Activity activity, boolean granted) {
        org.robolectric.shadows.ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        int[] results = new int[request.requestedPermissions.length];
        java.util.Arrays.fill(results, granted ? 0 : -1);
        Intent answer = new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", request.requestedPermissions)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results);
        shadowOf(activity).internalCallDispatchActivityResult("@android:requestPermissions:", request.requestCode, Activity.RESULT_OK, answer);
    }

    /** The API as the signed-in user: a POST of the form pairs to url, its reply. */
    public static JsonObject api(String url, String... form) throws IOException {
        FormBody.Builder body = new FormBody.Builder();
        for (int i = 0; i < form.length; i += 2) {
            body.add(form[i], form[i + 1]);
        }
        SharedPreferencesUtil prefs = SharedPreferencesUtil.getInstance();
        return call(new OkHttpClient(), new Request.Builder().url(url).header("token", prefs.getToken())
                .header("certnum", prefs.getCerNum()).post(body.build()).build());
    }
}
