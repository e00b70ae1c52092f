/*
 * Gathers seven activity-style lifecycle callbacks into one interface for implementers to receive.
 */
package com.welvaza.agent.inter;

public interface LifeCycleListener {
    void onStart();

    void onResume();

    void onPause();

    void onStop();

    void onDestroy();

    void onReStart();

    void onCreate();
}
