// Stand-in for LRecyclerView's (com.github.jdsjlzx) refresh listener, written from the app's calls.
package com.github.jdsjlzx.interfaces;

/**
 * Told when the user has pulled an LRecyclerView down far enough to refresh it.
 */
public interface OnRefreshListener {
    void onRefresh();
}
