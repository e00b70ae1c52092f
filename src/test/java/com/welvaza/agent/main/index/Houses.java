package com.welvaza.agent.main.index;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.welvaza.agent.R;
import com.welvaza.agent.http.HttpUrls;
import com.welvaza.agent.StartHost;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/** The home and leads tests' houses: put up through the backend's own publishing path, read back as names, paged through. */
public final class Houses {
    private Houses() {
    }

    /** An approved agent uploads a house video, publishes it in cityId at (lat, lng), and the back office approves it; its videoId. */
    public static String publish(JsonObject owner, String type, String name, String cityId, String lat, String lng) throws Exception {
        String sign = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5")
                .digest((owner.get("token").getAsString() + "YOUR_APP_SECRET").getBytes("UTF-8"))));
        String signature = StartHost.api(owner, HttpUrls.HOST1 + "/config/getTencentSignature", "sign", sign)
                .getAsJsonObject("data").get("signature").getAsString();
        Request upload = new Request.Builder().url(StartHost.startBackend().getBaseUrl() + "/vod/upload").post(new MultipartBody.Builder()
                .setType(MultipartBody.FORM).addFormDataPart("signature", signature)
                .addFormDataPart("video", "house.mp4", RequestBody.create(null, new byte[]{0, 0, 0, 8})).build()).build();
        String videoId;
        try (Response response = new OkHttpClient().newCall(upload).execute()) {
            videoId = new Gson().fromJson(response.body().string(), JsonObject.class).get("videoId").getAsString();
        }
        StartHost.api(owner, HttpUrls.HOST1 + "/housevideo/add", "videoId", videoId, "type", type, "cityId", cityId, "price", "300",
                "area", "80.5", "houseName", name, "address", name + "1号", "houseNumber", "1-101", "room", "2",
                "roomHalls", "1", "roomBath", "1", "lat", lat, "lng", lng);
        StartHost.admin("approveVideo", "videoId=" + videoId);
        return videoId;
    }

    /** The house names of a backend list reply. */
    public static List<String> names(JsonObject reply) {
        List<String> names = new ArrayList<>();
        for (JsonElement house : reply.getAsJsonObject("data").getAsJsonArray("list")) {
            names.add(house.getAsJsonObject().get("houseName").getAsString());
        }
        return names;
    }

    /** The house names a list shows, row by row. */
    public static List<String> names(RecyclerView list) {
        List<String> names = new ArrayList<>();
        for (View row : StartHost.rows(list)) {
            names.add(((TextView) row.findViewById(R.id.tv_address)).getText().toString());
        }
        return names;
    }

    /** A finger scrolls the list up until its end shows. */
    public static void scrollToEnd(RecyclerView list) {
        do {
            StartHost.drag(list, -list.getHeight() / 2f);
        } while (list.canScrollVertically(1));
    }
}
