/*
 * Process-wide singleton that owns the one MediaPlayer and its Surface. Callers set videoUrl and
 * playerCallback before a texture view that uses surfaceTextureListener gets its surface. The
 * listener then releases any earlier player, builds a new one with playerCallback in all four
 * listener slots and prepares it asynchronously, so playback begins in onPrepared. A failure
 * during setup is logged and reported through the same callback as an unknown media error.
 */
package ad.video.sdk;

import ad.video.Logger;

import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.view.Surface;
import android.view.TextureView;

import com.gs.ad.widget.video.GSVideoPlayer;

/**
 * Holds the one media player, its surface and the player view that owns them.
 */
public final class VideoManager {
    public static volatile VideoManager instance;
    public MediaPlayer mediaPlayer;
    public Surface surface;
    public GSVideoPlayer currentPlayer;
    public String videoUrl;
    public PlayerCallback playerCallback;

    /**
     * Once a texture view has its surface, a new media player plays videoUrl on it.
     */
    public final TextureView.SurfaceTextureListener surfaceTextureListener = new TextureView.SurfaceTextureListener() {
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
            // Releases first, so a new surface never leaves the previous player running.
            releasePlayer();
            surface = new Surface(texture);
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setOnPreparedListener(playerCallback);
            mediaPlayer.setOnInfoListener(playerCallback);
            mediaPlayer.setOnCompletionListener(playerCallback);
            mediaPlayer.setOnErrorListener(playerCallback);
            try {
                mediaPlayer.setSurface(surface);
                mediaPlayer.setDataSource(videoUrl);
                // prepareAsync returns at once, and playback starts later from the prepared
                // callback.
                mediaPlayer.prepareAsync();
            } catch (Exception e) {
                logError(e.getMessage());
                // Uses the same path as a player error, so the view reaches its error state and
                // the listener is told.
                playerCallback.onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            }
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
            // Returning true lets the TextureView release the SurfaceTexture itself.
            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture texture) {
        }
    };

    public void releasePlayer() {
        if (mediaPlayer != null) {
            try {
                mediaPlayer.release();
            } catch (Exception e) {
                logError(e.getMessage());
            }
            // Set to null even when release throws, so ProgressTask's null check stops it from
            // reading the old player.
            mediaPlayer = null;
        }
    }

    public void logError(String message) {
        Logger.log("video: " + message);
    }

    /**
     * Double-checked locking on the volatile field, so at most one manager is ever created.
     */
    public static VideoManager getInstance() {
        if (instance == null) {
            synchronized (VideoManager.class) {
                if (instance == null) {
                    instance = new VideoManager();
                }
            }
        }
        return instance;
    }
}
