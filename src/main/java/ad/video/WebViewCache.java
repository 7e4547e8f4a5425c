package ad.video;

import java.util.HashMap;

/**
 * Preloaded HTML ads, by request key, until the interstitial activity shows them.
 */
public final class WebViewCache {
    public static volatile WebViewCache instance;
    public final Object lock = new Object();
    public final HashMap<String, PreloadWebView> views = new HashMap<>();
}
