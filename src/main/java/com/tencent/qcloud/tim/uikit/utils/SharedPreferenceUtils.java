package com.tencent.qcloud.tim.uikit.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.tencent.qcloud.tim.uikit.TUIKit;

import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * Lists kept in shared preferences: static helpers for a list of beans under one key, and the
 * user's contact ids, blacklist and answered exchange ids. Each of those sets is written through
 * on every change, clear() included.
 */
public class SharedPreferenceUtils {
    private static final String SP_NAME = "tuikit_lists";
    private static SharedPreferenceUtils sInstance;
    private final SharedPreferences mPreferences;
    private final Set<String> mContactIds;
    private final Set<String> mBlack;
    private final Set<String> mExchangeIds;

    public static <T> void putListData(SharedPreferences preferences, String key, List<T> list) {
        preferences.edit().putString(key, new Gson().toJson(list)).apply();
    }

    public static <T> LinkedList<T> getListData(SharedPreferences preferences, String key, Class<T> cls) {
        LinkedList<T> list = new LinkedList<>();
        String json = preferences.getString(key, "");
        if (!json.isEmpty()) {
            Gson gson = new Gson();
            JsonArray array = new JsonParser().parse(json).getAsJsonArray();
            for (JsonElement element : array) {
                list.add(gson.fromJson(element, cls));
            }
        }
        return list;
    }

    public static synchronized SharedPreferenceUtils getInstance() {
        if (sInstance == null) {
            sInstance = new SharedPreferenceUtils(TUIKit.getAppContext());
        }
        return sInstance;
    }

    private SharedPreferenceUtils(Context context) {
        mPreferences = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        mContactIds = new StoredSet("contact_ids");
        mBlack = new StoredSet("black_list");
        mExchangeIds = new StoredSet("exchange_ids");
    }

    /** The ids of the users the agent is connected with. */
    public Set<String> getContactId() {
        return mContactIds;
    }

    public void saveContactList(String id) {
        mContactIds.add(id);
    }

    public Set<String> getBlack() {
        return mBlack;
    }

    public void saveBlackList(String id) {
        mBlack.add(id);
    }

    public void removeBlack(String id) {
        mBlack.remove(id);
    }

    /** Ids of the exchange requests already agreed to or refused. */
    public Set<String> getExchangeId() {
        return mExchangeIds;
    }

    public void saveExchangeId(String id) {
        mExchangeIds.add(id);
    }

    /** A set stored under one key, written on each add, remove and clear. */
    private class StoredSet extends LinkedHashSet<String> {
        private final String key;

        StoredSet(String key) {
            this.key = key;
            for (String id : mPreferences.getStringSet(key, new HashSet<String>())) {
                super.add(id);
            }
        }

        private void save() {
            mPreferences.edit().putStringSet(key, new HashSet<>(this)).apply();
        }

        @Override
        public boolean add(String id) {
            boolean changed = super.add(id);
            save();
            return changed;
        }

        @Override
        public boolean remove(Object id) {
            boolean changed = super.remove(id);
            save();
            return changed;
        }

        @Override
        public void clear() {
            super.clear();
            save();
        }
    }
}
