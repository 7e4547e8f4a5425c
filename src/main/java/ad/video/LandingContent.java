/*
 * Keeps an ad landing page's HTML, which VideoData carries in its landing field.
 */
package ad.video;

import java.io.Serializable;

public final class LandingContent implements Serializable {
    public final String html;

    public LandingContent(String html) {
        this.html = html;
    }
}
