/*
 * Drives one video or interstitial ad from request through playback and passes results to the
 * app's VideoAdListener. loadAd checks SDK state and settings, then queues an OfferFetchTask whose
 * results come back through onOffersLoaded or reportError. onOffersLoaded takes the first offer
 * and either hands VAST text to VastLoader, whose result arrives in handleLoadResult, or builds
 * VideoData from the offer's HTML and preloads it in a cached web view. showAd registers this
 * controller under the request key and starts an activity; playback callbacks then fire tracking
 * URLs from adData before passing events on.
 */
package ad.video;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.gs.ad.activity.GSInterstitialActivity;
import com.gs.ad.activity.GSVideoActivity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

public final class VideoAdController implements OfferCallback, VideoAdListener {
    public final Context context;
    public final VideoAdListener listener;
    /**
     * True for rewarded video: loadAd sends adType 0 for it and 1 otherwise, and showAd passes it
     * as the isReward extra.
     */
    public final boolean rewarded;
    public final String placementId;
    /**
     * First offer of the latest response; onVideoAdLoaderError takes its error URLs from here when
     * adData is null.
     */
    public Offer offer;
    /**
     * Loaded ad data; hasValidAd treats it as usable until it is marked shown.
     */
    public VideoData adData;
    /**
     * A per-controller key of the form KEY- followed by a random UUID; the HTML path stores it as
     * the VideoData key used for the web view cache and the registry.
     */
    public final String requestId = StringBuilders.builderOf("KEY-")
            .append(UUID.randomUUID().toString())
            .toString();

    public VideoAdController(Context context, String placementId, VideoAdListener listener, boolean rewarded) {
        this.context = context;
        this.placementId = placementId;
        this.listener = listener;
        this.rewarded = rewarded;
    }

    /**
     * VAST loader result. It assumes offer is already set, which onOffersLoaded does before
     * starting the loader. The offer's extras are copied onto the result, when there is one, before
     * the listener is told.
     */
    private void handleLoadResult(boolean success, VideoData videoData, String errorText, int errorCode) {
        if (videoData != null) {
            videoData.choice = offer.choice;
            videoData.appInfo = offer.app;
            videoData.landing = offer.landing;
        }
        // Stored even on failure, so onVideoAdLoaderError takes its error URLs from this data
        // rather than from the raw offer; a failed load is dropped after that.
        adData = videoData;
        if (success) {
            VideoAdListener callback = listener;
            if (callback != null) {
                callback.onVideoAdLoaded(null);
            }
        } else {
            onVideoAdLoaderError(errorCode, errorText);
            adData = null;
        }
    }

    public final void loadAd() {
        // Checks run in order: SDK ready, else 1004; an unshown ad already held is reported as
        // loaded again with no new request; then appId and placementId must be present, else 1003.
        if (!AdSdk.getInstance().sdkReady) {
            onVideoAdLoaderError(1004, "sdk is not initialized");
            return;
        }
        if (hasValidAd()) {
            VideoAdListener callback = listener;
            if (callback != null) {
                callback.onVideoAdLoaded(null);
            }
            return;
        }
        String message;
        if (TextUtils.isEmpty(AdSdk.getInstance().appId)) {
            message = "appId is empty";
        } else {
            if (!TextUtils.isEmpty(placementId)) {
                String appId = AdSdk.getInstance().appId;
                String channel = AdSdk.getInstance().channel;
                String placement = placementId;
                boolean debugEnabled = AdSdk.getInstance().adDebug;

                AdRequest.Builder builder = new AdRequest.Builder();
                builder.appId = appId;
                builder.channel = channel;
                builder.placementId = placement;
                builder.versionCode = 33;
                builder.versionName = "3.7.5.3";
                builder.debug = debugEnabled;
                // Rewarded maps to adType 0, anything else to 1.
                builder.adType = (!rewarded) ? 1 : 0;
                AdRequest request = new AdRequest(builder);
                OfferFetchTask loader = new OfferFetchTask(context, request);
                // The task reports back through this field, so it is set before the task is
                // queued.
                loader.listener = this;
                Threads.PoolHolder holder = Threads.poolHolder;
                // The shared pool is created on first use with the same double-checked locking as
                // in TrackingReporter.
                if (holder.pool == null) {
                    synchronized (holder.lock) {
                        if (holder.pool == null) {
                            holder.pool = holder.create();
                        }
                    }
                }
                holder.pool.executor.execute(loader);
                return;
            }
            message = "placementId is empty";
        }
        onVideoAdLoaderError(1003, message);
    }

