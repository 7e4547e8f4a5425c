/*
 * Drives VideoAdController.loadAd against the AdServerStub and checks the listener callbacks, the
 * VideoData built from the offer, and the requests the stub receives. Each test starts the stub
 * and a fresh SDK initialized as "app-1". load records events through a proxy listener and waits
 * until a new event arrives, so the steps of a test stay in order. Error cases list the code and
 * message each failure produces and the error URLs reported with it.
 */
package ad.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import adserver.AdServerStub;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LoadAdTest {
    private static final String H = AdServerStub.HOST;
    private AdServerStub stub;
    private final List<String> events = TestSupport.events();

    @Before
    public void setUp() throws Exception {
        stub = TestSupport.startSdk();
    }

    private VideoAdController load(String placement, boolean rewarded) throws Exception {
        VideoAdController controller = new VideoAdController(RuntimeEnvironment.getApplication(), placement,
                TestSupport.recorder(events), rewarded);
        // The count is taken before loading so the wait ends only on a callback from this load.
        int before = events.size();
        controller.loadAd();
        TestSupport.await(() -> events.size() > before);
        return controller;
    }

    @Test
    public void vastOfferLoads() throws Exception {
        VideoAdController controller = load("video", true);
        // A successful load gives onVideoAdLoaded a single null argument.
        assertEquals("[onVideoAdLoaded [null]]", events.toString());
        assertTrue(controller.hasValidAd());
        VideoData data = controller.adData;
        // The data's key is the requestId; GSVideoActivity uses it to find this controller in the
        // registry.
        assertEquals(controller.requestId, data.key);
        assertEquals(H + "/media/ad.mp4", data.mediaUrl);
        assertEquals(H + "/landing", data.clickThroughUrl);
        // URLs from the VAST document come before the offer's own, both for impressions and for
        // clicks.
        assertEquals("[" + H + "/track/vast-impression, " + H + "/track/impression]", data.impressionUrls.toString());
        assertEquals("[" + H + "/track/vast-click, " + H + "/track/click]", data.clickUrls.toString());
        // The [ERRORCODE] macro is kept as is here; the last test shows it filled in when an error
        // is reported.
        assertEquals("[" + H + "/track/vast-error?reason=[ERRORCODE], " + H + "/track/error?reason=[ERRORCODE]]",
                data.errorUrls.toString());
        assertEquals("[" + H + "/track/start]", data.startUrls.toString());
        assertEquals("[" + H + "/track/firstQuartile]", data.firstQuartileUrls.toString());
        assertEquals("[" + H + "/track/midpoint]", data.midpointUrls.toString());
        assertEquals("[" + H + "/track/thirdQuartile]", data.thirdQuartileUrls.toString());
        assertEquals("[" + H + "/track/complete]", data.endUrls.toString());
        assertEquals("[" + H + "/track/pause]", data.pauseTrackers.toString());
        VideoData.OffsetTracker tracker = (VideoData.OffsetTracker) data.offsetTrackers.get(0);
        // The progress tracker's offset is kept in milliseconds: 1 s becomes 1000.
        assertEquals(1000, tracker.offset);
        assertEquals("[" + H + "/track/progress-1s]", tracker.urls.toString());
        assertEquals(H + "/img/choice.png", data.choice.imageUrl);
        assertEquals(H + "/choice", data.choice.clickUrl);
        assertEquals("Example Game", data.appInfo.name);
        // This offer has no landing body, so the end of the video shows the app card.
        assertNull(data.landing);

        // Loading again while an ad is still valid reports success without a second request, so
        // the stub still counts 1.
        controller.loadAd();
        assertEquals("[onVideoAdLoaded [null], onVideoAdLoaded [null]]", events.toString());
        assertEquals(1, stub.requests.size());
    }

    @Test
    public void htmlOfferIsPreloaded() throws Exception {
        VideoAdController controller = load("html", false);
        assertEquals("[onVideoAdLoaded [null]]", events.toString());
        // An HTML offer's WebView is cached under the requestId and already holds the offer's h5
        // markup.
        PreloadWebView webView = WebViewCache.instance.views.get(controller.requestId);
        assertEquals(AdServerStub.htmlOffer().getJSONObject("h5").getString("html"),
                shadowOf(webView).getLastLoadDataWithBaseURL().data);
    }

    @Test
    public void requestCarriesTheSdkValuesAndTheLastServiceId() throws Exception {
        AdSdk.getInstance().setChannel("store");
        load("video", true);
        long serviceId = (Long) Prefs.get(RuntimeEnvironment.getApplication(), "service_id", 0L);
        load("nothing", false);
        assertEquals("[onVideoAdLoaded [null], onVideoAdLoaderError [1002, no fill]]", events.toString());
        // The stub records each request as "METHOD path body"; a limit of 3 keeps a body with
        // spaces whole.
        JSONObject first = new JSONObject(stub.requests.get(0).split(" ", 3)[2]);
        JSONObject second = new JSONObject(stub.requests.get(1).split(" ", 3)[2]);
        assertTrue(stub.requests.get(0).startsWith("POST /api/app/v1?serviceid=3 "));
        assertEquals("app-1", first.getString("app_id"));
        assertEquals("store", first.getString("channel"));
        assertEquals("video", first.getString("placement_id"));
        // ad_type is 0 for the rewarded request and 1 for the non-rewarded one.
        assertEquals(0, first.getInt("ad_type"));
        assertEquals(1, second.getInt("ad_type"));
        assertEquals(Prefs.get(RuntimeEnvironment.getApplication(), "uuid", ""), first.getString("uuid"));
        assertFalse(first.getString("uuid").isEmpty());
        // The user agent sent is the string InitTask produced at initialization.
        assertEquals(InitTask.instance.result, first.getString("user_agent"));
        assertTrue(serviceId > 0);
        // The service id saved after the first response is sent back in the next request.
        assertEquals(serviceId, second.getLong("service_id"));
    }

    @Test
    public void loadErrorsReachTheListener() throws Exception {
        // After the reset the SDK is not initialized, so this load fails with 1004.
        TestSupport.resetSdk();
        load("video", false);
        AdSdk.getInstance().initialize(RuntimeEnvironment.getApplication(), "app-1");
        load("", false);
        JSONArray errorUrl = new JSONArray().put(H + "/track/offer-error?reason=[ERRORCODE]");
        // An offer with neither VAST nor HTML content fails with 1010 and reports to its error
        // URL.
        stub.offers.put("neither", new JSONObject().put("thd_error_cb_urls", errorUrl));
        load("neither", false);
        stub.offers.put("bad-vast", new JSONObject().put("vast_content", "not xml").put("thd_error_cb_urls", errorUrl));
        load("bad-vast", false);
        // The stub has no "no-media" offer yet, so this first load is a no-fill; the offer added
        // next has its MediaFiles removed, and reloading gives 403.
        VideoAdController noMedia = load("no-media", false);
        stub.offers.put("no-media", AdServerStub.vastOffer().put("vast_content",
                AdServerStub.vast().replaceAll("<MediaFiles>.*</MediaFiles>", "")));
        noMedia.loadAd();
        // The wait ends once both callbacks from the no-media controller have been recorded.
        TestSupport.await(() -> events.size() == 6);
        assertFalse(noMedia.hasValidAd());
        // An empty JSON object counts as a missing body (1005); a 500 status gives 1001.
        stub.response = "{}";
        load("video", false);
        stub.status = 500;
        load("video", false);
        assertEquals("[onVideoAdLoaderError [1004, sdk is not initialized], "
                + "onVideoAdLoaderError [1003, placementId is empty], "
                + "onVideoAdLoaderError [1010, load success,check failure,reason:content is null], "
                + "onVideoAdLoaderError [1006, Parse Vast xml error -1], "
                + "onVideoAdLoaderError [1002, no fill], "
                + "onVideoAdLoaderError [403, Parse Vast xml error -2], "
                + "onVideoAdLoaderError [1005, body is null], "
                + "onVideoAdLoaderError [1001, HTTP status 500 , 500]]", events.toString());
        // Error reports fill [ERRORCODE] with the form-encoded message, so spaces become "+",
        // commas "%2C" and colons "%3A". A VAST failure reaches both the VAST and the offer error
        // URLs.
        TestSupport.await(() -> stub.requests.containsAll(List.of(
                "GET /track/offer-error?reason=load+success%2Ccheck+failure%2Creason%3Acontent+is+null",
                "GET /track/offer-error?reason=Parse+Vast+xml+error+-1",
                "GET /track/vast-error?reason=Parse+Vast+xml+error+-2",
                "GET /track/error?reason=Parse+Vast+xml+error+-2")));
    }
}
