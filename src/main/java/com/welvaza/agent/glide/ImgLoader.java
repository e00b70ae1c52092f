/*
 * Wraps one Glide RequestManager bound to the application instance so that callers can load URLs
 * or files into ImageViews, with an optional cross-fade. It can also drop Glide's in-memory cache,
 * which works only from the main thread.
 */
package com.welvaza.agent.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.welvaza.agent.MyApplication;

import java.io.File;

public class ImgLoader {

    /**
     * Created once in the static block from the application instance, so its requests follow the
     * application lifecycle rather than that of any single screen.
     */
    private static RequestManager sManager;
    static RequestOptions options = new RequestOptions()
            .override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
            .diskCacheStrategy(DiskCacheStrategy.NONE);
    static {
        sManager = Glide.with(MyApplication.sInstance);
    }

    public static void display(String url, ImageView view) {
        sManager.load(url).into(view);

    }
    public static void display(File f, ImageView view) {
        sManager.load(f).into(view);

    }
    public interface BitmapCallback {
        void callback(Bitmap bitmap);
    }

    public interface DrawableCallback {
        void callback(Drawable drawable);
    }


    public static void loadWebp(String path, ImageView view) {
        // The 200 ms cross-fade blends the newly loaded drawable over whatever the view was
        // showing before.
        sManager.load(path).transition(new DrawableTransitionOptions().crossFade(200)).into(view);
    }


    public static void clearImageMemoryCache(Context context) {
        // Any exception from Glide is printed and swallowed, so callers never see a failure here.
        // Called off the main thread, the method simply does nothing.
        try {
            if (Looper.myLooper() == Looper.getMainLooper()) { //只能在主线程执行
                Glide.get(context).clearMemory();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
