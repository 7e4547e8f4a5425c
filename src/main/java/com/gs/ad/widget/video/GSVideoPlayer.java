/*
 * Plays one video inside a FrameLayout that holds a texture container, a cover image and a
 * progress spinner, driven by the uiState values. All views share the VideoManager singleton,
 * which tracks one current player along with the media player and surface; play() tears down
 * whatever player is registered, registers this one, and attaches a new VideoTextureView that uses
 * the manager's surface listener. play() also requests transient audio focus and keeps the screen
 * on; reset() reverses both. While the state is PLAYING, a Timer runs ProgressTask every 500 ms,
 * and updateProgress passes whole percentages to the ActivityVideoListener.
 */
package com.gs.ad.widget.video;

import ad.video.sdk.ActivityVideoListener;
import ad.video.sdk.PlayerCallback;
import ad.video.sdk.ProgressTask;
import ad.video.TrackingReporter;
import ad.video.sdk.VideoListener;
import ad.video.sdk.VideoManager;
import ad.video.sdk.VideoTextureView;
import ad.video.sdk.WindowHelper;

import android.content.Context;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.gs.R;
import com.gs.ad.activity.GSVideoActivity;

import java.util.Timer;

public class GSVideoPlayer extends FrameLayout {
    public ProgressBar progressBar;
    /**
     * Holds only the current VideoTextureView; reset empties it.
     */
    public FrameLayout container;
    public ImageView coverView;
    public Context context;
    public VideoTextureView textureView;
    /**
     * Bound to the looper of the thread that built the view; releaseCurrent drops its pending
     * work.
     */
    public Handler handler;
    public String url;
    /**
     * Every use casts this to ActivityVideoListener, so it must be one; setVideo only accepts that
     * type.
     */
    public VideoListener listener;
    /**
     * resume does nothing unless this is true; reset sets it back to false.
     */
    public volatile boolean canResume = false;
    public boolean showProgress = true;
    public boolean showCover = true;
    public Timer timer;

    /**
     * Nulling the field makes a second call a no-op and lets setUIState tell that no timer is
     * running.
     */
    public final void cancelTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Releases the shared player if any view is registered, which need not be this one, and then
     * always resets this view's own UI, timer and audio state.
     */
    public final void stop() {
        VideoManager manager = VideoManager.getInstance();
        if (manager.currentPlayer != null) {
            manager.releasePlayer();
            manager.surface = null;
            manager.currentPlayer = null;
        }
        reset();
    }

    /**
     * Acts on whichever player the manager has registered, not on a given instance, so it can be
     * called from anywhere to stop the video on screen.
     */
    public static void releaseCurrent() {
        VideoManager videoManager = VideoManager.getInstance();
        GSVideoPlayer player = videoManager.currentPlayer;
        if (player != null) {
            player.setUIState(NONE);
            player.stop();
            try {
                player.handler.removeCallbacksAndMessages(null); // 清除所有未执行的Runnable和Message
            } catch (Exception e) {
            }
        }
    }

    /**
     * INITIAL_STATE has the same value as STATE_NORMAL; NONE means no video is set or the player
     * was torn down.
     */
    public static final int INITIAL_STATE = 0;
    public static final int NONE = -1;
    public static final int STATE_NORMAL = 0;
    public static final int STATE_PREPAREING = 1;
    public static final int STATE_PLAYING = 2;
    public static final int STATE_PLAYING_BUFFERING_START = 3;
    public static final int STATE_PAUSE = 4;
    public static final int STATE_AUTO_COMPLETE = 5;
    public static final int STATE_ERROR = 6;
    public volatile int uiState = NONE;
    /**
     * NONE here means nothing has been reported yet, so the next progress report starts at 0.
     */
    public volatile int reportedPercent = NONE;
    public volatile boolean volumeOn = true;
    public volatile boolean completed = false;

