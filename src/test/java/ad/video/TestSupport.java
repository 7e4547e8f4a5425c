package ad.video;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import adserver.AdServerStub;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import javax.net.ssl.HttpsURLConnection;

import org.robolectric.RuntimeEnvironment;

/**
 * The host app's part in tests: the ad server stand-in, a fresh SDK, a listener that records.
 */
public final class TestSupport {
    /** Starts the stand-in, trusts its certificate and initializes a fresh SDK with app id "app-1". */
    public static AdServerStub startSdk() throws Exception {
        // Reports an earlier test queued reach the stand-in before it forgets what it received.
        if (Threads.poolHolder.pool != null) {
            await(() -> ((ThreadPoolExecutor) Threads.poolHolder.pool.executor).getActiveCount() == 0);
        }
        AdServerStub stub = AdServerStub.start();
        HttpsURLConnection.setDefaultSSLSocketFactory(stub.clientTrust());
        resetSdk();
        AdSdk.getInstance().initialize(RuntimeEnvironment.getApplication(), "app-1");
        await(() -> InitTask.instance.result != null);
        return stub;
    }

    public static void resetSdk() {
        AdSdk.instance = null;
        AdSdk.init.set(false);
        InitTask.instance.result = null;
    }

    /** Runs the main looper until the condition holds, for 10 s at most. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** A VideoAdListener that records each callback as "name" or "name [args]". */
    public static VideoAdListener recorder(List<String> events) {
        return (VideoAdListener) Proxy.newProxyInstance(VideoAdListener.class.getClassLoader(),
                new Class<?>[] {VideoAdListener.class}, (proxy, method, args) -> {
                    events.add(method.getName() + (args == null ? "" : " " + Arrays.toString(args)));
                    return null;
                });
    }

    public static List<String> events() {
        return Collections.synchronizedList(new ArrayList<>());
    }
}
