/*
 * Fills itself in the constructor. A JSONException stops at the failing key and is only logged, so
 * the keys already put are kept.
 */
package ad.video;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The JSON an ad request posts: the request's values and those the SDK stores for it.
 */
public final class RequestBody extends JSONObject {
    public RequestBody(Context context, AdRequest request) {
        try {
            put("app_id", request.appId);
            put("channel", request.channel);
            put("placement_id", request.placementId);
            put("version_code", request.versionCode);
            put("version_name", request.versionName);
            put("debug", request.debug);
            put("ad_type", request.adType);
            // Each default applies unless a value of the default's type is stored: a String for
            // uuid and a Long for service_id.
            put("uuid", Prefs.get(context, "uuid", ""));
            put("service_id", Prefs.get(context, "service_id", 0L));
            // org.json's put removes a key whose value is null, so when the result is null the
            // body has no user_agent.
            put("user_agent", InitTask.instance.result);
        } catch (JSONException e) {
            Logger.log("request body: " + e.getMessage());
        }
    }
}
