package ad.video;

import android.content.Context;
import android.webkit.WebSettings;

public final class TaskRunner {
    public interface Callback {
        void onResult(String userAgent);
    }

    /**
     * The init request: hands the callback the device's default web user agent, or null when it
     * can't be had.
     */
    public static void request(Context context, Callback callback) {
        String userAgent = null;
        try {
            userAgent = WebSettings.getDefaultUserAgent(context);
        } catch (Exception e) {
            Logger.log("user agent: " + e.getMessage());
        }
        callback.onResult(userAgent);
    }
}
