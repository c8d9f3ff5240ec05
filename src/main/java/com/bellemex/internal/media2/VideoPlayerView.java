/*
 * Hosts video playback in a FrameLayout: a TextureView supplies the Surface that the caller's
 * listener plays into, and the control bars from ControlViewFactory sit on top. The caller sets
 * the listener, the control-panel settings and the media player holder, then calls initViews.
 * initViews builds the views, finds them again by id and applies the settings through
 * updateAllViews. After that, updateProgress, setBuffering and the icon methods drive the
 * controls, while taps go through one click listener that switches on view ids and forwards
 * actions to PlayerEventListener. Hiding and showing share the controlsHidden, animating and
 * autoHideScheduled flags, and saveLayout and restoreLayout bracket a switch to full size.
 */
package com.bellemex.internal.media2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bellemex.internal.animation.AnimationManager;
import com.bellemex.internal.util.IconFactory;

import java.util.HashMap;
import java.util.Map;

@SuppressWarnings("deprecation")
public class VideoPlayerView extends FrameLayout{

    private TouchListener touchListener = new TouchListener();
    /**
     * Size and translation captured by saveLayout. Both sizes stay 0 until then, which
     * setVideoHeightMatchParent treats as nothing saved.
     */
    private int savedHeight;
    private int savedWidth;
    private String title;
    private LinearLayout controlsContainer;
    private RelativeLayout bottomBar;
    private Surface surface;
    /**
     * Set from outside through setPlaybackState; the play/pause click reads it to choose between
     * onPause and onPlay.
     */
    private PlayerState playbackState;

    private PlayerEventListener listener;
    private boolean controlsHidden = false;
    private String providerIconUrl;
    private boolean buffering;
    private ImageView playPauseButton;
    private TextView elapsedTimeLabel;
    private TextView titleText;
    private AnimationManager animationFactory;
    /**
     * True while a show or hide slide runs. Both methods refuse to start while it is set, and a
     * delayed runnable clears it after the slide's duration.
     */
    private boolean animating;
    /**
     * Holds the params object itself. saveLayout then installs a new params object, so this one
     * keeps the old width and height.
     */
    private ViewGroup.LayoutParams savedLayoutParams;
    private float savedTranslationY;
    private float savedTranslationX;
    private TextView closableCountdownText;
    private SeekBarView seekBar;

    private ImageView fullscreenButton;
    private DialogCloseListener closeListener;
    private ControlPanelSettings controlPanel;
    private ImageView providerIcon;
    private ImageView replayButton;
    private ProgressBar loadingSpinner;
    private MediaPlayerHolder mediaPlayerHolder;
    /**
     * Set by showPauseIconAutoHide and cleared by hideControls; the delayed auto-hide only acts
     * while it is still set.
     */
    private boolean autoHideScheduled;
    /**
     * Position read at the last play/pause or background tap; updateProgress hides the controls
     * once playback passes it by three seconds.
     */
    private int lastPositionMs;
    private TextureView textureView;
    /**
     * Counted in the same unit as the progress passed to updateProgress.
     */
    private int closableDelay;
    private boolean controlsEnabled;
    private Context context;
    RelativeLayout topBar;
    /**
     * A height in pixels from setVideoHeight; 0 makes setVideoHeightMatchParent keep the
     * MATCH_PARENT height.
     */
    private double videoHeight;

    private class TouchListener implements OnTouchListener {

        @Override
        @SuppressLint("ClickableViewAccessibility")
        public boolean onTouch(View v, MotionEvent event) {

            float x = event.getX();
            float y = event.getY();

            // Converts the touch to fractions of the view's size, so x 540 on a 1080-wide view
            // gives 0.5. The listener must already be set when this runs.
            float unitX = x / v.getWidth();
            float unitY = y / v.getHeight();

            listener.onSeek(unitX, unitY);
            // Returning false leaves the event unconsumed, so the touch can still reach the
            // player's own click handling, which toggles the controls.
            return false;
        }

    }

    
    private class ControlClickListener implements OnClickListener{

