/*
 * process creates a VideoData keyed by the request id and stores it in result before any check. On
 * failure the caller still gets this partly filled object, with error and errorCode set. The
 * method walks down from the parsed root: the first InLine, its first Linear and that Linear's
 * first MediaFile. It then collects the impression, click and event tracking URLs. The helpers
 * first and texts search every descendant by tag name, so nested or wrapper elements match as well
 * as direct children.
 */
package ad.video;

import android.content.Context;

import java.util.ArrayList;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Turns an InLine Linear VAST ad and its offer into the VideoData that the video activity plays.
 */
public final class VastProcessor {
    public final Context context;
    public VideoData result;
    public String error;
    public int errorCode;

    public VastProcessor(Context context) {
        this.context = context;
    }

    /**
     * The offer's own impression, click and error URLs follow the VAST ones. The error URLs are
     * filled first, so they are there when the ad has no InLine Linear (303) or no MediaFile (403).
     */
    public void process(VastDocument document, Offer offer, String requestId) {
        VideoData data = new VideoData();
        data.key = requestId;
        result = data;
        // Error elements are gathered from the whole document, including any outside the InLine.
        data.errorUrls = texts(document.root, "Error");
        data.errorUrls.addAll(offer.errorUrls);
        Element inLine = first(document.root, "InLine");
        Element linear = inLine == null ? null : first(inLine, "Linear");
        if (linear == null) {
            error = "no InLine Linear ad";
            errorCode = 303;
            return;
        }
        Element mediaFile = first(linear, "MediaFile");
        if (mediaFile == null) {
            error = "no MediaFile";
            errorCode = 403;
            return;
        }
        // Only the first MediaFile in document order is used, whatever its attributes.
        data.mediaUrl = mediaFile.getTextContent().trim();
        // Impression elements are read from the whole InLine, not only from its Linear.
        data.impressionUrls = texts(inLine, "Impression");
        data.impressionUrls.addAll(offer.impressionUrls);
        Element clickThrough = first(linear, "ClickThrough");
        data.clickThroughUrl = clickThrough == null ? null : clickThrough.getTextContent().trim();
        data.clickUrls = texts(linear, "ClickTracking");
        data.clickUrls.addAll(offer.clickUrls);
        // Finds Tracking elements at any depth under Linear, in document order.
        NodeList trackings = linear.getElementsByTagName("Tracking");
        for (int i = 0; i < trackings.getLength(); i++) {
            Element tracking = (Element) trackings.item(i);
            String url = tracking.getTextContent().trim();
            // An event name that matches no case is ignored, and the complete event fills endUrls.
            switch (tracking.getAttribute("event")) {
                case "start": data.startUrls.add(url); break;
                case "firstQuartile": data.firstQuartileUrls.add(url); break;
                case "midpoint": data.midpointUrls.add(url); break;
                case "thirdQuartile": data.thirdQuartileUrls.add(url); break;
                case "complete": data.endUrls.add(url); break;
                case "pause": data.pauseTrackers.add(url); break;
                case "progress": addOffset(data, tracking.getAttribute("offset"), url); break;
                default: break;
            }
        }
    }

    /**
     * A progress offset in HH:MM:SS or HH:MM:SS.mmm becomes a tracker at that many ms; other forms
     * are skipped.
     */
    private static void addOffset(VideoData data, String offset, String url) {
        // A percentage or plain-seconds offset has no two colons, so it is dropped here without a
        // log entry.
        String[] parts = offset.trim().split(":");
        if (parts.length != 3) {
            return;
        }
        try {
            VideoData.OffsetTracker tracker = new VideoData.OffsetTracker();
            // Hours and minutes must be integers and seconds may have a fraction. For example,
            // 00:01:05.5 gives (0*3600 + 1*60 + 5.5) * 1000 = 65500 ms.
            tracker.offset = (int) ((Integer.parseInt(parts[0]) * 3600 + Integer.parseInt(parts[1]) * 60
                    + Double.parseDouble(parts[2])) * 1000);
            tracker.urls.add(url);
            data.offsetTrackers.add(tracker);
        } catch (NumberFormatException e) {
            Logger.log("vast offset: " + offset);
        }
    }

    private static Element first(Element parent, String tag) {
        NodeList nodes = parent.getElementsByTagName(tag);
        // Returns the first descendant with the tag in document order, or null when there is none.
        return nodes.getLength() == 0 ? null : (Element) nodes.item(0);
    }

    private static ArrayList texts(Element parent, String tag) {
        ArrayList list = new ArrayList();
        NodeList nodes = parent.getElementsByTagName(tag);
        for (int i = 0; i < nodes.getLength(); i++) {
            String text = nodes.item(i).getTextContent().trim();
            // Text is trimmed first, so an empty or whitespace-only element adds no URL.
            if (!text.isEmpty()) {
                list.add(text);
            }
        }
        return list;
    }
}
