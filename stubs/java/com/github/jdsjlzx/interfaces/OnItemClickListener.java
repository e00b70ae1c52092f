// Stand-in for LRecyclerView's (com.github.jdsjlzx) item click listener, written from the app's calls.
package com.github.jdsjlzx.interfaces;

import android.view.View;

/**
 * Told when an item of the adapter wrapped by an LRecyclerViewAdapter is tapped; position counts
 * the wrapped adapter's items only.
 */
public interface OnItemClickListener {
    void onItemClick(View view, int position);
}
