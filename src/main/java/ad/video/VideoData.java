/*
 * The serializable bundle for one loaded ad: its key, its content parts and its tracking URL lists
 * grouped by event. Each list starts empty, so code can append without null checks. VastProcessor
 * replaces the error, impression and click lists with new ones.
 */
package ad.video;

import ad.video.sdk.ChoiceInfo;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A loaded ad as the ad activities receive it in the videoData extra.
 */
public final class VideoData implements Serializable {
    /**
     * A playback point in milliseconds with the URLs for it; VastProcessor gives each tracker one
     * URL.
     */
    public static final class OffsetTracker implements Serializable {
        public int offset;
        public ArrayList urls = new ArrayList();
    }

    public String key;
    public H5Content h5;
    public ChoiceInfo choice;
    public AppInfo appInfo;
    public LandingContent landing;
    public String mediaUrl;
    public String clickThroughUrl;
    public ArrayList impressionUrls = new ArrayList();
    public ArrayList clickUrls = new ArrayList();
    public ArrayList errorUrls = new ArrayList();
    public ArrayList startUrls = new ArrayList();
    public ArrayList endUrls = new ArrayList();
    public ArrayList firstQuartileUrls = new ArrayList();
    public ArrayList midpointUrls = new ArrayList();
    public ArrayList thirdQuartileUrls = new ArrayList();
    public ArrayList pauseTrackers = new ArrayList();
    public ArrayList offsetTrackers = new ArrayList();
    public boolean shown;
}
