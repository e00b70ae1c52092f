package com.welvaza.agent;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMManager;
import com.welvaza.agent.activity.AgentAuthenticationActivity;
import com.welvaza.agent.http.HttpUrls;
import com.welvaza.agent.http.OkHttpUtil;
import com.welvaza.agent.main.record.util.DownloadUtil;
import com.welvaza.agent.main.record.videoupload.TXUGCPublish;
import com.welvaza.agent.utils.FastClick;
import com.welvaza.agent.utils.SharedPreferencesUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import backend.BackendServer;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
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
        // A new start: what an earlier start left open is gone with its process.
        closeAll();
        open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        return settle();
    }

    private static void closeAll() {
        for (ActivityController<? extends Activity> controller : opened) {
            try {
                controller.pause().stop().destroy();
            } catch (RuntimeException gone) {
                // Its windows (a dialog) belonged to an earlier test's looper, which has ended.
            }
        }
        opened.clear();
    }

    /** Runs the app until it starts no more activities and its requests have answered; returns the top one still open. */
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
                quiet = requesting() ? 0 : quiet + 1;
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        }
        return opened.isEmpty() ? null : opened.get(opened.size() - 1).get();
    }

    /** Whether one of the app's HTTP clients (its API, the video upload, the music download) has a call running. */
    private static boolean requesting() {
        for (OkHttpClient client : new OkHttpClient[]{OkHttpUtil.client, ReflectionHelpers.<OkHttpClient>getStaticField(TXUGCPublish.class, "CLIENT"),
                ReflectionHelpers.<OkHttpClient>getStaticField(DownloadUtil.class, "CLIENT")}) {
            if (client.dispatcher().runningCallsCount() > 0) {
                return true;
            }
        }
        return false;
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

    /** A new agent whose application (in 上海) the back office approved, signed in since: the app holds its status "1". */
    public static JsonObject approvedAgent() throws IOException {
        String mobile = newMobile();
        signIn(mobile);
        applyAsAgent();
        admin("approve", "mobile=" + mobile);
        JsonObject user = signIn(mobile);
        // as LoginPhoneActivity stores the login's status
        SharedPreferencesUtil.getInstance().saveStateId(user.get("approveStatus").getAsString());
        return user;
    }

    /** The back office: GET /admin/{action}?{query}, its reply. */
    public static JsonObject admin(String action, String query) throws IOException {
        return call(new OkHttpClient(), new Request.Builder().url(backend.getBaseUrl() + "/admin/" + action + "?" + query).build());
    }

    /** What a new process starts with: signed out, no tap just taken, no activity of an earlier test open. */
    public static void reset() {
        closeAll();
        SharedPreferencesUtil.getInstance().clear();
        // The IM client (a JVM-wide singleton here) keeps no login from an earlier process.
        TIMManager.getInstance().logout(new TIMCallBack() {
            @Override
            public void onError(int code, String desc) {
            }

            @Override
            public void onSuccess() {
            }
        });
        try {
            java.lang.reflect.Field last = FastClick.class.getDeclaredField("sLastClickTime");
            last.setAccessible(true);
            last.setLong(null, 0);
            // FileProvider keeps the paths of the process it first served.
            Field paths = FileProvider.class.getDeclaredField("sCache");
            paths.setAccessible(true);
            ((Map<?, ?>) paths.get(null)).clear();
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

    /** The signed-in user's agent application (in 上海), waiting for the back office's review. */
    public static void applyAsAgent() throws IOException {
        api(HttpUrls.SIMPLEAPPLY.getUrl1(), "cityId", "021", "regionName", "浦东新区", "shopName", "测试门店",
                "address", "上海浦东新区世纪大道100号", "lat", "31.2304", "lng", "121.4737");
    }

    /** The signed-in user as the app stores it: its token and certnum. */
    public static JsonObject signedIn() {
        SharedPreferencesUtil prefs = SharedPreferencesUtil.getInstance();
        JsonObject user = new JsonObject();
        user.addProperty("token", prefs.getToken());
        user.addProperty("certnum", prefs.getCerNum());
        return user;
    }

    /** Calls the app's API at url with the signed-in user's headers, the form given as name, value, ...; its reply. */
    public static JsonObject api(String url, String... form) throws IOException {
        return api(signedIn(), url, form);
    }

    /** Calls the app's API at url as the user of a signIn reply, the form given as name, value, ...; its reply. */
    public static JsonObject api(JsonObject user, String url, String... form) throws IOException {
        FormBody.Builder body = new FormBody.Builder();
        for (int i = 0; i < form.length; i += 2) {
            body.add(form[i], form[i + 1]);
        }
        return call(new OkHttpClient(), new Request.Builder().url(url).header("token", user.get("token").getAsString())
                .header("certnum", user.get("certnum").getAsString()).post(body.build()).build());
    }

    /** Uploads a small video as the user, as the app's publish screens do (signature, then upload); the upload's reply (videoId, videoURL, coverURL). */
    public static JsonObject upload(JsonObject user) throws IOException {
        String signature = api(user, HttpUrls.SIGN.getUrl1(), "sign", AgentAuthenticationActivity.md5(user.get("token").getAsString() + "YOUR_APP_SECRET"))
                .getAsJsonObject("data").get("signature").getAsString();
        RequestBody form = new MultipartBody.Builder().setType(MultipartBody.FORM).addFormDataPart("signature", signature)
                .addFormDataPart("video", "video.mp4", RequestBody.create(MediaType.parse("video/mp4"), new byte[2048])).build();
        return call(new OkHttpClient(), new Request.Builder().url(backend.getBaseUrl() + "/vod/upload").post(form).build());
    }

    /** Installs the WeChat app as its SDK recognises it: the package com.tencent.mm with the certificate the SDK checks. */
    public static void installWeChat() throws ReflectiveOperationException {
        Field certificate = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        certificate.setAccessible(true);
        PackageInfo info = new PackageInfo();
        info.packageName = "com.tencent.mm";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        info.signatures = new Signature[]{new Signature((String) certificate.get(null))};
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /** The album answers the pick the app opened with a new JPEG made here; returns the picture's bytes. */
    public static byte[] answerAlbum(Activity activity) throws IOException {
        File file = new File(activity.getCacheDir(), "album-" + System.nanoTime() + ".jpg");
        BufferedImage image = new BufferedImage(24, 16, BufferedImage.TYPE_INT_RGB);
        image.setRGB(3, 5, (int) (System.nanoTime() & 0xffffff));
        ImageIO.write(image, "jpg", file);
        Intent pick;
        do {
            pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        } while (!Intent.ACTION_PICK.equals(pick.getAction()));
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        return Files.readAllBytes(file.toPath());
    }

    /** Hands what a finished activity set (setResult) to the activity that started it for a result, as the system does. */
    public static void deliverResult(Activity from, Activity to) {
        shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
    }

    /** Opens the activity the app started last, as the system would, without running the app further. */
    public static Activity openNext() {
        open(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        return opened.get(opened.size() - 1).get();
    }

    /** The user's answer to the activity's last permission request (its fragments' too): all granted or all refused. */
    public static void answerPermissions(Activity activity, boolean granted) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (granted) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        }
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, granted ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        Intent answer = new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", request.requestedPermissions)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results);
        shadowOf(activity).internalCallDispatchActivityResult("@android:requestPermissions:", request.requestCode, Activity.RESULT_OK, answer);
    }

    /** Starts an activity with the intent its caller in the app builds, as the system would; returns the top activity. */
    public static Activity start(Intent intent) {
        RuntimeEnvironment.getApplication().startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        return settle();
    }

    /** The item rows of a list, each bound by the list's adapter as it shows them (headers and footers left out). */
    @SuppressWarnings("unchecked")
    public static List<View> rows(RecyclerView list) {
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list.getAdapter();
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            if (adapter.getItemViewType(i) >= 0) {
                RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
                adapter.bindViewHolder(holder, i);
                rows.add(holder.itemView);
            }
        }
        return rows;
    }

    /** A finger's slow drag over the view by dy pixels (positive: down), held still before it lets go. */
    public static void drag(View view, float dy) {
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f, y = dy > 0 ? 10 : view.getHeight() - 10;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, x, y + dy * i / 10, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_MOVE, x, y + dy, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 510, MotionEvent.ACTION_UP, x, y + dy, 0));
    }
}
