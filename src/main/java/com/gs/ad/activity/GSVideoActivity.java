/*
 * Runs a VAST video ad full screen and reports its events to the ad's controller. onCreate reads
 * the VideoData and the reward flag from the launching intent and finds the controller in the
 * shared AdRegistry by the data's key. It then wires the close button, the choice badge and player
 * taps, and starts playback. showEnd fills the end area, and close reports, releases the shared
 * player and finishes. Every later method reads controller and adData, so onCreate must run first.
 */
package com.gs.ad.activity;

import ad.video.AdRegistry;
import ad.video.LandscapeAdView;
import ad.video.VideoAdController;
import ad.video.VideoData;
import ad.video.sdk.ActivityVideoListener;
import ad.video.sdk.ChoiceClickHandler;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.gs.R;
import com.gs.ad.view.AdChoiceView;
import com.gs.ad.widget.video.GSVideoPlayer;

/**
 * Plays a VAST ad and tells its controller what happens; a rewarded ad can be closed only once the
 * video has ended.
 */
public class GSVideoActivity extends Activity {
    public boolean paused;
    public VideoData adData;
    public boolean isReward;
    public VideoAdController controller;
    public GSVideoPlayer player;
    public FrameLayout endView;
    public View closeView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gs_activity_video);
        adData = (VideoData) getIntent().getSerializableExtra("videoData");
        // The extra defaults to false, so an intent without it gives a normal ad whose close
        // button shows at once.
        isReward = getIntent().getBooleanExtra("isReward", false);
        AdRegistry registry = AdRegistry.getInstance();
        // Other threads use the registry too, so the map is read under its lock; the key matches
        // the controller's requestId.
        synchronized (registry.lock) {
            controller = registry.controllers.get(adData.key);
        }
        player = findViewById(R.id.gs_video_player);
        endView = findViewById(R.id.gs_video_end);
        closeView = findViewById(R.id.gs_video_close);
        // A rewarded ad hides close until showEnd shows it, so the user cannot leave before the
        // video ends.
        closeView.setVisibility(isReward ? View.GONE : View.VISIBLE);
        closeView.setOnClickListener(view -> close());
        ((AdChoiceView) findViewById(R.id.gs_video_choice)).setChoiceView(adData.choice);
        player.setOnClickListener(view -> click());
        // The listener is bound to this activity, so player events are routed back to it.
        player.setVideo(adData.mediaUrl, new ActivityVideoListener(this));
        player.play();
        // The show is reported only after playback has been started.
        controller.onVideoAdPlayShow();
    }

    @Override
    protected void onPause() {
        super.onPause();
        player.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        player.resume();
    }

    /**
     * Both a player tap and the end card's action arrive here: the click is reported first, then
     * the click-through link is opened.
     */
    public void click() {
        controller.onVideoAdPlayClicked();
        ChoiceClickHandler.openLink(this, adData.clickThroughUrl);
    }

    /**
     * At the video's end: the landing page when the offer has one, else the app card.
     */
    public void showEnd() {
        // Landing HTML wins over the app card; with neither, the end area is shown empty.
        if (adData.landing != null) {
            WebView landing = new WebView(this);
            landing.loadDataWithBaseURL(null, adData.landing.html, "text/html", "UTF-8", null);
            endView.addView(landing, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        } else if (adData.appInfo != null) {
            LandscapeAdView appView = new LandscapeAdView(this);
            appView.bind(adData.appInfo, view -> click());
            endView.addView(appView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        endView.setVisibility(View.VISIBLE);
        // Close shows here for every ad, and this is the only point where a rewarded ad gets it.
        closeView.setVisibility(View.VISIBLE);
    }

    public void close() {
        // Order matters: report, then free the shared player so the next ad starts clean, then
        // finish.
        controller.onVideoAdClosed();
        GSVideoPlayer.releaseCurrent();
        finish();
    }
}
