/*
 * Turns player progress into controller events. An exact 0, 25, 50 or 75 percent gives the start
 * or quarter event. Each offset tracker fires once, when the position reaches it. Every call
 * reports the progress, and 100 percent ends the ad and shows the end screen.
 */
package ad.video.sdk;

import ad.video.VideoAdController;
import ad.video.VideoData;

import com.gs.ad.activity.GSVideoActivity;

import java.util.HashSet;

/**
 * Turns the player's progress into the ad's events on the activity's controller.
 */
public final class ActivityVideoListener implements VideoListener {
    public final GSVideoActivity activity;
    private final HashSet<Integer> passedOffsets = new HashSet<>();

    public ActivityVideoListener(GSVideoActivity activity) {
        this.activity = activity;
    }

    public void onProgress(int percent, int position, int duration) {
        VideoAdController controller = activity.controller;
        // Milestones need the exact percent, so a report that jumps from 24 to 26 fires no quarter
        // event.
        if (percent == 0) {
            controller.onVideoAdPlayStart();
        } else if (percent == 25) {
            controller.onVideoAdPlayOneQuarter();
        } else if (percent == 50) {
            controller.onVideoAdPlayMiddlePoint();
        } else if (percent == 75) {
            controller.onVideoAdPlayThreeQuarter();
        }
        for (Object item : activity.adData.offsetTrackers) {
            int offset = ((VideoData.OffsetTracker) item).offset;
            // Each offset fires once, when playback has passed it.
            if (position >= offset && passedOffsets.add(offset)) {
                // passedOffsets is keyed by the offset value, so two trackers at the same
                // millisecond give one event. At position 10000, trackers at 5000 and 15000 fire
                // only 5000.
                controller.onVideoAdPlayOffset(offset);
            }
        }
        controller.onVideoAdPlayProgress(percent);
        // End fires after the progress report, so the listener sees 100 percent before the end.
        if (percent == 100) {
            controller.onVideoAdPlayEnd();
            activity.showEnd();
        }
    }

    @Override
    public void onError(int what, int extra) {
        // The player's what code goes on as the failure code, and the message carries both values.
        activity.controller.onVideoAdPlayFailed(what, "media player error " + what + ", " + extra);
    }
}
