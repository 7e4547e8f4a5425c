/*
 * Callback contract for an ad view's lifecycle, error and warning events.
 */
package ad.video;

public interface AdEventSink {
    void onClose();

    void onDestroy();

    void onError(String message);

    void onReady();

    void onStart();

    void onWarning(String message);
}