        @Override
        public void onClick(View v) {

            // Dispatches on the ids that ControlViewFactory and initViews give the views, so each
            // case label must match the id set there.
            switch (v.getId()) {

            // title text
            case 234465348:
                Log.e("TAG", "Provider text clicked");
                listener.onProviderClicked();
                break;


            // play/pause button
            case 2344651:
                savePlaybackPosition();

                // controlsHidden is true while the controls are hidden: hideControls sets it and
                // showControls clears it. Hidden controls are shown. Shown controls are hidden
                // only when not playing.
                if (controlsHidden) {
                    showControls();
                } else if (playbackState != PlayerState.PLAYING) {
                    hideControls();
                }

                
                // Checked after the visibility toggle. PLAYING leads to a pause and the four
                // listed states lead to play; any other value, including null, sends nothing.
                if (playbackState == PlayerState.PLAYING) {
                    listener.onPause();

                } else if(playbackState == PlayerState.PAUSED || playbackState == PlayerState.STOPPED
                        || playbackState == PlayerState.PREPARED || playbackState == PlayerState.FINISHED) {

                    listener.onPlay();
                }
                
                break;

            // replay button
            case 2344652:
                listener.onReplay();
                // Resets the icon and label here straight away. The format prints " 0:00" with a
                // leading space, the same way updateProgress pads minutes under 10.
                playPauseButton.setImageBitmap(IconFactory.loadBitmap("newplayicon"));
                elapsedTimeLabel.setText(String.format("%2d:%02d", 0, 0));
                break;


            // player background
            case 234523:
                // initViews gives the player itself this id, so a tap on the player outside the
                // child controls toggles the controls whatever the playback state.
                savePlaybackPosition();

                if (controlsHidden) {
                    showControls();
                } else {
                    hideControls();
                }
                
                break;


            // fullscreen button
            case 2344655:
                listener.onFullscreenToggle();
                break;
                
            // provider icon
            case 234465347:
                listener.onProviderClicked();
                break;

            default:
                break;
            }

        }
    }

    @SuppressLint("NewApi")
    private class SurfaceCallback implements TextureView.SurfaceTextureListener {

        @SuppressLint("NewApi")
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
            // Each texture that becomes available gets a new Surface wrapped around it, which is
            // handed to the listener to render into; the optional close listener is notified after
            // that.
            surface = new Surface(surfaceTexture);
            listener.onSurfaceAvailable(surface);
            if (closeListener != null) {
                closeListener.onClose();
            }
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
            listener.onSurfaceDestroyed(surfaceTexture);
            // Returning false tells TextureView not to release the SurfaceTexture itself, leaving
            // that to whoever handles onSurfaceDestroyed.
            return false;
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {

        }
    }

    /**
     * These three checks all read controlPanel, so setVideoControlPanel must come first. The
     * buffering flag makes the spinner and the play button mutually exclusive.
     */
    private boolean isSpinnerVisible() {
        return controlPanel.showBufferingSpinner && controlPanel.showControlBars && buffering;
    }

    private boolean isPlayButtonVisible() {
        return controlPanel.showPlayButton && controlPanel.showControlBars &&!buffering;
    }

    private boolean isSeekBarVisible() {
        return controlPanel.showSeekBar && controlPanel.showControlBars;
    }

    /**
     * The position is in milliseconds. Nothing is recorded before setMediaPlayer is called, or
     * while the holder has no player.
     */
    private void savePlaybackPosition() {
        if(null != mediaPlayerHolder && null != mediaPlayerHolder.getMediaPlayer()) {
            lastPositionMs = mediaPlayerHolder.getMediaPlayer().getCurrentPosition();
        }
    }


    /**
     * Applies every setting in turn. updateControlsVisibility runs after the individual updates,
     * and when the bars are off it hides the play button, spinner and seek bar whatever the
     * earlier calls set.
     */
    private void updateAllViews() {

        updateSpinner();
        updateReplayButton();
        updateControlsVisibility();
        updateFullscreenButton();
        updatePlayPauseButton();
        updateSeekBar();
        updateTimeLabel();
    }

    protected VideoPlayerView() {
        super(null);

    }

    /**
     * Keeps the context because initViews builds every child view with it.
     */
    public VideoPlayerView(Context context) {
        super(context);
        this.context = context;
    }


