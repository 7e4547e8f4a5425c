package ad.video.sdk;

/**
 * What PlayerCallback tells the player's listener.
 */
public interface VideoListener {
    void onError(int what, int extra);
}
