// Stand-in for LRecyclerView's (com.github.jdsjlzx) load-more listener, written from the app's calls.
package com.github.jdsjlzx.interfaces;

/**
 * Told when the user has scrolled an LRecyclerView to its end and the next page is wanted.
 */
public interface OnLoadMoreListener {
    void onLoadMore();
}
