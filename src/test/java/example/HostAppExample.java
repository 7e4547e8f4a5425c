/*
 * Drives the SDK end to end on Robolectric against a local HTTPS ad server, printing each callback
 * and finally each request the server logged. It first initializes the SDK. It then loads, shows,
 * plays, taps and closes a video ad, shows and closes an HTML ad, and loads a placement that has
 * no offer. Each step waits for the previous asynchronous result, because showing needs a loaded
 * ad and each screen is built from the intent that showAd started.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import ad.video.AdSdk;
import ad.video.InitTask;
import ad.video.TestSupport;
import ad.video.VideoAdController;

import android.app.Activity;
import android.app.Application;
import android.graphics.SurfaceTexture;
import android.os.Looper;

import adserver.AdServerStub;

import com.gs.R;
import com.gs.ad.activity.GSInterstitialActivity;
import com.gs.ad.activity.GSVideoActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * The example host app, not part of the default test run (it asserts nothing): a rewarded VAST
 * video played to its end, tapped and closed, an HTML ad shown and closed, then a placement with
 * no offer. Prints each callback the host's listener gets and each request the stand-in received.
 */
@RunWith(RobolectricTestRunner.class)
public class HostAppExample {
    @Test
    public void run() throws Exception {
        AdServerStub stub = AdServerStub.start();
        // Making the server's certificate trusted by the JVM default factory lets the SDK's HTTPS
        // calls reach it.
        HttpsURLConnection.setDefaultSSLSocketFactory(stub.clientTrust());
        Application app = RuntimeEnvironment.getApplication();
        AdSdk.getInstance().initialize(app, "example-app");
        // Loads need a finished initialization, so this blocks until InitTask publishes a result.
        TestSupport.await(() -> InitTask.instance.result != null);
        // The subclass prints each event as the recorder adds it. The synchronized wrapper still
        // calls this add, so printing is guarded when callbacks come from other threads.
        List<String> events = Collections.synchronizedList(new ArrayList<String>() {
            @Override
            public boolean add(String event) {
                System.out.println("host listener: " + event);
                return super.add(event);
            }
        });
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();

        // AdServerStub.start() maps the "video" placement to a VAST offer.
        VideoAdController video = new VideoAdController(app, "video", TestSupport.recorder(events), true);
        video.loadAd();
        TestSupport.await(video::hasValidAd);
        // The device's part: the decoder knows the media, and the texture view gets its surface.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video.adData.mediaUrl), new ShadowMediaPlayer.MediaInfo(4000, 0));
        video.showAd(host);
        GSVideoActivity videoScreen = Robolectric.buildActivity(GSVideoActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        // The listener is called directly with a new SurfaceTexture, which hands the player a
        // surface.
        videoScreen.player.textureView.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 640, 360);
        // Five seconds on the main looper runs past the 4000 ms media duration registered above,
        // so playback ends before the tap and close.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        videoScreen.player.performClick();
        videoScreen.closeView.performClick();

        VideoAdController html = new VideoAdController(app, "html", TestSupport.recorder(events), false);
        html.loadAd();
        TestSupport.await(html::hasValidAd);
        html.showAd(host);
        GSInterstitialActivity htmlScreen = Robolectric.buildActivity(GSInterstitialActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        htmlScreen.findViewById(R.id.gs_web_close).performClick();

        // The "nothing" placement has no offer, so the server returns an empty offers array.
        new VideoAdController(app, "nothing", TestSupport.recorder(events), false).loadAd();
        TestSupport.await(() -> events.get(events.size() - 1).startsWith("onVideoAdLoaderError"));
        TestSupport.await(() -> stub.requests.contains("GET /track/html-impression"));
        // The pause gives trackers still in flight time to reach the server before its log is
        // printed.
        Thread.sleep(500);
        stub.requests.forEach(request -> System.out.println("stand-in received: " + request));
    }
}
