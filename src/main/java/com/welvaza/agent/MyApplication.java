package com.welvaza.agent;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.tencent.qcloud.tim.uikit.TUIKit;

import java.util.ArrayList;
import java.util.List;

/**
 * The application: holds the app-wide context, the index filter / city state and the last known
 * position, and tracks the open activities so finishAllActivity() can close them.
 */
public class MyApplication extends Application {

    public static MyApplication sInstance;

    // Index filter state; SharedPreferencesUtil.clear() resets these to the same starting values.
    public static int areaCurPositon = -1;
    public static int distanceCurPositon = -1;
    public static String mRegionDistanceId = "";
    public static int cityCurPositon = 0;
    public static boolean isChooseCity = true;

    // The agent's certified city, as the index reply gives it
    public static String cityId = "";
    public static String city = "";

    // The last located position
    public static double lat;
    public static double lng;

    private static final List<Activity> sActivities = new ArrayList<>();

    @Override
    public void onCreate() {
        sInstance = this;
        super.onCreate();
        // The chat module (its context, local stores and message listener)
        TUIKit.init(this);
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                sActivities.add(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                sActivities.remove(activity);
            }
        });
    }

    /**
     * Finishes every open activity. An activity started just before this call is not created yet
     * and stays open.
     */
    public static void finishAllActivity() {
        for (Activity activity : new ArrayList<>(sActivities)) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }
}
