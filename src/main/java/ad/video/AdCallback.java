/*
 * Reports one ad result: whether it worked, its data, message and code.
 */
package ad.video;

public interface AdCallback {
    void onResult(boolean ok, VideoData data, String message, int code);
}
