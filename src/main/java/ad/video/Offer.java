/*
 * Keeps one offer's content parts, its VAST text and its tracking URL lists as the constructor
 * receives them. VastProcessor only reads the three lists and appends their entries after the VAST
 * document's own impression, click and error URLs.
 */
package ad.video;

import ad.video.sdk.ChoiceInfo;

import java.util.ArrayList;

/**
 * One offer of the ad response, holding the values the controller uses.
 */
public final class Offer {
    public final H5Content h5;
    public final AppInfo app;
    public final LandingContent landing;
    public final ChoiceInfo choice;
    public final String vastContent;
    public final ArrayList impressionUrls;
    public final ArrayList clickUrls;
    public final ArrayList errorUrls;

    public Offer(H5Content h5, AppInfo app, LandingContent landing, ChoiceInfo choice, String vastContent,
                 String packageName, double bid, ArrayList impressionUrls, ArrayList clickUrls,
                 String deeplinkUrl, ArrayList deeplinkUrls, ArrayList deeplinkFailUrls, ArrayList errorUrls) {
        this.h5 = h5;
        this.app = app;
        this.landing = landing;
        this.choice = choice;
        this.vastContent = vastContent;
        // The lists are stored by reference and are not copied.
        this.impressionUrls = impressionUrls;
        this.clickUrls = clickUrls;
        this.errorUrls = errorUrls;
    }
}