    /**
     * Needs the context constructor and controlPanel, and the listener for later events. Removing
     * all views first lets it be called again to rebuild the whole set.
     */
    public void initViews() {
        removeAllViews();
        
        setBackgroundColor(Color.BLACK);
        setFocusable(true);
        setClickable(true);
        // This id makes the player reachable through its own findViewById and routes its clicks to
        // the background case of the click listener.
        setId(234523);
        
        LayoutParams layoutParams = new FrameLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        
        animationFactory = new AnimationManager();
        
        // The old TextureView's drawing cache is dropped before the view is replaced;
        // removeAllViews has already detached it.
        if(null != textureView) {
            textureView.destroyDrawingCache();
        }
        textureView = new TextureView(context);
        textureView.setLayoutParams(layoutParams);
        textureView.setSurfaceTextureListener(new SurfaceCallback());
        textureView.setOnTouchListener(touchListener);
        this.addView(textureView);
        
        ControlViewFactory factory = new ControlViewFactory();
        
        // Adding order sets drawing order: the video goes first, then the bars, with the play
        // button and spinner on top.
        this.addView(factory.createTopBar(context));
        this.addView(factory.createControlsContainer(context));
        this.addView(factory.createPlayButton(context));
        this.addView(factory.createBufferingSpinner(context));
        
        
        // Views are found by the ids ControlViewFactory set, so these lookups only work after the
        // add calls above.
        elapsedTimeLabel = (TextView) findViewById(2344653);
        playPauseButton = (ImageView) findViewById(2344651);
        // Stays hidden until updateAllViews decides from the settings and the buffering state.
        playPauseButton.setVisibility(View.GONE);
        
        ControlClickListener clickListener = new ControlClickListener();
        setOnClickListener(clickListener);
        playPauseButton.setOnClickListener(clickListener);
        
        seekBar = (SeekBarView) findViewById(2344657);
        
        bottomBar = (RelativeLayout) findViewById(2344656);
        
        closableCountdownText = (TextView) findViewById(24344652);
        
        controlsContainer = (LinearLayout) findViewById(2344659);
        
        
        providerIcon = (ImageView) findViewById(234465347);
        providerIcon.setOnClickListener(clickListener);
        
        titleText = (TextView) findViewById(234465348);
        titleText.setOnClickListener(clickListener);
        titleText.setText(title);
        loadingSpinner = (ProgressBar)findViewById(234465349);
        if (null != title) {
            titleText.setText(title);
        }
        
        
        elapsedTimeLabel.setOnClickListener(clickListener);
        
        replayButton = (ImageView) findViewById(2344652);
        replayButton.setOnClickListener(clickListener);
        
        fullscreenButton = (ImageView) findViewById(2344655);
        fullscreenButton.setOnClickListener(clickListener);

        this.bringToFront();
        
        // A URL given to setProviderIcon before the icon view existed is loaded here.
        if (null != providerIconUrl && !providerIconUrl.equalsIgnoreCase("")) {
            ImageLoader.load(providerIcon, providerIconUrl);
        }
        // updateAllViews reads topBar, so this lookup must stay before that call.
        topBar = (RelativeLayout) this.findViewById(2344658);
        updateAllViews();

    }

    /**
     * p is in seconds, since 1000 * p is compared with milliseconds. The countdown and the replay
     * view share one spot, so while one is shown the other is hidden.
     */
    public void updateProgress(double p) {

        if ((closableDelay- p) > 0) {
            if (closableCountdownText.getVisibility() != View.VISIBLE) {
                closableCountdownText.setVisibility(View.VISIBLE);
            }

            if (replayButton.getVisibility() == View.VISIBLE) {
                replayButton.setVisibility(View.GONE);
            }
            
            // Truncates the value: with closableDelay 5 and p 2.4 the label reads "Closable in:
            // 2".
            closableCountdownText.setText("Closable in: " + (int)(closableDelay - p));
        } else {
            if (closableCountdownText.getVisibility() == View.VISIBLE) {
                closableCountdownText.setVisibility(View.GONE);
            }
            // The replay view comes back only when controls are enabled.
            if (replayButton.getVisibility() != View.VISIBLE && controlsEnabled) {
                replayButton.setVisibility(View.VISIBLE);
                
            }
        }

        // Auto-hide: with lastPositionMs 10000, p 13.0 gives 13000 >= 13000 and hides.
        // hideControls ignores repeated calls while the controls are hidden or animating.
        if (1000 * p >= lastPositionMs + 3000) {
            hideControls();
        }

        seekBar.setProgress(p);

        // The cast applies to p before the modulo. p 3725.7 gives 3725 % 3600 / 60 = 2 minutes and
        // 3725 % 60 = 5 seconds, shown as " 2:05", so whole hours are dropped.
        int minutes = (int) p % 3600 / 60;
        int seconds = (int)p % 60;

        elapsedTimeLabel.setText(String.format("%2d:%02d", minutes, seconds));

    }
    
