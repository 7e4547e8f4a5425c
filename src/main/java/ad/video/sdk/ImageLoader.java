/*
 * Works as a chain: get creates a loader, load records the URL and into starts the download. The
 * fetch and decode run on the shared pool, which is created lazily under its lock. The bitmap is
 * then posted to the SDK's main handler and set on the view. Any failure is only logged, and the
 * view is left unchanged.
 */
package ad.video.sdk;

import ad.video.AdSdk;
import ad.video.Logger;
import ad.video.Threads;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;

/**
 * Downloads an image off the main thread and sets it on a view.
 */
public final class ImageLoader {
    public final Context context;
    public String url;

    public ImageLoader(Context context) {
        this.context = context;
    }

    public static ImageLoader get(Context context) {
        return new ImageLoader(context);
    }

    public ImageLoader load(String url) {
        this.url = url;
        return this;
    }

    public void into(ImageView view) {
        // Copied before the task is queued, so a later load call on the same loader cannot change
        // the image being fetched.
        String source = url;
        Threads.PoolHolder holder = Threads.poolHolder;
        synchronized (holder.lock) {
            if (holder.pool == null) {
                holder.pool = holder.create();
            }
        }
        holder.pool.executor.execute(() -> {
            try (InputStream in = new URL(source).openStream()) {
                // decodeStream gives null for data it cannot decode, and the view then gets a null
                // bitmap.
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                AdSdk.getInstance().mainHandler.post(() -> view.setImageBitmap(bitmap));
            } catch (Exception e) {
                Logger.log("image " + source + ": " + e.getMessage());
            }
        });
    }
}
