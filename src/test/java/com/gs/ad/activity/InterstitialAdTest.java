/*
 * Tests GSInterstitialActivity showing a preloaded HTML offer. setUp loads the "html" placement
 * and waits for it, calls showAd from a bare host activity, and builds the interstitial from the
 * intent the host started. Each test then runs the activity's lifecycle with setup. The tests
 * cover reuse of the cached WebView, links, error and close reporting, logging and the choice
 * badge.
 */
package com.gs.ad.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ad.video.AdSdk;
import ad.video.TestSupport;
import ad.video.VideoAdController;
import ad.video.WebViewCache;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import adserver.AdServerStub;

import com.gs.R;
import com.gs.ad.view.AdChoiceView;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class InterstitialAdTest {
    private AdServerStub stub;
    private final List<String> events = TestSupport.events();
    private VideoAdController controller;
    private ActivityController<GSInterstitialActivity> screen;

    @Before
    public void setUp() throws Exception {
        stub = TestSupport.startSdk();
        controller = new VideoAdController(RuntimeEnvironment.getApplication(), "html", TestSupport.recorder(events), false);
        controller.loadAd();
        // Waiting for a valid ad ensures the preloaded WebView is in the cache before the show.
        TestSupport.await(() -> controller.hasValidAd());
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        controller.showAd(host);
        // buildActivity runs no lifecycle yet, so each test can set things up before calling
        // setup.
        screen = Robolectric.buildActivity(GSInterstitialActivity.class, shadowOf(host).getNextStartedActivity());
    }

    /**
     * Returns the client set on the activity's WebView, so tests can call its callbacks directly.
     */
    private WebViewClient client() {
        return shadowOf(screen.get().webView).getWebViewClient();
    }

    @Test
    public void showsThePreloadedPage() throws Exception {
        GSInterstitialActivity activity = screen.setup().get();
        // The activity reuses the cached WebView instead of creating one, sends its events to
        // itself and puts it in the page container.
        assertSame(WebViewCache.instance.views.get(controller.requestId), activity.webView);
        assertSame(activity, activity.webView.eventSink);
        assertSame(activity.findViewById(R.id.gs_web_container), activity.webView.getParent());
        // Showing uses up the ad, so the controller has no valid ad left.
        assertFalse(controller.hasValidAd());
        assertEquals("[onVideoAdLoaded [null], onVideoAdPlayShow]", events.toString());
        TestSupport.await(() -> stub.requests.contains("GET /track/html-impression"));
    }

    @Test
    public void linkOpensOutsideAndCountsAsClick() throws Exception {
        GSInterstitialActivity activity = screen.setup().get();
        // Returning true means the WebView does not navigate itself: the link opens in an
        // ACTION_VIEW intent and is reported as a click.
        assertTrue(client().shouldOverrideUrlLoading(activity.webView, AdServerStub.HOST + "/landing"));
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(AdServerStub.HOST + "/landing", intent.getDataString());
        assertEquals("onVideoAdPlayClicked", events.get(events.size() - 1));
        TestSupport.await(() -> stub.requests.contains("GET /track/html-click"));
    }

    @Test
    public void loadErrorAndCloseReachTheHostAndOtherEventsTheLog() throws Exception {
        AdSdk.getInstance().setLogDebug(true);
        GSInterstitialActivity activity = screen.setup().get();
        // A finished page only writes the "ready" log line; it sends no listener event.
        client().onPageFinished(activity.webView, null);
        // A load error reaches the host as 1007 with the error's description.
        client().onReceivedError(activity.webView, -2, "net::ERR_FAILED", AdServerStub.HOST);
        activity.findViewById(R.id.gs_web_close).performClick();
        screen.destroy();
        assertEquals("[onVideoAdLoaded [null], onVideoAdPlayShow, onVideoAdPlayFailed [1007, net::ERR_FAILED], "
                + "onVideoAdClosed]", events.toString());
        assertTrue(activity.isFinishing());
        // Destroying the activity removes its WebView from the cache.
        assertFalse(WebViewCache.instance.views.containsKey(controller.requestId));
        assertEquals("[turn on log, interstitial started, interstitial ready, interstitial destroyed]",
                ShadowLog.getLogsForTag("AdM_log").stream().map(item -> item.msg)
                        .filter(msg -> !msg.startsWith("initialize")).toList().toString());
    }

    @Test
    public void choiceBadgeShowsTheOffersImage() throws Exception {
        AdChoiceView choice = screen.setup().get().findViewById(R.id.gs_web_choice);
        ImageView badge = (ImageView) choice.getChildAt(0);
        // The badge image is fetched from the stub in the background, hence the wait.
        TestSupport.await(() -> badge.getDrawable() != null);
        assertTrue(stub.requests.contains("GET /img/choice.png"));
    }
}
