package ad.video;

import android.util.Log;

public final class Logger {
    /**
     * Logs with the SDK's tag, only while log debugging is turned on.
     */
    public static void log(String message) {
        if (AdSdk.getInstance().logDebug) {
            Log.d("AdM_log", message);
        }
    }
}
