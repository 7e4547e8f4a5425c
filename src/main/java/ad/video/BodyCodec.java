package ad.video;

import android.util.Base64;

/**
 * The response body's protocol encoding: Base64.
 */
public final class BodyCodec {
    public static byte[] decode(byte[] body) {
        return Base64.decode(body, Base64.DEFAULT);
    }
}