    /**
     * Fits the video inside the given size while keeping its aspect ratio, matching width when the
     * video is relatively wider and height otherwise; mediaPlayerHolder must be set. 1920x1080 in
     * 1080x1920: 1.78 > 0.56, so scale 0.5625 gives 1080x607. 640x480 in 2000x1000: 1.33 < 2.0, so
     * scale 2.083 gives 1333x1000.
     */
    public void fitVideoSize(int viewWidth, int viewHeight) {
        MediaPlayer mp = mediaPlayerHolder.getMediaPlayer();
        if (null != mp) {
            float videoWidth = mp.getVideoWidth();
            float videoHeight = mp.getVideoHeight();
            float videoRatio = videoWidth / videoHeight;
            float viewRatio = (float) viewWidth / viewHeight;
            int newWidth;
            int newHeight;
            
            ViewGroup.LayoutParams lp = textureView.getLayoutParams();
            if (videoRatio > viewRatio) {
                
                float scale = viewWidth / videoWidth;
                newWidth = (int) (videoWidth * scale);
                newHeight = (int) (videoHeight * scale);

                
            } else {
                
                float scale =  viewHeight / videoHeight;
                newWidth = (int) (videoWidth * scale);
                newHeight = (int) (videoHeight * scale);
            }
            
            // Only the TextureView's params change; it stays centred by the gravity set in
            // initViews.
            lp.height = newHeight;
            lp.width = newWidth;
            textureView.setLayoutParams(lp);
        }
    }
    
    public void onVideoPrepared(MediaPlayer mp) {
        // Fits to the player's current size, so the player should already be laid out when the
        // video is prepared.
        fitVideoSize(getWidth(), getHeight());

        seekBar.setDuration(mp.getDuration());

        // Only switches to the pause icon; in any other state the current icon is left as it is.
        if (playbackState == PlayerState.PLAYING) {
            playPauseButton.setImageBitmap(IconFactory.loadBitmap("newpauseicon"));
        }
    }

    public void setPlaybackState(PlayerState playbackState) {
        this.playbackState = playbackState;
    }
    
    public void hideControls() {
        // Refused while already hidden, disabled, animating or buffering. The flags change before
        // the animation starts so that a second call is ignored, and clearing autoHideScheduled
        // makes any pending auto-hide do nothing.
        if (!controlsHidden && controlsEnabled && !animating && !buffering) {
            
            animating = true;
            Map<String, String> animationParams = new HashMap<String, String>();
            controlsHidden = true;
            autoHideScheduled = false;
            animationParams.put("fromYDelta", String.valueOf(0));
            // Slides the container down by the bottom bar's height.
            animationParams.put("toYDelta", String.valueOf(bottomBar.getHeight()));
            
            
            Animation slideDown = animationFactory.createAnimation("verticalSlide", animationParams);
            Animation fadeOut = animationFactory.createAnimation("fadeOut", null);
            controlsContainer.startAnimation(slideDown);
            if (isPlayButtonVisible()) {
                playPauseButton.startAnimation(fadeOut);
            }
            
            // Handler() binds to the calling thread's Looper, so these methods must run on a
            // thread that has one, such as the UI thread.
            Handler delayerHandler = new Handler();
            // Both delayed runnables re-check controlsHidden, so the play button is removed only
            // if the controls have not been shown again.
            delayerHandler.postDelayed(new Runnable() {
                
                @Override
                public void run() {
                    if (controlsHidden) {
                        playPauseButton.setVisibility(View.GONE);
                    }
                    
                }
            }, 300);
            
            delayerHandler.postDelayed(new Runnable() {
                
                @Override
                public void run() {
                    // Releases the animating lock after the slide's own duration, which lets
                    // showControls run again.
                    animating = false;
                    if (controlsHidden) {
                        playPauseButton.setVisibility(View.GONE);
                        
                    }
                    
                }
            }, slideDown.getDuration());
            
                   
        }
        
    }

    public void showControls() {
        // Unlike hideControls this is not blocked by buffering, but the play button only fades in
        // when isPlayButtonVisible allows it.
        if (controlsHidden && controlsEnabled && !animating) {
           
            controlsHidden = false;
            animating = true;
            Map<String, String> animationParams = new HashMap<String, String>();
            
            animationParams.put("fromYDelta", String.valueOf(bottomBar.getHeight()));
            animationParams.put("toYDelta", String.valueOf(0));
            
            Animation slideDown = animationFactory.createAnimation("verticalSlide", animationParams);
            Animation fadeIn = animationFactory.createAnimation("fadeIn", null);
            
           
            controlsContainer.startAnimation(slideDown);
            if (isPlayButtonVisible()) {
                playPauseButton.startAnimation(fadeIn);
                // Made visible at once so the fade-in can be seen, whereas hiding waits for its
                // runnables.
                playPauseButton.setVisibility(View.VISIBLE);
            }
            
            Handler handler = new Handler();
            
            handler.postDelayed(new Runnable() {
                
                @Override
                public void run() {
                    animating = false;
                    
                }
            }, slideDown.getDuration());
            
        
            
        }
        
    }

    
    public void showPlayIcon() {
        playPauseButton.setImageBitmap(IconFactory.loadBitmap("newplayicon"));
        
    }


