/*
 * Drives one MediaPlayer through an asynchronous lifecycle. setSource resets the player and calls
 * prepareAsync, and play only records a request until onPrepared arrives. startPlayback then
 * begins a main-thread progress loop that repeats every 500 ms. State changes normally go through
 * setState, so the player view and the script see the same state. The started flag makes each
 * start report followed by at most one stop or completion report. For video, a VideoPlayerView is
 * created lazily in the host's parent and moved into a FullscreenDialog and back; destroy is
 * terminal.
 */
package com.bellemex.internal.media2;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.bellemex.adspace.model.MediaType;
import com.bellemex.internal.util.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The media engine behind one script media object (wisp.ai.Audio or wisp.ai.Video). It owns the
 * MediaPlayer and, for video, the VideoPlayerView laid over the ad web view and its
 * FullscreenDialog. Playback changes go back to the script as events named after the PlayerState
 * labels ("playing", "paused", ...), with the current time in seconds as value; the time itself
 * is also sent as "currentTime" while playing, and the length as "duration" once known. Starts,
 * stops and completions are reported to the registered PlaybackReporters.
 */
public class RpcDispatcher implements MediaPlayerHolder, VideoPlayerView.PlayerEventListener,
        FullscreenDialog.FullscreenListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener, MediaPlayer.OnSeekCompleteListener {

    /**
     * Receives the events meant for the script object.
     */
    public interface CameraListener {
        /**
         * args is the time in seconds for state events, "currentTime" and "duration", a Boolean
         * for "fullscreen", and a map of "what" and "extra" for the error event.
         */
        void sendEvent(String eventName, Object args);
    }

    /**
     * Delay between "currentTime" updates while playing; at 500 ms the script gets about two
     * updates per second.
     */
    private static final int PROGRESS_INTERVAL_MS = 500;

    private final CameraListener listener;
    /**
     * Told of starts, stops and completions; addReporter ignores null and keeps duplicates out.
     */
    private final List<RpcMethod> reporters = new ArrayList<RpcMethod>();
    /**
     * Bound to the main looper, so the progress task is posted to and runs on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    private Context context;
    private View host;
    private boolean video;

    private MediaPlayer mediaPlayer;
    private Surface surface;
    private String source;
    private PlayerState state = PlayerState.WAITING;
    /**
     * True between onPrepared and the next reset or release; every call that needs a prepared
     * player checks it.
     */
    private boolean prepared;
    /**
     * True while prepareAsync is in flight, so play does not start a second prepare.
     */
    private boolean loading;
    /**
     * Set by play before preparation has finished, so onPrepared starts playback. Cleared by
     * pause, stop, completion, error and by startPlayback itself.
     */
    private boolean playRequested;
    /**
     * True from a start report until the matching stop or completion report. This makes each
     * onMediaStarting followed by at most one onMediaStopped or onMediaCompleted.
     */
    private boolean started;
    /**
     * Set only when pause() actually paused playing media, so resume() does not restart media the
     * script had paused itself.
     */
    private boolean resumeOnAdSpaceResume;
    /**
     * Once true, setSource, play and setFullscreen return early and destroy does nothing.
     */
    private boolean destroyed;
    /**
     * Seek target in ms requested before preparation, applied by onPrepared; -1 means none.
     */
    private int pendingSeekMs = -1;
    /**
     * Kept so that a newly prepared player gets the script's volume on both channels.
     */
    private float volume = 1f;

    private VideoPlayerView videoView;
    private final ControlPanelSettings controlPanel = new ControlPanelSettings();
    private boolean controlsEnabled = true;
    private String title;
    private String providerIcon;
    private int closableDelay;
    /**
     * x, y, width and height in pixels, converted by setFrame; null means the player covers the
     * web view.
     */
    private int[] frame;
    private boolean fullscreen;
    private FullscreenDialog fullscreenDialog;

    /**
     * Reposts itself only while the player is prepared and PLAYING. Any other state ends the loop
     * without an explicit removal.
     */
    private final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            if (mediaPlayer != null && prepared && state == PlayerState.PLAYING) {
                double seconds = currentSeconds();
                listener.sendEvent("currentTime", seconds);
                if (videoView != null) {
                    videoView.updateProgress(seconds);
                }
                handler.postDelayed(this, PROGRESS_INTERVAL_MS);
            }
        }
    };

    public RpcDispatcher(CameraListener listener) {
        this.listener = listener;
    }

    /**
     * The ad web view the script object lives in; a video is laid over it, in its parent.
     */
    public void setHost(View host, boolean video) {
        // No video view can be created before this call: ensureVideoView needs the host, and
        // setFrame needs the context.
        this.host = host;
        this.context = host.getContext();
        this.video = video;
    }

    public void addReporter(RpcMethod reporter) {
        if (reporter != null && !reporters.contains(reporter)) {
            reporters.add(reporter);
        }
    }

    @Override
    public MediaPlayer getMediaPlayer() {
        return mediaPlayer;
    }

    // ---- script calls -----------------------------------------------------------------------

    public void setSource(String url) {
        // Any earlier source is torn down first: the progress loop stops, a running start is
        // reported stopped, and the player is reset, not released, so it can be reused.
        if (destroyed) {
            return;
        }
        stopProgress();
        reportStopped();
        resetPlayer();
        source = url;
        // A null or empty URL leaves the engine without a source, and play then does nothing.
        if (source == null || source.length() == 0) {
            return;
        }
        if (video) {
            ensureVideoView();
        }
        preparePlayer();
    }

    public void play() {
        if (destroyed || source == null || source.length() == 0) {
            return;
        }
        // Example: play right after setSource finds loading true and prepared false, so it only
        // sets this flag and onPrepared starts playback.
        playRequested = true;
        if (video) {
            ensureVideoView();
        }
        if (prepared) {
            startPlayback();
        } else if (!loading) {
            // Reached when a source exists but no prepare is running, for instance after an error
            // has reset the player.
            preparePlayer();
        }
    }

    public void pausePlayback() {
        playRequested = false;
        // A prepared player that is already paused is left alone, so no second PAUSED event is
        // sent.
        if (mediaPlayer != null && prepared && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            stopProgress();
            reportStopped();
            setState(PlayerState.PAUSED);
            if (videoView != null) {
                videoView.showPlayIcon();
                videoView.showControls();
            }
        }
    }

    /**
     * Unlike pausing, this rewinds to 0 and always sends STOPPED, even when nothing was loaded.
     */
    public void stopPlayback() {
        playRequested = false;
        stopProgress();
        if (mediaPlayer != null && prepared) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            }
            mediaPlayer.seekTo(0);
        }
        reportStopped();
        setState(PlayerState.STOPPED);
        if (videoView != null) {
            videoView.resetToPlayState();
            videoView.updateProgress(0);
        }
    }

    /**
     * Stops, leaves fullscreen and takes the player off the screen.
     */
    public void close() {
        // stopPlayback runs while the player still exists, so it can pause and rewind. After
        // releasePlayer, setSource can prepare a new player, unlike after destroy.
        stopPlayback();
        dismissFullscreen();
        removeVideoView();
        releasePlayer();
        setState(PlayerState.CLOSED);
    }

    public void seekTo(double seconds) {
        // Example: 12.5 s becomes 12500 ms; fractions of a millisecond are truncated.
        int ms = (int) (seconds * 1000);
        if (mediaPlayer != null && prepared) {
            setState(PlayerState.SEEKING);
            mediaPlayer.seekTo(ms);
        } else {
            // Before preparation the target is only kept; a later seek overwrites an earlier one,
            // and onPrepared applies the last.
            pendingSeekMs = ms;
        }
    }

    public void setVolume(double volume) {
        // Stored even without a player, so preparePlayer applies it later.
        this.volume = (float) volume;
        if (mediaPlayer != null) {
            mediaPlayer.setVolume(this.volume, this.volume);
        }
    }

    public void setFullscreen(boolean on) {
        // Asking for the current mode does nothing, so a second "on" cannot open another dialog.
        if (destroyed || on == fullscreen) {
            return;
        }
        if (on) {
            ensureVideoView();
            // The view's current layout is saved before the dialog takes the view; onDismissed
            // restores it.
            videoView.saveLayout();
            fullscreen = true;
            // This engine is passed three times as the dialog's callbacks, so onReady and
            // onDismissed come back here.
            fullscreenDialog = new FullscreenDialog(context, videoView, true, this, this, this);
            fullscreenDialog.show();
        } else {
            dismissFullscreen();
        }
    }

    public void setControls(boolean enabled) {
        controlsEnabled = enabled;
        if (videoView != null) {
            videoView.setControlsEnabled(enabled);
        }
    }

    public void setCloseButton(boolean visible) {
        controlPanel.showReplayButton = visible;
        refreshControls();
    }

    public void setFullscreenButton(boolean visible) {
        controlPanel.showFullscreenButton = visible;
        refreshControls();
    }

    public void setPlayPauseButton(boolean visible) {
        controlPanel.showPlayButton = visible;
        refreshControls();
    }

    public void setTimeLabel(boolean visible) {
        controlPanel.showElapsedTime = visible;
        refreshControls();
    }

    public void setBufferingIndicator(boolean visible) {
        controlPanel.showBufferingSpinner = visible;
        refreshControls();
    }

    public void setProgressBar(boolean visible) {
        controlPanel.showSeekBar = visible;
        refreshControls();
    }

    public void setControlsContainer(boolean visible) {
        controlPanel.showControlBars = visible;
        refreshControls();
    }

    public void setTitle(String title) {
        this.title = title;
        if (videoView != null) {
            videoView.setTitle(title);
        }
    }

    public void setProviderIcon(String url) {
        this.providerIcon = url;
        if (videoView != null) {
            videoView.setProviderIcon(url);
        }
    }

    public void setClosableDelay(int seconds) {
        this.closableDelay = seconds;
        if (videoView != null) {
            videoView.setClosableDelay(seconds);
        }
    }

    /**
     * Position and size of the video over the web view, in the page's dp: x, y, width, height.
     */
    public void setFrame(Map<?, ?> values) {
        // Without a host there is no context to convert with, so the frame is dropped rather than
        // stored.
        if (context == null || values == null) {
            return;
        }
        // Entries that are missing or not numeric become 0 through toInt.
        frame = new int[] {
                FileUtils.dpToPx(toInt(values.get("x")), context),
                FileUtils.dpToPx(toInt(values.get("y")), context),
                FileUtils.dpToPx(toInt(values.get("width")), context),
                FileUtils.dpToPx(toInt(values.get("height")), context) };
        // In fullscreen the dialog holds the view, so the frame is only stored.
        if (videoView != null && !fullscreen) {
            applyFrame();
        }
    }

    // ---- ad space calls ---------------------------------------------------------------------

    /**
     * The ad space went to the background: playing media pauses until resume().
     */
    public void pause() {
        // Only playing media is paused here, so media the script had already paused stays paused
        // after resume().
        if (mediaPlayer != null && prepared && mediaPlayer.isPlaying()) {
            pausePlayback();
            resumeOnAdSpaceResume = true;
        }
    }

    public void resume() {
        if (resumeOnAdSpaceResume) {
            // Cleared before play, so a second resume does nothing.
            resumeOnAdSpaceResume = false;
            play();
        }
    }

    /**
     * Ends the engine for good: the player is released and the video view removed. Calls after
     * this are ignored.
     */
    public void destroy() {
        if (destroyed) {
            return;
        }
        // Marked first, so that if the dialog calls onDismissed during teardown, the view is not
        // put back.
        destroyed = true;
        // Removes the progress task and anything else posted on this handler.
        handler.removeCallbacksAndMessages(null);
        reportStopped();
        dismissFullscreen();
        removeVideoView();
        releasePlayer();
        reporters.clear();
    }

    // ---- MediaPlayer callbacks --------------------------------------------------------------

    @Override
    public void onPrepared(MediaPlayer mp) {
        prepared = true;
        loading = false;
        // Sent as seconds: a 90500 ms clip gives 90.5.
        listener.sendEvent("duration", mp.getDuration() / 1000.0);
        setState(PlayerState.PREPARED);
        // A seek requested before preparation is applied now, before any start.
        if (pendingSeekMs >= 0) {
            mp.seekTo(pendingSeekMs);
            pendingSeekMs = -1;
        }
        // The view only gets the player once it has a size; otherwise onSurfaceAvailable hands the
        // player over later.
        if (videoView != null && videoView.getWidth() > 0 && videoView.getHeight() > 0) {
            videoView.onVideoPrepared(mp);
        }
        if (playRequested) {
            startPlayback();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        playRequested = false;
        stopProgress();
        // For a started run, completion takes the place of the stop report, and the flag is
        // cleared so no stop follows.
        if (started) {
            started = false;
            for (RpcMethod reporter : reporters) {
                reporter.onMediaCompleted(mediaType());
            }
        }
        setState(PlayerState.FINISHED);
        if (videoView != null) {
            videoView.resetToPlayState();
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        playRequested = false;
        stopProgress();
        reportStopped();
        // Reset rather than released: the player view may still ask for the player.
        resetPlayer();
        // Set directly rather than through setState, which would send the state with a time; the
        // error event below carries the codes instead.
        state = PlayerState.ERROR;
        if (videoView != null) {
            videoView.setPlaybackState(state);
            videoView.setBuffering(false);
            videoView.resetToPlayState();
        }
        HashMap<String, Object> error = new HashMap<String, Object>();
        error.put("what", what);
        error.put("extra", extra);
        listener.sendEvent(PlayerState.ERROR.toString(), error);
        // Handled here, so MediaPlayer does not also report a completion.
        return true;
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        // Buffering changes only the reported state; when buffering ends, the state follows
        // whether the player is actually playing.
        if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
            if (videoView != null) {
                videoView.setBuffering(true);
            }
            setState(PlayerState.BUFFERING);
        } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
            if (videoView != null) {
                videoView.setBuffering(false);
            }
            setState(mp.isPlaying() ? PlayerState.PLAYING : PlayerState.PAUSED);
        }
        return false;
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {
        // Sent for every completed seek, including the rewind in stopPlayback and a pending seek
        // applied in onPrepared.
        listener.sendEvent("currentTime", currentSeconds());
        if (videoView != null) {
            videoView.updateProgress(currentSeconds());
        }
        // Only seeks started through seekTo leave SEEKING; a rewind from stopPlayback keeps
        // STOPPED.
        if (state == PlayerState.SEEKING) {
            setState(mp.isPlaying() ? PlayerState.PLAYING : PlayerState.PAUSED);
        }
    }

    // ---- player view callbacks --------------------------------------------------------------

    @Override
    public void onPlay() {
        play();
    }

    @Override
    public void onPause() {
        pausePlayback();
    }

    /**
     * The player's replay control: back to the start, waiting for play.
     */
    @Override
    public void onReplay() {
        stopPlayback();
    }

    @Override
    public void onSeek(float unitX, float unitY) {
        // unitX is used as a fraction of the length: 0.25 of a 200000 ms clip seeks to 50 s. unitY
        // is unused.
        if (mediaPlayer != null && prepared) {
            seekTo(unitX * mediaPlayer.getDuration() / 1000.0);
        }
    }

    @Override
    public void onSurfaceAvailable(Surface surface) {
        // Kept so that a player created or reset later gets the surface in preparePlayer.
        this.surface = surface;
        if (mediaPlayer != null) {
            mediaPlayer.setSurface(surface);
            // When preparation finished before the view had a surface, the view is handed the
            // player now.
            if (prepared && videoView != null) {
                videoView.onVideoPrepared(mediaPlayer);
            }
        }
    }

    @Override
    public void onSurfaceDestroyed(SurfaceTexture surfaceTexture) {
        surface = null;
        if (mediaPlayer != null) {
            mediaPlayer.setSurface(null);
        }
    }

    @Override
    public void onProviderClicked() {
        listener.sendEvent("providerClicked", currentSeconds());
    }

    @Override
    public void onFullscreenToggle() {
        setFullscreen(!fullscreen);
    }

    // ---- fullscreen dialog callbacks --------------------------------------------------------

    @Override
    public void onReady() {
        // The script's "fullscreen" true event is sent from here, once the dialog is ready, not
        // from setFullscreen.
        videoView.setFullscreenStatus(true);
        listener.sendEvent("fullscreen", Boolean.TRUE);
    }

    /**
     * The dialog is gone: the player goes back over the web view, in its former place.
     */
    @Override
    public void onDismissed(boolean next) {
        // Both fields are reset here as well as in dismissFullscreen, so a dialog closed by other
        // means still leaves the engine out of fullscreen.
        fullscreen = false;
        fullscreenDialog = null;
        if (videoView != null && !destroyed) {
            videoView.setDialogCloseListener(null);
            // The view is detached from wherever the dialog placed it before it is added back,
            // since a view that has a parent cannot be added again.
            detach(videoView);
            ViewGroup parent = (ViewGroup) host.getParent();
            if (parent != null) {
                parent.addView(videoView);
            }
            videoView.initViews();
            // The layout saved in setFullscreen is restored after the view's parts are rebuilt.
            videoView.restoreLayout();
            videoView.setFullscreenStatus(false);
        }
        listener.sendEvent("fullscreen", Boolean.FALSE);
    }

    // ---- internals --------------------------------------------------------------------------

    private void preparePlayer() {
        // A player is created on first use or after a release; otherwise the existing one is reset
        // before it gets a new source.
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.setOnErrorListener(this);
            mediaPlayer.setOnInfoListener(this);
            mediaPlayer.setOnSeekCompleteListener(this);
        } else {
            mediaPlayer.reset();
        }
        prepared = false;
        loading = true;
        try {
            // A copy in the media cache is preferred over streaming.
            File file = FileUtils.getCacheFile(context, source);
            if (file != null && file.exists()) {
                mediaPlayer.setDataSource(file.getAbsolutePath());
            } else {
                mediaPlayer.setDataSource(context, Uri.parse(source));
            }
            // A surface that arrived before this player existed is attached now.
            if (surface != null) {
                mediaPlayer.setSurface(surface);
            }
            mediaPlayer.setVolume(volume, volume);
            setState(PlayerState.WAITING);
            // Returns at once; onPrepared or onError follows.
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            // A failing setDataSource takes the same path as a player error, so the script gets an
            // ERROR event with MEDIA_ERROR_IO as extra.
            onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
        }
    }

    private void startPlayback() {
        // Cleared first, so a later onPrepared cannot start playback a second time.
        playRequested = false;
        mediaPlayer.start();
        // Only the first start after a stop or completion is reported.
        if (!started) {
            started = true;
            for (RpcMethod reporter : reporters) {
                reporter.onMediaStarting(mediaType());
            }
        }
        setState(PlayerState.PLAYING);
        if (videoView != null) {
            videoView.showPauseIconAutoHide();
        }
        // Any queued progress task is removed before posting, so at most one loop runs.
        stopProgress();
        handler.post(progressTask);
    }

    private void reportStopped() {
        if (started) {
            started = false;
            for (RpcMethod reporter : reporters) {
                reporter.onMediaStopped(mediaType());
            }
        }
    }

    private void releasePlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        prepared = false;
        loading = false;
    }

    /**
     * Keeps the MediaPlayer object for reuse; only releasePlayer frees it.
     */
    private void resetPlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.reset();
        }
        prepared = false;
        loading = false;
    }

    private void stopProgress() {
        handler.removeCallbacks(progressTask);
    }

    private void setState(PlayerState newState) {
        state = newState;
        if (videoView != null) {
            videoView.setPlaybackState(newState);
        }
        // Example: pausing at 12340 ms sends the PAUSED label with 12.34.
        listener.sendEvent(newState.toString(), currentSeconds());
    }

    private double currentSeconds() {
        // Zero until prepared; 12340 ms gives 12.34.
        if (mediaPlayer != null && prepared) {
            return mediaPlayer.getCurrentPosition() / 1000.0;
        }
        return 0;
    }

    private MediaType mediaType() {
        return video ? MediaType.VIDEO : MediaType.AUDIO;
    }

    /**
     * Settings stored while no view existed, such as title, icon, closable delay and controls, are
     * applied to the new view here.
     */
    private void ensureVideoView() {
        if (videoView != null || host == null) {
            return;
        }
        videoView = new VideoPlayerView(context);
        videoView.setListener(this);
        videoView.setMediaPlayer(this);
        videoView.setVideoControlPanel(controlPanel);
        videoView.setControlsEnabled(controlsEnabled);
        videoView.setTitle(title);
        videoView.setProviderIcon(providerIcon);
        videoView.setClosableDelay(closableDelay);
        videoView.initViews();
        ViewGroup parent = (ViewGroup) host.getParent();
        if (parent != null) {
            // Added last to the web view's parent with RelativeLayout parameters, so it lies over
            // the page.
            parent.addView(videoView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
        applyFrame();
    }

    /**
     * Sizes the player to the script's frame, or to the whole web view when none was set.
     */
    private void applyFrame() {
        ViewGroup.LayoutParams params = videoView.getLayoutParams();
        // A view that was never added to a parent has no layout parameters, so there is nothing to
        // size.
        if (params == null) {
            return;
        }
        if (frame != null) {
            params.width = frame[2];
            params.height = frame[3];
            // The offsets count from the host's position in the shared parent: a host top of 100
            // and a frame y of 40 give a translationY of 140.
            videoView.setTranslationX(host.getLeft() + frame[0]);
            videoView.setTranslationY(host.getTop() + frame[1]);
        } else {
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        }
        videoView.setLayoutParams(params);
    }

    private void refreshControls() {
        // Without a view the flags are only stored and take effect when ensureVideoView hands the
        // settings over.
        if (videoView != null) {
            videoView.updateControlsVisibility();
            videoView.updateReplayButton();
            videoView.updateFullscreenButton();
            videoView.updatePlayPauseButton();
            videoView.updateSeekBar();
            videoView.updateTimeLabel();
            videoView.updateSpinner();
        }
    }

    private void dismissFullscreen() {
        if (fullscreenDialog != null) {
            FullscreenDialog dialog = fullscreenDialog;
            // Cleared before dismiss, so a call made again during dismissal finds no dialog.
            fullscreenDialog = null;
            dialog.dismiss();
        }
    }

    private void removeVideoView() {
        if (videoView != null) {
            detach(videoView);
            videoView = null;
        }
    }

    private static void detach(View view) {
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeView(view);
        }
    }

    private static int toInt(Object value) {
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        try {
            // Numbers are truncated: "12.7" gives 12, while null or other text gives 0.
            return (int) Double.parseDouble(String.valueOf(value));
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
