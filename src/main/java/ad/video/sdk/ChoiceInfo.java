package ad.video.sdk;

import java.io.Serializable;

/**
 * The ad-choice badge: its size in dp, its image and the link it opens.
 */
public final class ChoiceInfo implements Serializable {
    public final int width;
    public final int height;
    public final String imageUrl;
    public final String clickUrl;

    public ChoiceInfo(int width, int height, String imageUrl, String clickUrl) {
        this.width = width;
        this.height = height;
        this.imageUrl = imageUrl;
        this.clickUrl = clickUrl;
    }
}