    /**
     * Shows the pause icon and schedules a hide 3 seconds later. Any hideControls call in between
     * clears the flag, so the delayed call is then skipped.
     */
    public void showPauseIconAutoHide() {
        Handler handler = new Handler();
        
        playPauseButton.setImageBitmap(IconFactory.loadBitmap("newpauseicon"));
        
            autoHideScheduled = true;
            handler.postDelayed(new Runnable() {
                
                @Override
                public void run() {
                    if (autoHideScheduled) {
                        hideControls();
                        
                    }
                    
                }
            }, 3000);
        
    }

    public void showPauseIcon() {
        playPauseButton.setImageBitmap(IconFactory.loadBitmap("newpauseicon"));
    }

    public void resetToPlayState() {
        
       // showControls does nothing while animating, already shown or disabled; the play icon is
       // set in every case.
       showControls();
        playPauseButton.setImageBitmap(IconFactory.loadBitmap("newplayicon"));
        
        invalidate();
        
    }

    /**
     * saveLayout must have run first, since savedLayoutParams is read without a check. Only width
     * and height are copied onto the current params object; then the translation is restored and
     * the video is refitted to the saved pixel size.
     */
    public void restoreLayout() {
        
        ViewGroup.LayoutParams lp = getLayoutParams();
        lp.height = savedLayoutParams.height;
        lp.width = savedLayoutParams.width;
        setLayoutParams(lp);
        setTranslationY(savedTranslationY);
        setTranslationX(savedTranslationX);
        
        fitVideoSize(savedWidth, savedHeight);
                
    }

    /**
     * Captures size and translation, then switches to MATCH_PARENT RelativeLayout params with no
     * offset, so the parent is expected to be a RelativeLayout.
     */
    public void saveLayout() {
        savedLayoutParams = getLayoutParams();
        savedHeight = getHeight();
        savedWidth = getWidth();
        savedTranslationX = getTranslationX();
        savedTranslationY = getTranslationY();
        
        
        setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setTranslationX(0);
        setTranslationY(0);
        
        
    }
    public void updateReplayButton() {
        if (controlPanel.showReplayButton == true) {
            replayButton.setVisibility(View.VISIBLE);
        } else {
            replayButton.setVisibility(View.GONE);
        }
    }

    public void updatePlayPauseButton() {
        if (isPlayButtonVisible()) {
            playPauseButton.setVisibility(View.VISIBLE);
        } else {
            playPauseButton.setVisibility(View.GONE);
        }
    }


    public void updateTimeLabel() {
        if (controlPanel.showElapsedTime == true) {
            elapsedTimeLabel.setVisibility(View.VISIBLE);
        } else {
            elapsedTimeLabel.setVisibility(View.GONE);
        }
    }


    public void updateSpinner() {
        if (isSpinnerVisible()) {
            loadingSpinner.setVisibility(View.VISIBLE);
        } else {
            loadingSpinner.setVisibility(View.GONE);
        }
    }

    public void updateSeekBar() {
        if(isSeekBarVisible()) {
            seekBar.setVisibility(View.VISIBLE);
        } else {
            seekBar.setVisibility(View.GONE);
        }
    }
    
    public void updateControlsVisibility() {
        // When the bars are on, each element's update reapplies its own rule. When they are off,
        // every control is forced to GONE whatever its own setting.
        if (controlPanel.showControlBars == true) {
            topBar.setVisibility(View.VISIBLE);
            controlsContainer.setVisibility(View.VISIBLE);
            bottomBar.setVisibility(View.VISIBLE);
            updatePlayPauseButton();
            updateSpinner();
            updateSeekBar();
            
        } else {
            topBar.setVisibility(View.GONE);
            controlsContainer.setVisibility(View.GONE);
            bottomBar.setVisibility(View.GONE);
            playPauseButton.setVisibility(View.GONE);
            loadingSpinner.setVisibility(View.GONE);
            seekBar.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);

    }

