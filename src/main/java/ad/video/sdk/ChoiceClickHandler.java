package ad.video.sdk;

import ad.video.Logger;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public final class ChoiceClickHandler {
    /**
     * Opens the URL outside the app; a URL nothing can open is only logged.
     */
    public static void openLink(Context context, String url) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            Logger.log("open link: " + e.getMessage());
        }
    }
}
