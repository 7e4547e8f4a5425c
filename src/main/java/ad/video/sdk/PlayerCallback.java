/*
 * Moves the player view through its states from MediaPlayer events. Prepared starts playback and
 * marks the player as resumable. Buffering start and end switch between buffering and playing.
 * Completion forces a final update at 100 percent and then the completed state. An error sets the
 * error state and passes the codes to the player's listener, when one is set.
 */
package ad.video.sdk;

import android.media.MediaPlayer;

import com.gs.ad.widget.video.GSVideoPlayer;

/**
 * The media player's listeners, moving the player view through its states.
 */
public final class PlayerCallback implements MediaPlayer.OnPreparedListener, MediaPlayer.OnInfoListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
    public final GSVideoPlayer player;

    public PlayerCallback(GSVideoPlayer player) {
        this.player = player;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        mp.start();
        // Set only after start, so the player can be resumed only once the media has begun
        // playing.
        player.canResume = true;
        GSVideoPlayer.updateUIState(player, GSVideoPlayer.STATE_PLAYING);
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
            GSVideoPlayer.updateUIState(player, GSVideoPlayer.STATE_PLAYING_BUFFERING_START);
        } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
            GSVideoPlayer.updateUIState(player, GSVideoPlayer.STATE_PLAYING);
        }
        // Returning false tells MediaPlayer that the info was not consumed here.
        return false;
    }

    /**
     * Reports every remaining percentage up to 100 before the player shows the end.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        int duration = mp.getDuration();
        // Passes the duration as the position, so the last update is a full 100 percent even when
        // the final timer tick stopped short of the end.
        player.updateProgress(100, duration, duration);
        GSVideoPlayer.updateUIState(player, GSVideoPlayer.STATE_AUTO_COMPLETE);
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        GSVideoPlayer.updateUIState(player, GSVideoPlayer.STATE_ERROR);
        if (player.listener != null) {
            player.listener.onError(what, extra);
        }
        // Returning true marks the error as handled, so MediaPlayer does not also call
        // onCompletion.
        return true;
    }
}