    @Override
    public final void onVideoAdLoaderError(int code, String reason) {
        // Error URLs fire before the listener is told; when neither adData nor offer is set yet,
        // as in the 1004 check, nothing fires. String.valueOf turns a null reason into the text
        // "null".
        if (adData != null) {
            // Report error URLs from final ad data
            List replacedUrls = TrackingReporter.replaceErrorCode(
                    String.valueOf(reason),
                    adData.errorUrls);
            TrackingReporter.reportUrls(replacedUrls);
        } else if (offer != null) {
            // Report error URLs from offer if ad data unavailable
            List replacedUrls = TrackingReporter.replaceErrorCode(
                    String.valueOf(reason),
                    offer.errorUrls);
            TrackingReporter.reportUrls(replacedUrls);
        }
        VideoAdListener callback = listener;
        if (callback != null) {
            callback.onVideoAdLoaderError(code, reason);
        }
    }

    /**
     * Entry point used by OfferFetchTask for fetch failures; it behaves like onVideoAdLoaderError.
     */
    public final void reportError(int code, String reason) {
        onVideoAdLoaderError(code, reason);
    }

    public final void onOffersLoaded(ArrayList offers) {
        // Only the first offer is used; OfferFetchTask sends this method only non-empty lists.
        offer = (Offer) offers.get(0);

        // VAST-based flow
        if (!TextUtils.isEmpty(offer.vastContent)) {
            // offer is set just above because handleLoadResult reads its choice, app and landing.
            VastLoader.loadVast(context, offer, requestId, this::handleLoadResult);
            return;
        }

        // HTML-based flow
        H5Content h5Content = offer.h5;
        // Without VAST text, HTML content is required; otherwise 1010 is reported.
        if (h5Content == null || TextUtils.isEmpty(h5Content.html)) {
            onVideoAdLoaderError(1010, "load success,check failure,reason:content is null");
            return;
        }

        VideoData videoData = new VideoData();
        videoData.key = requestId;

        // Populate all data streams from offer
        videoData.h5 = offer.h5;
        videoData.choice = offer.choice;
        // Tracking lists are copied into new lists, and a null list on the offer stays null on the
        // data.
        if (offer.impressionUrls != null) {
            videoData.impressionUrls = new ArrayList();
            videoData.impressionUrls.addAll(offer.impressionUrls);
        }
        if (offer != null && offer.clickUrls != null) {
            videoData.clickUrls = new ArrayList();
            videoData.clickUrls.addAll(offer.clickUrls);
        }
        if (offer != null && offer.errorUrls != null) {
            videoData.errorUrls = new ArrayList();
            videoData.errorUrls.addAll(offer.errorUrls);
        }
        // adData is set before preloading because the key and HTML are read from it below.
        adData = videoData;

        // Preload web view content
        if (adData.h5 != null && !TextUtils.isEmpty(adData.h5.html)) {
            PreloadWebView webView = new PreloadWebView(context);
            String html = adData.h5.html;
            try {
                if (!TextUtils.isEmpty(html)) {
                    webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
                }
            } catch (Exception ex) {
                // A load that throws marks the view failed, stops it and passes the message to its
                // event sink, but the view is still cached and the ad is still reported as loaded.
                String errMsg = ex.getMessage();
                webView.loadFailed = true;
                webView.stopLoading();
                AdEventSink sink = webView.eventSink;
                if (sink != null) {
                    sink.onError(errMsg);
                }
            }
            if (WebViewCache.instance == null) {
                synchronized (WebViewCache.class) {
                    if (WebViewCache.instance == null) {
                        WebViewCache.instance = new WebViewCache();
                    }
                }
            }
            WebViewCache cache = WebViewCache.instance;
            String key = adData.key;
            // The preloaded view is cached under the request key so it can be looked up by the
            // same key later.
            if (!TextUtils.isEmpty(key)) {
                synchronized (cache.lock) {
                    cache.views.put(key, webView);
                }
            }
        }
        VideoAdListener callback = listener;
        if (callback != null) {
            callback.onVideoAdLoaded(null);
        }
    }

