/*
 * Keeps an HTML ad's markup, which VideoData carries in its h5 field.
 */
package ad.video;

import java.io.Serializable;

public final class H5Content implements Serializable {
    public final String html;

    public H5Content(String html) {
        this.html = html;
    }
}
