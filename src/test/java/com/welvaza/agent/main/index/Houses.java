package com.welvaza.agent.main.index;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.welvaza.agent.R;
import com.welvaza.agent.http.HttpUrls;
import com.welvaza.agent.StartHost;

import java.util.ArrayList;
import java.util.List;


/** The home and leads tests' houses: put up through the backend's own publishing path, read back as names, paged through. */
public final class Houses {
    private Houses() {
    }

    /** An approved agent uploads a house video, publishes it in cityId at (lat, lng), and the back office approves it; its videoId. */
    public static String publish(JsonObject owner, String type, String name, String cityId, String lat, String lng) throws Exception {
        String videoId = StartHost.upload(owner).get("videoId").getAsString();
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