    public final void showAd(Activity activity) {
        // Does nothing unless an unshown ad is held.
        if (!hasValidAd()) return;
        try {
            AdRegistry registry = AdRegistry.getInstance();
            String key = adData.key;
            if (!TextUtils.isEmpty(key)) {
                // The controller is registered under the same key that travels inside the
                // videoData extra.
                synchronized (registry.lock) {
                    registry.controllers.put(key, this);
                }
            }

            Intent intent = new Intent();
            // HTML content selects the interstitial activity, anything else the video activity.
            if (adData.h5 != null && !TextUtils.isEmpty(adData.h5.html)) {
                intent.setClass(context, GSInterstitialActivity.class);
            } else {
                intent.setClass(context, GSVideoActivity.class);
            }
            intent.putExtra("videoData", adData);
            intent.putExtra("isReward", rewarded);
            activity.startActivity(intent);
        } catch (Exception ex) {
        }
    }

    /**
     * Stays true from load until onVideoAdPlayShow marks the data shown, after which loadAd
     * fetches a new ad instead of reusing this one.
     */
    public final boolean hasValidAd() {
        return adData != null && !adData.shown;
    }

    @Override
    public final void onVideoAdClosed() {
        VideoAdListener callback = listener;
        if (callback != null) {
            callback.onVideoAdClosed();
        }
    }

    @Override
    public final void onVideoAdLoaded(String info) {
        // The incoming info is dropped and null is passed on.
        VideoAdListener callback = listener;
        if (callback != null) {
            callback.onVideoAdLoaded(null);
        }
    }

    @Override
    public final void onVideoAdPlayFailed(int code, String reason) {
        VideoAdListener callback = listener;
        if (callback != null) {
            // The listener always receives code 1007, whatever code arrived.
            callback.onVideoAdPlayFailed(1007, reason);
        }
    }

    @Override
    public final void onVideoAdPlayShow() {
        if (adData != null) {
            // Marking shown here makes hasValidAd false before the impression URLs fire.
            adData.shown = true;
            TrackingReporter.reportUrls(adData.impressionUrls);
        }
        VideoAdListener callback = listener;
        if (callback != null) {
            callback.onVideoAdPlayShow();
        }
    }

    @Override
    public final void onVideoAdPlayEnd() {
        if (adData != null) {
            TrackingReporter.reportUrls(adData.endUrls);
        }
        VideoAdListener callback = listener;
        if (callback != null) {
            callback.onVideoAdPlayEnd();
        }
    }

    @Override
    public final void onVideoAdPlayStart() {
        if (adData != null) {
            TrackingReporter.reportUrls(adData.startUrls);
        }
        VideoAdListener callback = listener;
        if (callback != null) {
            callback.onVideoAdPlayStart();
        }
    }

    @Override
    public final void onVideoAdPlayProgress(int percentage) {
    }

    /**
     * Quartile and midpoint events only fire tracking URLs; the listener is not told.
     */
    @Override
    public final void onVideoAdPlayOneQuarter() {
        if (adData != null) {
            TrackingReporter.reportUrls(adData.firstQuartileUrls);
        }
    }

    @Override
    public final void onVideoAdPlayMiddlePoint() {
        if (adData != null) {
            TrackingReporter.reportUrls(adData.midpointUrls);
        }
    }

    @Override
    public final void onVideoAdPlayThreeQuarter() {
        if (adData != null) {
            TrackingReporter.reportUrls(adData.thirdQuartileUrls);
        }
    }

    @Override
    public final void onVideoAdPlayStop() {
        // Stop not used
    }

    @Override
    public final void onVideoAdPlayClicked() {
        if (adData != null) {
            TrackingReporter.reportUrls(adData.clickUrls);
        }
        VideoAdListener callback = listener;
        if (callback != null) {
            callback.onVideoAdPlayClicked();
        }
    }

    @Override
    public final void onVideoAdPlayOffset(int offsetMs) {
        if (adData == null) return;
        List offsetConfigs = adData.offsetTrackers;
        if (offsetConfigs != null) {
            Iterator iter = offsetConfigs.iterator();
            while (iter.hasNext()) {
                VideoData.OffsetTracker offsetCfg = (VideoData.OffsetTracker) iter.next();
                // Every tracker whose offset equals the reported value fires, so two trackers at
                // 5000 both fire when 5000 arrives, and a value between trackers fires none.
                if (offsetCfg != null && offsetCfg.offset == offsetMs) {
                    TrackingReporter.reportUrls(offsetCfg.urls);
                }
            }
        }
    }
}
