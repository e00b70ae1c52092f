// Stand-in for PhotoPreviewIntent (com.wj.base.intent), written from the app's calls: an Intent
// that opens PhotoPreviewActivity on the given photo.
package com.wj.base.intent;

import android.content.Context;
import android.content.Intent;

public class PhotoPreviewIntent extends Intent {

    static final String EXTRA_PHOTO_PATH = "photo_path";

    public PhotoPreviewIntent(Context context) {
        super(context, PhotoPreviewActivity.class);
    }

    /** A local file path or an http(s) URL. */
    public void setPhotoPath(String path) {
        putExtra(EXTRA_PHOTO_PATH, path);
    }
}
