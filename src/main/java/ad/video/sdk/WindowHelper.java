package ad.video.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

public final class WindowHelper {
    /**
     * The Activity behind the context, or null when there is none.
     */
    public static Activity of(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
