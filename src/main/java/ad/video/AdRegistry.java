package ad.video;

import java.util.HashMap;

/**
 * The controllers of shown ads, by request key; the ad activities find theirs here.
 */
public final class AdRegistry {
    public static volatile AdRegistry instance;
    public final Object lock = new Object();
    public final HashMap<String, VideoAdController> controllers = new HashMap<>();

    public static AdRegistry getInstance() {
        if (instance == null) {
            synchronized (AdRegistry.class) {
                if (instance == null) {
                    instance = new AdRegistry();
                }
            }
        }
        return instance;
    }
}
