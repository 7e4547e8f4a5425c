/*
 * Tests GSVideoActivity and GSVideoPlayer under Robolectric, with the stub's media file made to
 * play for 4 s. show loads a placement, launches the ad from a host activity, creates a surface
 * and idles the main looper so playback starts. playToEnd idles past the media's length, so events
 * are checked both during play and after the end. tearDown frees the shared player held by
 * VideoManager, so one test's playback does not leak into the next. The tests check tracking,
 * pause and resume, clicks, end cards, rewarded closing, playback errors and the player's state
 * rules.
 */
package com.gs.ad.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ad.video.LandscapeAdView;
import ad.video.TestSupport;
import ad.video.VideoAdController;
import ad.video.sdk.VideoManager;

import android.app.Activity;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import adserver.AdServerStub;

import com.gs.ad.view.AdChoiceView;
import com.gs.ad.widget.video.GSVideoPlayer;

import java.time.Duration;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class VideoAdTest {
    private static final String H = AdServerStub.HOST;
    private AdServerStub stub;
    private final List<String> events = TestSupport.events();
    private VideoAdController controller;
    private ActivityController<GSVideoActivity> screen;

    @Before
    public void setUp() throws Exception {
        stub = TestSupport.startSdk();
        // MediaInfo(4000, 0) gives the ad file 4000 ms of length and no prepare delay; media not
        // listed here, such as broken.mp4, fails to play.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(H + "/media/ad.mp4"), new ShadowMediaPlayer.MediaInfo(4000, 0));
    }

    @After
    public void tearDown() {
        // VideoManager is a singleton, so a player left from one test would otherwise remain
        // current in the next.
        GSVideoPlayer.releaseCurrent();
    }

    /** Loads the placement, shows it from a host activity and plays it up to its start. */
    private GSVideoActivity show(String placement, boolean rewarded) throws Exception {
        controller = new VideoAdController(RuntimeEnvironment.getApplication(), placement, TestSupport.recorder(events), rewarded);
        controller.loadAd();
        TestSupport.await(() -> controller.hasValidAd());
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        controller.showAd(host);
        Intent intent = shadowOf(host).getNextStartedActivity();
        // The default is the opposite of the expected value, so a missing extra fails the check.
        assertEquals(rewarded, intent.getBooleanExtra("isReward", !rewarded));
        screen = Robolectric.buildActivity(GSVideoActivity.class, intent).setup();
        GSVideoActivity activity = screen.get();
        // Robolectric creates no real surface, so the listener is called by hand to let playback
        // start.
        activity.player.textureView.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 640, 360);
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Idling 5 s of main looper time passes the 4000 ms media length, so the completion callbacks
     * run.
     */
    private void playToEnd() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
    }

    /**
     * Takes the next intent the activity started; it must be an ACTION_VIEW, and its URL is
     * returned.
     */
    private String opened(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        return intent.getDataString();
    }

    @Test
    public void showPlaysTheVideoAndTracksEachEvent() throws Exception {
        GSVideoActivity activity = show("video", true);
        // Showing uses up the loaded ad.
        assertFalse(controller.hasValidAd());
        assertEquals(GSVideoPlayer.STATE_PLAYING, activity.player.uiState);
        assertEquals(View.GONE, activity.player.progressBar.getVisibility());
        playToEnd();
        assertEquals(GSVideoPlayer.STATE_AUTO_COMPLETE, activity.player.uiState);
        // Start and end are reported once each, in play order, after the show.
        assertEquals("[onVideoAdLoaded [null], onVideoAdPlayShow, onVideoAdPlayStart, onVideoAdPlayEnd]", events.toString());
        List<String> tracked = List.of("GET /track/vast-impression", "GET /track/impression", "GET /track/start",
                "GET /track/firstQuartile", "GET /track/midpoint", "GET /track/thirdQuartile",
                "GET /track/progress-1s", "GET /track/complete");
        TestSupport.await(() -> stub.requests.containsAll(tracked));
        for (String request : tracked) {
            // Each tracker must fire exactly once, so quartile and 1 s progress marks are not
            // repeated as play goes on.
            assertEquals(request, 1, stub.requests.stream().filter(request::equals).count());
        }
    }

    @Test
    public void pauseAndResumeFollowTheActivity() throws Exception {
        GSVideoActivity activity = show("video", false);
        // Pausing the activity pauses the player and the media player and reports the pause
        // tracker; resuming brings both back to playing.
        screen.pause();
        assertTrue(activity.paused);
        assertEquals(GSVideoPlayer.STATE_PAUSE, activity.player.uiState);
        assertFalse(VideoManager.getInstance().mediaPlayer.isPlaying());
        TestSupport.await(() -> stub.requests.contains("GET /track/pause"));
        screen.resume();
        assertFalse(activity.paused);
        assertEquals(GSVideoPlayer.STATE_PLAYING, activity.player.uiState);
        assertTrue(VideoManager.getInstance().mediaPlayer.isPlaying());
    }

    @Test
    public void tapCountsAsClickAndOpensTheClickThrough() throws Exception {
        GSVideoActivity activity = show("video", false);
        // A tap reports a click, opens the click-through and sends both the VAST and the offer
        // click trackers.
        activity.player.performClick();
        assertEquals(H + "/landing", opened(activity));
        assertTrue(events.contains("onVideoAdPlayClicked"));
        TestSupport.await(() -> stub.requests.containsAll(List.of("GET /track/vast-click", "GET /track/click")));
    }

    @Test
    public void endShowsTheAppCardOrTheLandingPageAndTheChoiceBadge() throws Exception {
        GSVideoActivity activity = show("video", false);
        AdChoiceView choice = activity.findViewById(com.gs.R.id.gs_video_choice);
        ImageView badge = (ImageView) choice.getChildAt(0);
        TestSupport.await(() -> badge.getDrawable() != null);
        // The badge opens the choice link from the offer, not the click-through.
        choice.performClick();
        assertEquals(H + "/choice", opened(activity));
        playToEnd();
        // Without a landing body, the end area holds the app card filled from appInfo.
        LandscapeAdView card = (LandscapeAdView) activity.endView.getChildAt(0);
        assertEquals("Example Game", card.titleView.getText().toString());
        assertEquals("A game to try", card.descView.getText().toString());
        TestSupport.await(() -> card.iconView.getDrawable() != null);
        // The card's action goes through the same click path as a tap on the player.
        card.actionView.performClick();
        assertEquals(H + "/landing", opened(activity));
        assertTrue(events.contains("onVideoAdPlayClicked"));

        // A "landbody" object in the offer becomes the landing page, which the end area prefers
        // over the app card.
        stub.offers.put("landing", AdServerStub.vastOffer().put("landbody", new JSONObject().put("html", "<p>landing</p>")));
        activity = show("landing", false);
        playToEnd();
        WebView page = (WebView) activity.endView.getChildAt(0);
        assertEquals("<p>landing</p>", shadowOf(page).getLastLoadDataWithBaseURL().data);
    }

    @Test
    public void rewardedAdClosesOnlyAfterTheEndAndReleasesThePlayer() throws Exception {
        GSVideoActivity activity = show("video", true);
        // A rewarded ad hides close until the video ends.
        assertEquals(View.GONE, activity.closeView.getVisibility());
        playToEnd();
        assertEquals(View.VISIBLE, activity.closeView.getVisibility());
        activity.closeView.performClick();
        assertTrue(events.contains("onVideoAdClosed"));
        assertTrue(activity.isFinishing());
        // Closing releases both VideoManager's media player and its current player.
        assertNull(VideoManager.getInstance().mediaPlayer);
        assertNull(VideoManager.getInstance().currentPlayer);
    }

    @Test
    public void playbackErrorReachesTheHost() throws Exception {
        // Pointing the VAST document at a file with no media info makes playback fail, which is
        // reported as 1007.
        stub.offers.put("broken", AdServerStub.vastOffer().put("vast_content", AdServerStub.vast().replace("ad.mp4", "broken.mp4")));
        GSVideoActivity activity = show("broken", false);
        assertEquals(GSVideoPlayer.STATE_ERROR, activity.player.uiState);
        assertTrue(events.get(events.size() - 1), events.get(events.size() - 1).startsWith("onVideoAdPlayFailed [1007, "));
    }

    @Test
    public void playerStateRules() throws Exception {
        GSVideoPlayer player = show("video", false).player;
        // While this player is current, turning volume off takes effect.
        player.setVolume(false);
        assertFalse(player.volumeOn);
        player.setProgressViewSwitch(false);
        player.setCoverViewSwitch(false);
        // With the progress and cover switches off, neither buffering nor an error shows those
        // views.
        GSVideoPlayer.updateUIState(player, GSVideoPlayer.STATE_PLAYING_BUFFERING_START);
        GSVideoPlayer.updateUIState(player, GSVideoPlayer.STATE_ERROR);
        assertEquals(View.GONE, player.progressBar.getVisibility());
        assertEquals(View.GONE, player.coverView.getVisibility());
        GSVideoPlayer.updateUIState(player, GSVideoPlayer.STATE_PLAYING);

        // A transient focus loss pauses the player; a full loss resets it to NONE and drops it as
        // the current player.
        GSVideoPlayer.handleAudioFocus(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        assertEquals(GSVideoPlayer.STATE_PAUSE, player.uiState);
        GSVideoPlayer.handleAudioFocus(AudioManager.AUDIOFOCUS_LOSS);
        assertEquals(GSVideoPlayer.NONE, player.uiState);
        assertNull(VideoManager.getInstance().currentPlayer);
        player.setVolume(false);
        // After that reset the same setVolume(false) call leaves volumeOn true.
        assertTrue(player.volumeOn);

        player = show("video", false).player;
        // Releasing the current player resets its state, frees the media player and empties its
        // container.
        GSVideoPlayer.releaseCurrent();
        assertEquals(GSVideoPlayer.NONE, player.uiState);
        assertNull(VideoManager.getInstance().mediaPlayer);
        assertEquals(0, player.container.getChildCount());
    }
}
