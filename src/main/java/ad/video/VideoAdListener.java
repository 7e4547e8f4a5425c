/*
 * Callbacks for one ad's lifecycle, from the load result through show, playback milestones,
 * progress, offsets, clicks and failures, to close.
 */
package ad.video;

/**
 * The host app's ad listener.
 */
public interface VideoAdListener {
    void onVideoAdLoaded(String info);

    void onVideoAdLoaderError(int code, String reason);

    void onVideoAdPlayShow();

    void onVideoAdPlayStart();

    void onVideoAdPlayProgress(int percentage);

    void onVideoAdPlayOneQuarter();

    void onVideoAdPlayMiddlePoint();

    void onVideoAdPlayThreeQuarter();

    void onVideoAdPlayOffset(int offsetMs);

    void onVideoAdPlayEnd();

    void onVideoAdPlayStop();

    void onVideoAdPlayClicked();

    void onVideoAdPlayFailed(int code, String reason);

    void onVideoAdClosed();
}
