// Stand-in for MiPushClient (com.xiaomi.mipush.sdk): the Xiaomi push service is not here. The
// aliases set are kept in the app's preferences, so later calls see them.
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MiPushClient {

    private static final String PREFS = "mipush_stub";
    private static final String KEY_ALIASES = "aliases";

    private MiPushClient() {
    }

    public static void setAlias(Context context, String alias, String category) {
        // Unlike the Xiaomi SDK, nothing is sent to the push server and no command result reaches
        // a receiver; the category is ignored.
        Set<String> aliases = aliases(context);
        aliases.add(alias);
        save(context, aliases);
    }

    public static void unsetAlias(Context context, String alias, String category) {
        Set<String> aliases = aliases(context);
        aliases.remove(alias);
        save(context, aliases);
    }

    public static List<String> getAllAlias(Context context) {
        return new ArrayList<>(aliases(context));
    }

    private static Set<String> aliases(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        return new HashSet<>(prefs.getStringSet(KEY_ALIASES, new HashSet<String>()));
    }

    private static void save(Context context, Set<String> aliases) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putStringSet(KEY_ALIASES, aliases).apply();
    }
}
