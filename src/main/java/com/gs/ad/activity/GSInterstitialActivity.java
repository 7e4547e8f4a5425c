/*
 * Shows a preloaded HTML ad. In onCreate it reads the VideoData extra and uses the ad's key to
 * look up the controller in AdRegistry and the preloaded view in WebViewCache, each under its own
 * lock, then adds the view to its container. The activity becomes the view's event sink, so page
 * errors reach the controller as play failures. Clicks, the close button and the show event also
 * go to the controller. Closing removes the cached view and destroys it before the activity
 * finishes.
 */
package com.gs.ad.activity;

import ad.video.AdEventSink;
import ad.video.AdRegistry;
import ad.video.Logger;
import ad.video.PreloadWebView;
import ad.video.VideoAdController;
import ad.video.VideoData;
import ad.video.WebViewCache;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;

import com.gs.R;
import com.gs.ad.view.AdChoiceView;

/**
 * Shows a preloaded HTML ad and tells its controller what happens.
 */
public class GSInterstitialActivity extends Activity implements AdEventSink {
    public VideoData adData;
    public VideoAdController controller;
    public PreloadWebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gs_activity_interstitial);
        // The extra must be present, because its key selects both the controller and the cached
        // view.
        adData = (VideoData) getIntent().getSerializableExtra("videoData");
        AdRegistry registry = AdRegistry.getInstance();
        synchronized (registry.lock) {
            controller = registry.controllers.get(adData.key);
        }
        WebViewCache cache = WebViewCache.instance;
        synchronized (cache.lock) {
            webView = cache.views.get(adData.key);
        }
        // From here on, page events from the preloaded view come to this activity.
        webView.eventSink = this;
        webView.setOnClickListener(view -> controller.onVideoAdPlayClicked());
        ((ViewGroup) findViewById(R.id.gs_web_container)).addView(webView, 0,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        ((AdChoiceView) findViewById(R.id.gs_web_choice)).setChoiceView(adData.choice);
        findViewById(R.id.gs_web_close).setOnClickListener(view -> onClose());
        // Show is reported before the failed-load check, so a listener sees the show and then the
        // failure.
        controller.onVideoAdPlayShow();
        // A page that failed while it preloaded is told at once.
        if (webView.loadFailed) {
            onError("html ad failed to load");
        }
    }

    @Override
    public void onClose() {
        controller.onVideoAdClosed();
        WebViewCache cache = WebViewCache.instance;
        synchronized (cache.lock) {
            // Removed under the cache lock before it is destroyed, so a later lookup by this key
            // finds no destroyed view.
            cache.views.remove(adData.key);
        }
        webView.destroy();
        finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.log("interstitial destroyed");
    }

    @Override
    public void onError(String message) {
        // An HTML page error has no numeric code, so 0 is passed with the message.
        controller.onVideoAdPlayFailed(0, message);
    }

    @Override
    public void onReady() {
        Logger.log("interstitial ready");
    }

    @Override
    public void onStart() {
        super.onStart();
        Logger.log("interstitial started");
    }

    @Override
    public void onWarning(String message) {
        Logger.log("interstitial warning: " + message);
    }
}
