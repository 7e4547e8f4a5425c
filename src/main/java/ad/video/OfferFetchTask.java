/*
 * Background task that posts an ad request to the offer endpoint and turns the JSON reply into
 * Offer objects for a VideoAdController. runTask builds an HttpRequest whose RequestBody is made
 * from the context and the AdRequest, and the reply is handled inside that request's callback.
 * Every outcome goes to the listener, which is cast to VideoAdController, so it must be one. That
 * outcome is onOffersLoaded with a non-empty list, or reportError with 1001 for transport or parse
 * failures, 1005 for empty data or body, and 1002 when no offers came back.
 */
package ad.video;

import ad.video.sdk.ChoiceInfo;

import android.content.Context;
import android.text.TextUtils;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public final class OfferFetchTask extends BaseTask {
    /**
     * Optional override of the request URL; if it is empty when the task runs, runTask puts the
     * built-in default here.
     */
    public String endpoint;
    /**
     * Receiver of all results; it must be set before the task runs, because when it is null every
     * outcome is dropped.
     */
    public OfferCallback listener;
    public final AdRequest request;
    public final Context context;

    public OfferFetchTask(Context context, AdRequest request) {
        this.request = request;
        this.context = context;
    }

    /**
     * Reads JSON array text into a list of its elements as strings, for example ["a","b"] gives
     * [a, b]. Null, empty or non-array text gives an empty list, and if reading an element throws,
     * the elements read before it are kept.
     */
    public static ArrayList parseStringArray(String str) {
        ArrayList arrayList = new ArrayList();
        if (!TextUtils.isEmpty(str)) {
            try {
                JSONArray jsonArray = new JSONArray(str);
                if (jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        arrayList.add(jsonArray.getString(i));
                    }
                }
            } catch (Exception unused) {
            }
        }
        return arrayList;
    }

    @Override
    public final void runTask() {
        // Filling the default here, not in the constructor, lets a caller set its own endpoint
        // between construction and running.
        if (TextUtils.isEmpty(this.endpoint)) {
            this.endpoint = "https://api.adserver.example/api/app/v1?serviceid=3";
        }
        HttpRequest httpRequest = new HttpRequest(this.endpoint, 2);
        httpRequest.body = new RequestBody(this.context, this.request);
        httpRequest.callback = new HttpRequest.Callback() {
            @Override
            public final void onFailure(int code, Throwable th) {
                // Transport failures become 1001 with the throwable's message and the code joined
                // by " , ", e.g. "timeout" and 500 give "timeout , 500"; a null message shows as
                // "null".
                OfferCallback callback = OfferFetchTask.this.listener;
                if (callback != null) {
                    String message = th.getMessage() + " , " + code;
                    ((VideoAdController) callback).reportError(1001, message);
                }
            }

            @Override
            public final void onSuccess(String str) {
                // Null or empty response text is reported as 1005 before any parsing.
                if (TextUtils.isEmpty(str)) {
                    OfferCallback callback = OfferFetchTask.this.listener;
                    if (callback != null) {
                        ((VideoAdController) callback).reportError(1005, "data is null");
                    }
                    return;
                }
                try {
                    JSONObject root = new JSONObject(str);
                    try {
                        // The request id is saved under the service_id preference; a missing
                        // res_status makes optJSONObject return null, and the resulting exception
                        // is swallowed so parsing still continues.
                        long reqId = root.optJSONObject("res_status").optLong("req_id");
                        Prefs.putLong(OfferFetchTask.this.context, "service_id", reqId);
                    } catch (Exception unused) {
                    }
                    // The body is text mapped byte for byte through ISO-8859-1, passed through
                    // BodyCodec.decode, then read back as UTF-8 JSON; a missing or empty body
                    // leaves body null.
                    String encodedBody = root.optString("body");
                    JSONObject body = null;
                    if (!TextUtils.isEmpty(encodedBody)) {
                        String decodedBody = new String(BodyCodec.decode(encodedBody.getBytes(StandardCharsets.ISO_8859_1)), StandardCharsets.UTF_8);
                        body = new JSONObject(decodedBody);
                    }
                    if (body == null) {
                        OfferCallback callback = OfferFetchTask.this.listener;
                        if (callback != null) {
                            ((VideoAdController) callback).reportError(1005, "body is null");
                        }
                        return;
                    }
                    JSONArray offers = body.optJSONArray("offers");
                    // A missing or empty offers array means no fill, code 1002.
                    if (offers == null || offers.length() <= 0) {
                        OfferCallback callback = OfferFetchTask.this.listener;
                        if (callback != null) {
                            ((VideoAdController) callback).reportError(1002, "no fill");
                        }
                        return;
                    }
                    ArrayList offerList = new ArrayList();
                    // Each optional part of an offer is parsed in its own try block, so a bad h5,
                    // app, landbody or choice object drops only that part and the offer is still
                    // built.
                    for (int i = 0; i < offers.length(); i++) {
                        // getJSONObject throws rather than returning null when an element is not
                        // an object, which ends the whole parse in the outer catch with 1001.
                        JSONObject item = offers.getJSONObject(i);
                        if (item == null) {
                            continue;
                        }
                        H5Content h5 = null;
                        try {
                            JSONObject h5Json = item.optJSONObject("h5");
                            if (h5Json != null) {
                                String html = h5Json.optString("html");
                                if (!TextUtils.isEmpty(html)) {
                                    h5 = new H5Content(html);
                                }
                            }
                        } catch (Exception e) {
                        }
                        AppInfo app = null;
                        try {
                            JSONObject appJson = item.optJSONObject("app");
                            if (appJson != null) {
                                String packageName = appJson.optString("pkgname");
                                String icon = appJson.optString("icon");
                                String description = appJson.optString("description");
                                String name = appJson.optString("name");
                                // optDouble gives NaN when rate or store_rating is missing, and
                                // optString gives empty text for missing strings.
                                double rate = appJson.optDouble("rate");
                                double storeRating = appJson.optDouble("store_rating");
                                String installs = appJson.optString("installs");
                                String size = appJson.optString("size");
                                String appType = appJson.optString("app_type");
                                // An app entry is kept only when it has an icon.
                                if (!TextUtils.isEmpty(icon)) {
                                    app = new AppInfo(packageName, icon, description, name, rate, storeRating, installs, size, appType);
                                }
                            }
                        } catch (Exception e) {
                        }
                        LandingContent landing = null;
                        try {
                            JSONObject landingJson = item.optJSONObject("landbody");
                            if (landingJson != null) {
                                String html = landingJson.optString("html");
                                if (!TextUtils.isEmpty(html)) {
                                    landing = new LandingContent(html);
                                }
                            }
                        } catch (Exception e) {
                        }
                        ChoiceInfo choice = null;
                        try {
                            JSONObject choiceJson = item.optJSONObject("choice");
                            if (choiceJson != null) {
                                int width = choiceJson.optInt("w");
                                int height = choiceJson.optInt("h");
                                String icon = choiceJson.optString("icon");
                                String fileUrl = choiceJson.optString("fileurl");
                                // A choice needs both a file URL and an icon; missing width or
                                // height default to 0.
                                if (!TextUtils.isEmpty(fileUrl) && !TextUtils.isEmpty(icon)) {
                                    choice = new ChoiceInfo(width, height, icon, fileUrl);
                                }
                            }
                        } catch (Exception e) {
                        }
                        try {
                            JSONObject nativeJson = item.optJSONObject("native_offer");
                            if (nativeJson != null) {
                                nativeJson.optString("click_url");
                                nativeJson.optString("desc_button");
                                nativeJson.optString("recommend_mes");
                                JSONObject creatives = nativeJson.optJSONObject("creatives");
                                JSONArray largeCreatives = creatives.optJSONArray("1200x627");
                                JSONArray tallCreatives = creatives.optJSONArray("320x627");
                                JSONArray wideCreatives = creatives.optJSONArray("640x360");
                                if (largeCreatives != null) {
                                    largeCreatives.getString(0);
                                } else if (tallCreatives != null) {
                                    tallCreatives.getString(0);
                                } else if (wideCreatives != null) {
                                    wideCreatives.getString(0);
                                }
                            }
                        } catch (Exception e) {
                        }
                        // Escaped quotes in the VAST text are turned back into plain quotes, so a
                        // backslash followed by a quote becomes just the quote.
                        String vastContent = item.optString("vast_content").replace("\\\"", "\"");
                        String packageName = item.optString("pkgname");
                        String impressionUrls = item.optString("thd_imp_cb_urls");
                        String clickUrls = item.optString("thd_click_cb_urls");
                        String deeplinkUrl = item.optString("deeplink_url");
                        String deeplinkUrls = item.optString("thd_deeplink_cb_urls");
                        String deeplinkFailUrls = item.optString("thd_deeplink_fail_cb_urls");
                        String errorUrls = item.optString("thd_error_cb_urls");
                        // A missing bid becomes NaN.
                        double bid = item.optDouble("bid");
                        // Each tracking field holds JSON array text that is split into a list
                        // here; a missing field is empty text and so gives an empty list.
                        offerList.add(new Offer(h5, app, landing, choice, vastContent, packageName, bid,
                                parseStringArray(impressionUrls),
                                parseStringArray(clickUrls), deeplinkUrl,
                                parseStringArray(deeplinkUrls),
                                parseStringArray(deeplinkFailUrls),
                                parseStringArray(errorUrls)));
                    }
                    // Only a non-empty list reaches onOffersLoaded; an empty one is reported as no
                    // fill.
                    if (offerList.size() > 0) {
                        OfferCallback callback = OfferFetchTask.this.listener;
                        if (callback != null) {
                            ((VideoAdController) callback).onOffersLoaded(offerList);
                        }
                        return;
                    }
                    OfferCallback callback = OfferFetchTask.this.listener;
                    if (callback != null) {
                        ((VideoAdController) callback).reportError(1002, "no fill");
                    }
                } catch (Exception e) {
                    // Any other exception, such as a body that fails to decode or is not JSON, is
                    // reported as 1001 with its message.
                    OfferCallback callback = OfferFetchTask.this.listener;
                    if (callback != null) {
                        String message = e.getMessage();
                        ((VideoAdController) callback).reportError(1001, message);
                    }
                }
            }
        };
        httpRequest.blocking = true;
        httpRequest.run();
    }

    @Override
    public final void onError(Throwable th) {
    }

    @Override
    public final void onComplete() {
    }
}
