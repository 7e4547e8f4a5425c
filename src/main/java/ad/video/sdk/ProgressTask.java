package ad.video.sdk;

import android.media.MediaPlayer;

import com.gs.ad.widget.video.GSVideoPlayer;

import java.util.TimerTask;

/**
 * Each tick hands the playing media's percent, position and duration to the player, on its handler.
 */
public final class ProgressTask extends TimerTask {
    public final GSVideoPlayer player;

    public ProgressTask(GSVideoPlayer player) {
        this.player = player;
    }

    @Override
    public void run() {
        player.handler.post(() -> {
            MediaPlayer mp = VideoManager.getInstance().mediaPlayer;
            if (mp == null) {
                return;
            }
            int position = mp.getCurrentPosition();
            int duration = mp.getDuration();
            if (duration > 0) {
                player.updateProgress(position * 100 / duration, position, duration);
            }
        });
    }
}