    @SuppressWarnings("deprecation")
    public void updateFullscreenButton() {
        if (controlPanel.showFullscreenButton == true) {
            fullscreenButton.setVisibility(View.VISIBLE);
        } else {
            fullscreenButton.setVisibility(View.GONE);
        }
    }


    public void resetPlayIcon() {
        playPauseButton.setImageBitmap(IconFactory.loadBitmap("newplayicon"));
    }

    @Override
    public void requestLayout() {
        super.requestLayout();

    }

    /**
     * Stores the flag first, because updateSpinner and updatePlayPauseButton read it. hideControls
     * refuses while buffering, so the bars stay up. When buffering ends, the play button returns
     * only if controls are enabled and shown.
     */
    public void setBuffering(boolean buffering) {
        this.buffering = buffering;
        
        if (buffering) {
            updateSpinner();
            playPauseButton.setVisibility(View.GONE);
        } else {
            loadingSpinner.setVisibility(View.GONE);
            if (controlsEnabled && !controlsHidden) {
                updatePlayPauseButton();
            }
        }
    }

    /**
     * Whether taps show and hide the controls (and the replay control may appear).
     */
    public void setControlsEnabled(boolean controlsEnabled) {
        this.controlsEnabled = controlsEnabled;
    }

    public void setClosableDelay(int delay) {
        closableDelay = delay;
    }

    public void setDialogCloseListener(DialogCloseListener closeListener) {
        this.closeListener  = closeListener;
    }


    /**
     * Only swaps the icon; no layout is changed here.
     */
    public void setFullscreenStatus(boolean fullscreen) {
        
        if (fullscreen) {
            fullscreenButton.setImageBitmap(IconFactory.loadBitmap("newminimizeicon"));
        } else {
            fullscreenButton.setImageBitmap(IconFactory.loadBitmap("newexpandicon"));
        }
        
    }

   
    public void setListener(PlayerEventListener listener) {
        this.listener = listener;
    }


    public void setMediaPlayer(MediaPlayerHolder mediaPlayer) {
        mediaPlayerHolder = mediaPlayer;
    }


    /**
     * Before initViews providerIcon is null, so the URL is only stored and initViews loads it;
     * after that it loads at once. An empty string is ignored.
     */
    public void setProviderIcon(String providerIconUrl) {
        this.providerIconUrl = providerIconUrl;
        if (null != providerIcon && null != this.providerIconUrl && !this.providerIconUrl.equalsIgnoreCase("")) {
            ImageLoader.load(providerIcon, this.providerIconUrl);
        }
       
    }


    /**
     * Before initViews the title is only stored, and initViews applies it.
     */
    public void setTitle(String title) {
        this.title = title;
        if (null != titleText) {
            titleText.setText(title);
        }
    }


    /**
     * Must be called before initViews, since updateAllViews reads these settings.
     */
    public void setVideoControlPanel(ControlPanelSettings panel) {
        this.controlPanel = panel;
    }


    public void setVideoHeight(int h) {
        this.videoHeight = h;
        
    }


    public void setVideoHeightMatchParent(boolean fullscreen) {
        // Full size is used when nothing has been saved (both saved sizes 0) or when fullscreen is
        // asked for; otherwise the saved layout is restored.
        if((savedWidth == 0 && savedHeight == 0) || fullscreen) {
            RelativeLayout.LayoutParams truePlayerParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            // findViewById also matches the view's own id, so videoContainer is this player.
            FrameLayout videoContainer = (FrameLayout)findViewById(234523);
            // A nonzero videoHeight replaces the MATCH_PARENT height.
            if (videoHeight != 0) {
                truePlayerParams.height = (int)videoHeight;
            }
            
            videoContainer.setLayoutParams(truePlayerParams);
        } else {
            restoreLayout();
        }
        
    }

    /**
     * The listener is called without a null check, so it must be set before the view receives
     * touches, clicks or a surface.
     */
    public interface PlayerEventListener {
        void onPlay();
        void onSeek(float unitX, float unitY);
        void onSurfaceDestroyed(SurfaceTexture surfaceTexture);
        void onSurfaceAvailable(Surface surface);
        void onPause();
        void onReplay();
        void onProviderClicked();
        void onFullscreenToggle();
    }


    /**
     * Notified right after a surface becomes available and has been passed to the listener.
     */
    public interface DialogCloseListener {
        public void onClose();
    }

}