    /**
     * Transitions: NONE with a url goes to NORMAL and then starts; NORMAL, AUTO_COMPLETE and ERROR
     * start fresh; PAUSE resumes; PREPAREING, PLAYING and BUFFERING, or NONE without a url, return
     * without change.
     */
    public final void play() {
        if (uiState == NONE && !TextUtils.isEmpty(url)) {
            setUIState(STATE_NORMAL);
        }
        if (uiState == STATE_NORMAL
                || uiState == STATE_AUTO_COMPLETE
                || uiState == STATE_ERROR) {
            VideoManager manager = VideoManager.getInstance();
            manager.releasePlayer();
            GSVideoPlayer player = manager.currentPlayer;
            // The previous player may be this same view; its reset sets uiState to NONE, which the
            // STATE_PREPAREING below then overrides.
            if (player != null) {
                player.reset();
            }
            manager.surface = null;
            manager.currentPlayer = null;
        } else if (uiState == STATE_PAUSE) {
            resume();
            return;
        } else {
            return;
        }
        setUIState(STATE_PREPAREING);
        VideoManager manager = VideoManager.getInstance();
        PlayerCallback callback = new PlayerCallback(this);
        // The manager gets the url, the callback and this view before the texture view is
        // attached, so they are in place when its surface listener is first called.
        manager.videoUrl = url;
        manager.playerCallback = callback;
        manager.currentPlayer = this;
        // Each play uses a new TextureView, and so a new SurfaceTexture, and the old one is
        // removed so the container holds only one.
        if (textureView != null) {
            container.removeView(textureView);
        }
        textureView = new VideoTextureView(context);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT,
                Gravity.CENTER
        );
        textureView.setSurfaceTextureListener(VideoManager.getInstance().surfaceTextureListener);
        container.addView(textureView, params);
        // Failures to get the audio service, focus or window are ignored, so playback set-up above
        // stands even if these steps fail.
        try {
            final AudioManager audioManager =
                    (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
            // Both branches ask for transient focus; API 26 and above need an AudioFocusRequest,
            // older versions take the listener and stream directly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) { // android 8.0
                final AudioFocusRequest.Builder audioFocusBuilder =
                        new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
                audioFocusBuilder.setOnAudioFocusChangeListener(focusListener);
                final AudioFocusRequest audioFocusRequest = audioFocusBuilder.build();
                audioManager.requestAudioFocus(audioFocusRequest);
            } else {
                audioManager.requestAudioFocus(
                        focusListener,
                        AudioManager.STREAM_MUSIC,
                        AudioManager.AUDIOFOCUS_GAIN_TRANSIENT
                );
            }
            WindowHelper.of(getContext()).getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } catch (Exception e) {
        }
    }

    /**
     * Puts the view back to NONE, showing the cover when enabled, and clears progress and volume
     * so the next play starts from 0 with sound on.
     */
    public final void reset() {
        setUIState(NONE);
        cancelTimer();
        reportedPercent = NONE;
        volumeOn = true;
        canResume = false;
        try {
            // The listener is cleared before the views are removed, so detaching this texture does
            // not call the manager's surface listener.
            if (null != textureView) {
                textureView.setSurfaceTextureListener(null);
            }
            container.removeAllViews();
        } catch (Exception e) {
        }
        try {
            AudioManager audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
            audioManager.abandonAudioFocus(focusListener);
            WindowHelper.of(getContext()).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } catch (Exception e) {
        }
    }

    /**
     * One listener instance per view is used both to request and to abandon focus, since
     * abandonAudioFocus matches by listener.
     */
    public final AudioManager.OnAudioFocusChangeListener focusListener =
            GSVideoPlayer::handleAudioFocus;

    /**
     * Static, so it acts on the manager's current player rather than the view that asked for
     * focus. Transient loss pauses only if the media player is really playing; permanent loss
     * tears the player down; every other change is ignored.
     */
    public static void handleAudioFocus(int change) {
        try {
            switch (change) {
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT: {
                    VideoManager manager = VideoManager.getInstance();
                    boolean playing;
                    try {
                        MediaPlayer mp = manager.mediaPlayer;
                        playing = mp != null && mp.isPlaying();
                    } catch (Exception e) {
                        playing = false;
                    }
                    if (playing && VideoManager.getInstance().currentPlayer != null) {
                        VideoManager.getInstance().currentPlayer.pause();
                    }
                    break;
                }
                case AudioManager.AUDIOFOCUS_LOSS: {
                    VideoManager manager = VideoManager.getInstance();
                    manager.releasePlayer();
                    GSVideoPlayer player = manager.currentPlayer;
                    if (player != null) {
                        player.reset();
                    }
                    manager.surface = null;
                    manager.currentPlayer = null;
                    break;
                }
                default: {
                    break;
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Stores the state first, then updates the views; the spinner and cover are touched only when
     * their switches are on.
     */
    private void setUIState(int newState) {
        this.uiState = newState;
        switch (newState) {
            case NONE: {
                if (showProgress) progressBar.setVisibility(View.GONE);
                if (!showCover) return;
                coverView.setVisibility(View.VISIBLE);
                break;
            }
            case STATE_NORMAL: {
                // NORMAL, PREPAREING and ERROR clear reportedPercent, so the next playback reports
                // progress from 0 again.
                reportedPercent = NONE;
                if (showProgress) progressBar.setVisibility(View.GONE);
                break;
            }
            case STATE_PREPAREING: {
                reportedPercent = NONE;
                if (showProgress) progressBar.setVisibility(View.VISIBLE);
                break;
            }
            case STATE_PLAYING: {
                if (showProgress) progressBar.setVisibility(View.GONE);
                // Any running timer is cancelled first, so only one ProgressTask runs even if
                // PLAYING is set twice; it starts at once and repeats every 500 ms.
                if (timer != null) {
                    timer.cancel();
                    timer = null;
                }
                timer = new Timer();
                timer.schedule(new ProgressTask(GSVideoPlayer.this), 0, 500);
                break;
            }
            case STATE_PLAYING_BUFFERING_START: {
                if (showProgress) progressBar.setVisibility(View.VISIBLE);
                break;
            }
            // Pausing only stops the progress timer; the spinner keeps whatever visibility it had.
            case STATE_PAUSE: {
                cancelTimer();
                break;
            }
            case STATE_AUTO_COMPLETE: {
                cancelTimer();
                if (showProgress) progressBar.setVisibility(View.GONE);
                if (!showCover) return;
                coverView.setVisibility(View.VISIBLE);
                break;
            }
            case STATE_ERROR: {
                cancelTimer();
                reportedPercent = NONE;
                if (showProgress) progressBar.setVisibility(View.GONE);
                if (!showCover) return;
                coverView.setVisibility(View.VISIBLE);
                break;
            }
            default: {
                break;
            }
        }
    }

    /**
     * Reports every whole percentage once and in order, from the last reported value + 1 up to
     * percent, and never above 100. Example: with reportedPercent 40 and percent 43, onProgress gets
     * 41, 42 and 43. reportedPercent starts at -1, so the first report is 0.
     */
    public final void updateProgress(int percent, int position, int duration) {
        // Negative percents and values not above the last report are skipped, so repeated ticks at
        // the same position produce nothing.
        if (percent >= 0 && percent > reportedPercent) {
            int i = reportedPercent;
            while (++i <= percent) {
                // When percent is above 100 the loop reports up to 100 and then returns, leaving
                // reportedPercent at its earlier value.
                if (i > 100) {
                    return;
                }
                if (listener != null) {
                    ((ActivityVideoListener) listener).onProgress(i, position, duration);
                }
            }
            reportedPercent = percent;
        }
        // Playback reached the end: report every remaining percentage up to 100
        if (percent != 100 && position == duration) {
            if (reportedPercent > 100) {
                return;
            }
            int i = reportedPercent;
            while (++i <= 100) {
                if (listener != null) {
                    ((ActivityVideoListener) listener).onProgress(i, position, duration);
                }
            }
            reportedPercent = 100;
        }
    }

    /**
     * Every constructor ends in init, so the child views exist before any other method runs.
     */
    public GSVideoPlayer(Context context) {
        super(context);
        init(context);
    }

    public GSVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public GSVideoPlayer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Static entry point that lets other code change the private UI state of a given player.
     */
    public static void updateUIState(GSVideoPlayer player, int state) {
        player.setUIState(state);
    }

    /**
     * inflate with this as root attaches the layout to this view; the spinner starts hidden until
     * a state shows it.
     */
    public final void init(Context context) {
        this.context = context;
        this.handler = new Handler(Looper.myLooper());
        View view = inflate(context, R.layout.gs_video_player, this);
        container = view.findViewById(R.id.gs_video_container);
        coverView = view.findViewById(R.id.gs_video_cover);
        progressBar = view.findViewById(R.id.gs_video_progress);
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Only stores the source and moves to NORMAL; play() must still be called to start preparing.
     */
    public final void setVideo(String videoUrl, ActivityVideoListener activityVideoListener) {
        this.url = videoUrl;
        this.listener = activityVideoListener;
        setUIState(STATE_NORMAL);
    }

    /**
     * Changes the shared media player's volume, whichever view is current. volumeOn changes only
     * when the call succeeds; with no current player, no media player, or an error, it keeps its
     * old value.
     */
    public void setVolume(boolean on) {
        VideoManager videoManager = VideoManager.getInstance();
        if (videoManager.currentPlayer == null) return;

        if (on) {
            MediaPlayer mp = videoManager.mediaPlayer;
            if (null != mp) {
                try {
                    mp.setVolume(1.0f, 1.0f);
                } catch (Exception e) {
                    return;
                }
            } else {
                return;
            }
        } else {
            MediaPlayer mp = videoManager.mediaPlayer;
            if (null != mp) {
                try {
                    mp.setVolume(0.0f, 0.0f);
                } catch (Exception e) {
                    return;
                }
            } else {
                return;
            }
        }
        volumeOn = on;
    }

    /**
     * NONE is ignored. From NORMAL, ERROR or AUTO_COMPLETE there is nothing to pause, so the
     * shared player is released and the registered view reset. From any other state the media is
     * paused if it is playing, the state becomes PAUSE, and the activity is marked paused and its
     * pause trackers are reported.
     */
    public final void pause() {
        if (uiState == NONE) return;

        if (uiState != STATE_NORMAL &&
                uiState != STATE_ERROR &&
                uiState != STATE_AUTO_COMPLETE
        ) {
            VideoManager videoManager = VideoManager.getInstance();
            MediaPlayer mp = videoManager.mediaPlayer;
            if (null != mp) {
                try {
                    if (mp.isPlaying()) {
                        videoManager.mediaPlayer.pause();
                    }
                } catch (Exception e) {
                    videoManager.logError(e.getMessage());
                }
            }
            setUIState(STATE_PAUSE);
            if (listener != null) {
                // Assumes the listener's activity is set; it is dereferenced without a check.
                ActivityVideoListener activityListener = (ActivityVideoListener) listener;
                GSVideoActivity activity = activityListener.activity;
                activity.paused = true;
                if (activity.adData != null) {
                    TrackingReporter.reportUrls(activity.adData.pauseTrackers);
                }
            }
        } else {
            VideoManager manager = VideoManager.getInstance();
            manager.releasePlayer();
            GSVideoPlayer player = manager.currentPlayer;
            if (player != null) {
                player.reset();
            }
            manager.surface = null;
            manager.currentPlayer = null;
        }
    }

    /**
     * Acts only from PAUSE and only while canResume is true; otherwise nothing happens. Moving to
     * PLAYING restarts the progress timer.
     */
    public final void resume() {
        if (uiState == STATE_PAUSE && canResume) {
            VideoManager videoManager = VideoManager.getInstance();
            MediaPlayer mp = videoManager.mediaPlayer;
            if (null != mp) {
                try {
                    mp.start();
                } catch (Exception e) {
                    videoManager.logError(e.getMessage());
                }
            }
            setUIState(STATE_PLAYING);
            if (listener != null) {
                ((ActivityVideoListener) listener).activity.paused = false;
            }
        }
    }

    /**
     * Turning it off hides the spinner at once and stops setUIState from showing it; turning it on
     * shows nothing until the next state change.
     */
    public void setProgressViewSwitch(boolean on) {
        showProgress = on;
        if (!on) {
            progressBar.setVisibility(View.GONE);
            try {
                progressBar.clearAnimation();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Turning it off hides the cover at once and stops the NONE, AUTO_COMPLETE and ERROR states
     * from showing it again.
     */
    public void setCoverViewSwitch(boolean coverViewSwitch) {
        showCover = coverViewSwitch;
        if (!coverViewSwitch) {
            coverView.setVisibility(View.GONE);
        }
    }
}
