package com.bellemex.internal.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.bellemex.internal.ad.ModalTracker;
import com.bellemex.internal.ad.PlaybackTracker;
import com.bellemex.internal.animation.AnimationManager;
import com.bellemex.internal.config.AdSpaceConfig;
import com.bellemex.internal.interfaces.AdMediaPlayerListener;
import com.bellemex.internal.interfaces.ScreenLockListener;
import com.bellemex.internal.util.FileUtils;
import com.bellemex.internal.util.IconFactory;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * The video ad player view
 * 
 */
@SuppressLint("ViewConstructor")
@SuppressWarnings("FieldCanBeLocal")
public final class VideoAdView extends RelativeLayout
{

    /**
     * The countdown until the clip can be closed is shown only when the clip can be skipped
     */
    private boolean countdownEnabled = false;

    /**
     * Is the video ad set in fullscreen mode
     */
    private boolean fullscreen = false;

    /**
     * The normal height of this ad (when fullscreen mode is not active)
     */
    private int normalHeight;

    /**
     * The normal width of this ad (when fullscreen mode is not active)
     */
    private int normalWidth;

    /**
     * The height of this ad as measured by the system in fullscreen mode
     */
    private int measuredHeight;

    /**
     * The video player component
     */
    private VideoView videoView;

    /**
     * Listener communicating key stages of the video (start, stop and completion)
     */
    private AdMediaPlayerListener adMediaListener;

    /**
     * The device orientation
     */
    private int orientation = Configuration.ORIENTATION_PORTRAIT;

    /**
     * The top bar container
     */
    private RelativeLayout topBar;

    /**
     * The bottom bar container
     */
    private RelativeLayout bottomBar;

    /**
     * The play button
     */
    private ImageButton playButton;

    /**
     * The maximize button
     */
    private ImageButton maximizeButton;

    /**
     * The logo button
     */
    private ImageButton logoButton;

    /**
     * The close button (top bar)
     */
    private ImageButton closeButton;

    /**
     * The text displaying the time in and the countdown for skipping the clip if applicable
     */
    private TextView timeText;

    /**
     * The playback position in milliseconds stored when pausing
     */
    private int position;

    /**
     * Is a clip currently active (loading or playing)
     */
    private boolean active = false;

    /**
     * The clip duration in milliseconds, reported when the playback completes
     */
    private int duration = 0;

    /**
     * The screen lock object checking if the screen is locked
     */
    private ScreenLockListener screenLockListener = null;

    /**
     * The context object
     */
    private Context context;

    /**
     * The handler responsible for UI tasks (hiding controls for example)
     */
    private Handler handler;

    /**
     * Displays a progress indicator while the clip is loading or buffering
     */
    private ProgressBar progressBar;

    /**
     * The ad size configuration settings
     */
    private AdSpaceConfig adSize;

    /**
     * The playback tracker object
     */
    private PlaybackTracker tracker;

    /**
     * Whether the ad space shows this player as a modal ad
     */
    private boolean modal = false;

    /**
     * Report the playback start once the video is prepared
     */
    private void trackStart()
    {
        // Tracking is optional. Until initTracker runs, tracker is null and start, pause and
        // completion reports are dropped.
        if (tracker != null)
        {
            tracker.onVideoStart();
        }
    }

    /**
     * Send completion stats for the ad (essentially completion percentage)
     * 
     * @param duration
     *            the length of the video
     */
    private void trackCompletion(int duration)
    {
        if (tracker != null)
        {
            tracker.onVideoPlayedToEnd(duration);
        }
    }

    /**
     * @param positionMs
     *            the playback position at which the clip was paused
     * 
     */
    private void trackPause(int positionMs)
    {
        if (tracker != null)
        {
            tracker.onVideoStopped(positionMs);
        }
    }

    /**
     * Opens the vendor website in an external browser
     */
    private void openWebsite()
    {
        // The browser intent is started from a posted runnable, so it runs on the handler's thread
        // after the click has been handled.
        handler.post(new Runnable() {
            @Override
            public void run()
            {
                Intent defaultBrowser = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.adnetwork.example"));
                context.startActivity(defaultBrowser);
            }
        });
    }

    /**
     * Schedule an update to the time display (countdown to skip available and progress time)
     */
    private void scheduleTimeUpdate()
    {
        handler.post(new Runnable() {
            @Override
            public void run()
            {
                updateTimeLabel();
            }
        });
    }

    /**
     * Updates the time label in the UI thread. The time advancing and the countdown (if applicable) is shown
     */
    private void updateTimeLabel()
    {
        if (countdownEnabled)
        {
            // Skippable clips can be closed after 4000 ms. Integer division truncates, so at
            // position 1500 ms this gives (4000 - 1500) / 1000 = 2. It first drops below 1 once
            // the position passes 3000 ms (3001 gives 0).
            int remaining = ((4000 - videoView.getCurrentPosition()) / 1000);
            timeText.setText("Video can be closed in " + remaining + " sec");

            if (remaining < 1)
            {
                // After the countdown the label shows the time left. A 30000 ms clip at position
                // 12500 ms gives 17 s, shown as "00:17".
                remaining = ((videoView.getDuration() - videoView.getCurrentPosition()) / 1000);
                timeText.setText(String.format("%02d:%02d", remaining / 60, remaining % 60));
                // Message 3 is sent on every tick after the countdown ends. Making an already
                // visible close button visible again changes nothing.
                handler.sendEmptyMessage(3);
            }
        }
        else
        {
            // Non-skippable clips only show the time left, in the same mm:ss form.
            int remaining = ((videoView.getDuration() - videoView.getCurrentPosition()) / 1000);
            timeText.setText(String.format("%02d:%02d", remaining / 60, remaining % 60));
        }
    }

    /**
     * Shows the close button in the UI thread once the countdown is over
     */
    private void showCloseButton()
    {
        handler.post(new Runnable() {
            @Override
            public void run()
            {
                closeButton.setVisibility(VISIBLE);
            }
        });
    }

    /**
     * Shows the progress bar in the UI thread (loading or buffering)
     */
    private void showProgress()
    {
        handler.post(new Runnable() {
            @Override
            public void run()
            {
                progressBar.setVisibility(VISIBLE);
                // The progress container is added before the bars, which would otherwise draw over
                // it, so it is raised here.
                progressBar.bringToFront();
                progressBar.setProgress(10);
            }
        });
    }

    /**
     * Hides the progress bar in the UI thread
     */
    private void hideProgress()
    {
        handler.post(new Runnable() {
            @Override
            public void run()
            {
                if (progressBar != null)
                {
                    progressBar.setVisibility(GONE);
                }
            }
        });
    }

    /**
     * Displays the time controls (logo, play, maximize button, etc.) if they are hidden
     */
    private void showControls()
    {
        handler.post(new Runnable() {
            @Override
            public void run()
            {
                // This only acts while the bars are hidden. A repeat call while they are visible
                // does nothing, so the slide-in is not restarted.
                if (bottomBar != null && bottomBar.getVisibility() == INVISIBLE)
                {
                    setButtonState(true);
                    // The bottom bar starts one bar height below its place and the top bar one
                    // height above. Both slide to offset 0.
                    slideView(bottomBar, VISIBLE, bottomBar.getHeight(), 0);
                    slideView(topBar, VISIBLE, -topBar.getHeight(), 0);
                }
            }
        });
    }

    /**
     * Hides the time controls (logo, play, maximize button, etc.) while the clip is playing. Otherwise, or while the
     * fullscreen view is taller than the video in portrait mode, the hiding is retried later.
     */
    private void hideControls()
    {
        handler.post(new Runnable() {
            @Override
            public void run()
            {
                // Hiding needs the clip to be playing. In fullscreen portrait it also needs the
                // measured fullscreen height to be no taller than the video view.
                if ((bottomBar != null) && isPlaying()
                        && ((fullscreen == false) || (orientation != Configuration.ORIENTATION_PORTRAIT) || (measuredHeight <= videoView.getHeight())))
                {
                    setButtonState(false);
                    slideView(bottomBar, INVISIBLE, 0, bottomBar.getHeight());
                    slideView(topBar, INVISIBLE, 0, -bottomBar.getHeight());
                }
                else
                {
                    // Pending message 1 is cleared first so at most one delayed hide is queued.
                    // The check runs again 3000 ms later.
                    handler.removeMessages(1);
                    handler.sendEmptyMessageDelayed(1, 3000);
                }
            }
        });
    }

    /**
     * Called after a failed playback start; currently does nothing
     */
    private void reset()
    {

    }

    /**
     * Event handler for when the playback is done or an error occurs. Hides or closes the ad view and releases the
     * media view back.
     */
    private void onPlaybackEnded(boolean failed, int what, int extra)
    {
        // The position reset is posted, so it and the play icon update run on the handler's
        // thread.
        handler.post(new Runnable() {
            @Override
            public void run()
            {
                resetPosition();
            }
        });

        // The fullscreen flag keeps beginModal and endModal paired. Clearing it here stops stop()
        // or a later toggle from ending the modal state a second time.
        if (fullscreen)
        {
            fullscreen = false;
            ModalTracker.getInstance().endModal();
        }
        videoView.setVisibility(INVISIBLE);
        active = false;
        if (adMediaListener != null && failed)
        {
            adMediaListener.onError(what, extra);
        }
        else if (adMediaListener != null)
        {
            adMediaListener.onComplete();
        }
    }

    /**
     * Sets the time back to 0
     */
    private void resetPosition()
    {
        // togglePlayback seeks to this stored position, so the next play starts from 0.
        position = 0;
        updatePlayIcon();
    }

    /**
     * Set the playback icon to "pause" to indicate that the clip is playing
     */
    private void showPauseIcon()
    {
        playButton.setBackgroundDrawable(IconFactory.createStateDrawableFromNames(context, "activePause", "pressedPause", "inactivePause"));
    }

    /**
     * Resize the video view to the configured size
     * 
     * @param width
     *            width in pixels
     * @param height
     *            height in pixels
     */
    @SuppressWarnings("deprecation")
    private void setVideoSize(int width, int height)
    {
        @SuppressWarnings("SuspiciousNameCombination")
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        params.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        setLayoutParams(params);
        requestLayout();

        // The video view fills this view, so its size follows the width and height set above.
        RelativeLayout.LayoutParams videoParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        videoParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        videoView.setLayoutParams(videoParams);
        videoView.requestLayout();
    }

    /**
     * Utility method for animating a view between the visible and invisible states
     * 
     * @param view
     *            the view to animate
     * @param visibility
     *            its new visibility
     * @param from
     *            starting position in pixels
     * @param to
     *            ending position in pixels
     */
    private void slideView(View view, int visibility, int from, int to)
    {
        Map<String, String> properties = new HashMap<String, String>();
        // Deltas are in pixels and are passed as strings under these keys. Positive values move
        // the view down.
        properties.put("fromYDelta", String.valueOf(from));
        properties.put("toYDelta", String.valueOf(to));
        AnimationManager animationManager = new AnimationManager();
        Animation panelSlide = animationManager.createAnimation("verticalSlide", properties);
        view.startAnimation(panelSlide);
        // Visibility is set at once while the animation runs. An INVISIBLE bar keeps its layout
        // space, so it slides back into the same place.
        view.setVisibility(visibility);
    }

    /**
     * The video view component constructor. Sets the initial size, colors and the various interactive elements in the
     * view.
     * 
     * @param context
     *            the current Android context
     * @param adSize
     *            the ad size configuration object
     */
    public VideoAdView(Context context, AdSpaceConfig adSize)
    {
        super(context, null);
        this.context = context;
        this.adSize = adSize;
        buildLayout();
    }

    /**
     * Initialize the video view used for playing clips
     */
    private void buildLayout()
    {
        // Height starts at 0 so the view takes no space until play() sets the player size.
        @SuppressWarnings("SuspiciousNameCombination")
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,0);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        params.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        setLayoutParams(params);

        setBackgroundColor(Color.BLACK);

        // The handler is built first because every later control and player callback posts through
        // it.
        createHandler();
        buildVideoView();
        // The bars are added after the video view, so in this RelativeLayout they are drawn on top
        // of it.
        buildTopBar();
        buildBottomBar();
        // Orientation is read only here. Rotations after construction do not update it, and
        // hideControls relies on this value.
        orientation = context.getResources().getConfiguration().orientation;
        // Listeners are attached last because they need the buttons created by the bar builders.
        setClickListeners();
    }

    private void createHandler()
    {
        // A Handler created without a looper binds to the constructing thread's looper, so every
        // post runs on that thread.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg)
            {
                switch (msg.what)
                {
                // Message codes: 1 hides the controls, 2 is the once-per-second time tick, 3 shows
                // the close button.
                case 1:
                    hideControls();
                    break;

                case 2:
                    // The tick reschedules itself every 1000 ms only while playing, so it stops by
                    // itself after a pause or the end of the clip.
                    if (videoView.isPlaying())
                    {
                        scheduleTimeUpdate();
                        sendMessageDelayed(obtainMessage(2), 1000);
                    }
                    break;
                case 3:
                    showCloseButton();
                    break;
                }
            }
        };
    }

    /**
     * Creates the top bar and adds all its subcomponents
     */
    private void buildTopBar()
    {
        topBar = new RelativeLayout(context);
        // Both bars are 44 dp high. showControls and hideControls slide them by their measured
        // height.
        RelativeLayout.LayoutParams topBarParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, FileUtils.dpToPxCompat(context, 44));
        topBarParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        topBar.setLayoutParams(topBarParams);
        topBar.setBackgroundDrawable(new BitmapDrawable(context.getResources(), IconFactory.loadBitmap("videoViewControlbarBackground")));

        createCloseButton();
        createTimeText();
        topBar.addView(closeButton);
        topBar.addView(timeText);
        // The progress container is added to this view, not to the top bar, so the spinner centers
        // on the whole player.
        createProgressContainer();
        addView(topBar);

    }

    /**
     * Creates the video view component
     */
    @SuppressWarnings("deprecation")
    private void buildVideoView()
    {
        videoView = new VideoView(context);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        videoView.setLayoutParams(params);
        videoView.setClickable(true);
        videoView.setOnPreparedListener(new PreparedListener());
        videoView.setOnCompletionListener(new CompletionListener());
        videoView.setOnErrorListener(new ErrorListener());
        videoView.setOnTouchListener(new TouchListener());

        // The push-buffers surface type is only set below API 10. The type is deprecated, and
        // later platform versions choose it automatically.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD_MR1)
        {
            videoView.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }

        // The video view stays hidden until play() supplies a source.
        videoView.setVisibility(INVISIBLE);
        addView(videoView);
    }

    /**
     * Creates the bottom bar and the subcomponents (play button, maximize button and logo)
     */
    private void buildBottomBar()
    {
        bottomBar = new RelativeLayout(context);
        RelativeLayout.LayoutParams bottomBarParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, FileUtils.dpToPxCompat(context, 44));
        bottomBarParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        bottomBar.setLayoutParams(bottomBarParams);
        bottomBar.setBackgroundDrawable(new BitmapDrawable(context.getResources(), IconFactory.loadBitmap("videoViewControlbarBackground")));

        createLogoButton();
        createPlayButton();
        createMaximizeButton();
        bottomBar.addView(playButton);
        bottomBar.addView(logoButton);
        bottomBar.addView(maximizeButton);
        addView(bottomBar);
    }

    /**
     * Creates the close button for the video view
     */
    private void createCloseButton()
    {
        closeButton = new ImageButton(context);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(FileUtils.dpToPxCompat(context, 60), FileUtils.dpToPxCompat(context, 44));
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        params.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        closeButton.setLayoutParams(params);
        closeButton.setBackgroundDrawable(IconFactory.createStateDrawableFromNames(context, "activeClose", "pressedClose", "inactiveClose"));
        // The close button stays hidden until the skip countdown ends and message 3 arrives.
        closeButton.setVisibility(INVISIBLE);
    }

    /**
     * Creates the portion of the video view displaying the time information and elapsed/total
     */
    private void createTimeText()
    {
        timeText = new TextView(context);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
        params.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        // This margin is in raw pixels, not dp.
        params.setMargins(20, 0, 0, 0);
        timeText.setLayoutParams(params);
        timeText.setTextSize(16);
        timeText.setTextColor(Color.WHITE);
        timeText.setTypeface(null, Typeface.BOLD);
        timeText.setText("");
        closeButton.setVisibility(INVISIBLE);
    }

    /**
     * Creates the logo button
     */
    private void createLogoButton()
    {
        logoButton = new ImageButton(context);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(FileUtils.dpToPxCompat(context, 60), FileUtils.dpToPxCompat(context, 44));
        params.setMargins(0, 0, 20, 0);
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
        params.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        logoButton.setLayoutParams(params);
        logoButton.setBackgroundDrawable(IconFactory.createStateDrawableFromNames(context, "activeWidespacelogo", "pressedWidespacelogo", "inactiveWidespacelogo"));
    }

    /**
     * Creates the play/pause button
     */
    private void createPlayButton()
    {
        playButton = new ImageButton(context);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(FileUtils.dpToPxCompat(context, 60), FileUtils.dpToPxCompat(context, 44));
        params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        playButton.setLayoutParams(params);
        playButton.setBackgroundDrawable(IconFactory.createStateDrawableFromNames(context, "activePlay", "pressedPlay", "inactivePlay"));
    }

    /**
     * Creates the maximize button for the video view
     */
    private void createMaximizeButton()
    {
        maximizeButton = new ImageButton(context);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(FileUtils.dpToPxCompat(context, 60), FileUtils.dpToPxCompat(context, 44));
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        params.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        maximizeButton.setLayoutParams(params);
        maximizeButton.setBackgroundDrawable(IconFactory.createStateDrawableFromNames(context, "activeMaximize", "pressedMaximize", "inactiveMaximize"));
    }

    /**
     * Creates the centered transparent container holding the progress bar
     */
    private void createProgressContainer()
    {
        RelativeLayout progressContainer = new RelativeLayout(context);
        @SuppressWarnings("SuspiciousNameCombination")
        RelativeLayout.LayoutParams containerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        containerParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        progressContainer.setLayoutParams(containerParams);
        progressContainer.setBackgroundColor(Color.TRANSPARENT);
        progressContainer.addView(createProgressBar());
        addView(progressContainer);
    }

    /**
     * Defines the progress bar shown while the video is loading or buffering
     * 
     * @return the progress bar
     */
    private ProgressBar createProgressBar()
    {
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyle);
        @SuppressWarnings("SuspiciousNameCombination")
        RelativeLayout.LayoutParams progressParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        progressParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        progressBar.setLayoutParams(progressParams);
        // Hidden until showProgress runs.
        progressBar.setVisibility(INVISIBLE);
        return progressBar;
    }

    /**
     * Sets listeners for various user interactions (mostly button clicks)
     */
    private void setClickListeners()
    {
        playButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v)
            {
                onPlayClicked();
            }
        });

        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v)
            {
                onCloseClicked();
            }
        });

        maximizeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v)
            {
                onMaximizeClicked();
            }
        });

        logoButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v)
            {
                openWebsite();
            }
        });
    }

    /**
     * Buttons are disabled while the bars are hidden and enabled again when the bars slide in.
     */
    private void setButtonState(boolean enabled)
    {
        playButton.setEnabled(enabled);
        maximizeButton.setEnabled(enabled);
        closeButton.setEnabled(enabled);
        logoButton.setEnabled(enabled);
    }

    /**
     * Schedule a playback toggle
     */
    private void onPlayClicked()
    {
        handler.post(new Runnable() {
            @Override
            public void run()
            {
                togglePlayback();
            }
        });
    }

    /**
     * Toggle the playback state (playing/paused)
     */
    private void togglePlayback()
    {
        if (videoView.isPlaying())
        {
            // Pending hides and time ticks are removed so a paused player keeps its controls shown
            // and its label still.
            handler.removeMessages(2);
            handler.removeMessages(1);
            // The position is saved before pause() so the next start can seek back to it.
            position = videoView.getCurrentPosition();
            showControls();
            videoView.pause();
            trackPause(position);
            hideProgress();
        }
        else
        {
            // Resuming seeks to the saved position (0 after playback ended) and hides the controls
            // again after 3000 ms.
            videoView.seekTo(position);
            videoView.start();
            handler.removeMessages(1);
            handler.sendEmptyMessageDelayed(1, 3000);
            handler.sendEmptyMessage(2);
        }
        updatePlayIcon();
    }

    /**
     * Sets the correct play/pause icon to the play button
     */
    private void updatePlayIcon()
    {
        if (videoView.isPlaying())
        {
            playButton.setBackgroundDrawable(IconFactory.createStateDrawableFromNames(context, "activePause", "pressedPause", "inactivePause"));
        }
        else
        {
            playButton.setBackgroundDrawable(IconFactory.createStateDrawableFromNames(context, "activePlay", "pressedPlay", "inactivePlay"));
        }
    }

    /**
     * Toggles the video view between the fullscreen size and its normal size
     */
    @SuppressWarnings("deprecation")
    private void toggleFullscreen()
    {
        if (fullscreen == false)
        {
            fullscreen = true;
            @SuppressWarnings("SuspiciousNameCombination")
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(adSize.getScreenWidth(), adSize.getScreenHeight());
            setLayoutParams(params);
            requestLayout();
            // Each beginModal is matched by an endModal in the other branch, in stop() or in
            // onPlaybackEnded(), guarded by the fullscreen flag.
            ModalTracker.getInstance().beginModal();
        }
        else
        {
            fullscreen = false;

            @SuppressWarnings("SuspiciousNameCombination")
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(normalWidth, normalHeight);
            params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
            params.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
            setLayoutParams(params);
            requestLayout();
            ModalTracker.getInstance().endModal();
        }
        updateMaximizeIcon();
    }

    /**
     * Sets the correct icon for the maximize button (minimize or maximize icon)
     */
    private void updateMaximizeIcon()
    {
        if (fullscreen)
        {
            maximizeButton.setBackgroundDrawable(IconFactory.createStateDrawableFromNames(context, "activeMinimize", "pressedMinimize", "inactiveMinimize"));
        }
        else
        {
            maximizeButton.setBackgroundDrawable(IconFactory.createStateDrawableFromNames(context, "activeMaximize", "pressedMaximize", "inactiveMaximize"));
        }
    }

    /**
     * Schedule a stop action on the handler
     */
    private void onCloseClicked()
    {
        handler.post(new Runnable() {
            @Override
            public void run()
            {
                stop();
            }
        });
    }

    /**
     * Schedule an update to the maximize button state
     */
    private void onMaximizeClicked()
    {
        handler.post(new Runnable() {
            @Override
            public void run()
            {
                toggleFullscreen();
            }
        });
    }

    /**
     * Pause if the video is playing
     */
    public void pause()
    {
        if (isPlaying())
        {
            togglePlayback();
        }
    }

    /**
     * Disables/enables the maximize button
     * 
     * @param disabled
     *            whether to enable or disable it
     */
    public void setMaximizeEnabled(Boolean disabled)
    {
        // The parameter is named disabled, so true disables the button. A null argument throws on
        // unboxing.
        maximizeButton.setEnabled(!disabled);
    }

    /**
     * Initialize the playback tracker object
     * 
     * @param udid
     *            the device identifier
     * @param sid
     *            the session identifier
     * @param reqid
     *            the stats identifier for the request
     * @param adId
     *            the ad ID
     * @param mediaName
     *            the media name
     * @param hashOpenUdid
     *            whether the device identifier is sent hashed
     */
    public void setPlaybackTracking(String udid, String sid, String reqid, String adId, String mediaName, boolean hashOpenUdid)
    {
        tracker = new PlaybackTracker(udid, sid, reqid, adId, mediaName, hashOpenUdid);
    }

    /**
     * Play the specified ad clip
     * 
     * @param url
     *            the URL of the media source or local path
     * @param tag
     *            the ad tag (unused)
     * @param skippable
     *            whether the clip can be skipped
     * @param fullscreen
     *            whether the clip should be fullscreen initially
     * @param width
     *            the width of the player
     * @param height
     *            the height of the player
     */
    public void playVideo(String url, String tag, boolean skippable, boolean fullscreen, int width, int height)
    {
        // These settings are stored before the source is set so the time label, hide timing and
        // fullscreen exit use this clip's values.
        countdownEnabled = skippable;
        this.fullscreen = fullscreen;
        normalWidth = width;
        normalHeight = height;
        active = true;

        timeText.setText("");
        setVideoSize(normalWidth, normalHeight);

        showControls();

        boolean cached = false;
        try
        {
            if (videoView != null)
            {
                timeText.setVisibility(VISIBLE);
                closeButton.setVisibility(INVISIBLE);
                // A cached local copy of the url is preferred, otherwise the url is streamed. The
                // listener is told which one was used.
                File file = FileUtils.getCacheFile(context, url);

                if ((file != null) && (file.exists()))
                {
                    this.videoView.setVideoPath(file.getAbsolutePath());
                    cached = true;
                }
                else
                {
                    this.videoView.setVideoURI(Uri.parse(url));
                    cached = false;
                }

                this.videoView.setVisibility(VISIBLE);
                this.videoView.requestFocus();

                showProgress();
                // start() is called before the clip is prepared. VideoView begins playback once
                // preparation finishes, and PreparedListener then reports the start.
                this.videoView.start();

                // For fullscreen play the modal state begins here and ends in stop() or
                // onPlaybackEnded().
                if (this.fullscreen)
                {
                    ModalTracker.getInstance().beginModal();
                }

                if (adMediaListener != null)
                {
                    adMediaListener.onStart(cached);
                }
            }
        }
        catch (Exception exc)
        {
            // Any exception while setting the source stops the player, which also ends a modal
            // state begun for fullscreen.
            stop();
            reset();
        }
    }

    /**
     * Resumes the playback if the video is paused
     */
    public void resume()
    {
        if (!(isPlaying()))
        {
            togglePlayback();
        }
    }

    /**
     * Stop the playback in the UI thread
     */
    public void stop()
    {
        // Player calls run directly on the main thread and are posted to the handler from other
        // threads. The fullscreen and active flags below change at once, on the calling thread.
        if (Looper.myLooper() == Looper.getMainLooper())
        {
            videoView.stopPlayback();
            videoView.setVisibility(INVISIBLE);
            if (adMediaListener != null)
            {
                adMediaListener.onStop();
            }
        }
        else
        {
            // The current thread is not the main thread.
            handler.post(new Runnable() {
                @Override
                public void run()
                {
                    videoView.stopPlayback();
                    videoView.setVisibility(INVISIBLE);

                    if (adMediaListener != null)
                    {
                        adMediaListener.onStop();
                    }
                }
            });
        }
        if (fullscreen)
        {
            fullscreen = false;
            ModalTracker.getInstance().endModal();
        }
        active = false;
    }

    /**
     * @return whether the ad clip is playing
     */
    public boolean isPlaying()
    {
        return this.videoView.isPlaying();
    }

    /**
     * @return whether the ad player is active (loading or playing)
     */
    public boolean isActive()
    {
        return this.active;
    }

    /**
     * Release the video player safely
     */
    public void release()
    {
        // Listeners are cleared before the surface is released so no completion, error or prepare
        // callback reaches this view afterwards. After this call videoView and handler are null
        // and the player cannot be used again.
        videoView.setOnCompletionListener(null);
        videoView.setOnErrorListener(null);
        videoView.setOnPreparedListener(null);
        videoView.getHolder().getSurface().release();

        this.removeAllViews();
        videoView = null;
        handler.removeCallbacksAndMessages(null);
        handler = null;
        context = null;

        playButton.setBackgroundDrawable(null);
        maximizeButton.setBackgroundDrawable(null);
        logoButton.setBackgroundDrawable(null);
        closeButton.setBackgroundDrawable(null);
        bottomBar.setBackgroundDrawable(null);
        topBar.setBackgroundDrawable(null);
    }

    /**
     * Fullscreen only: Stores the view height for easier view minimization
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Only the fullscreen height is recorded. hideControls compares it with the video view
        // height in portrait.
        if (fullscreen)
        {
            measuredHeight = MeasureSpec.getSize(heightMeasureSpec);
        }
    }

    /**
     * Reports the screen state to the screen lock object on window focus changes
     */
    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus)
    {
        super.onWindowFocusChanged(hasWindowFocus);
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);

        if (screenLockListener != null)
        {
            // The argument is whether the screen is on, read on every window focus change.
            screenLockListener.onLocked(powerManager.isScreenOn());
        }

    }

    public void setModal(boolean modal)
    {
        this.modal = modal;
    }

    public void setAdMediaHandler(AdMediaPlayerListener listener)
    {
        adMediaListener = listener;
    }

    /**
     * Set the screen lock object to report locked or unlocked screen status
     * 
     * @param screenLockListener
     *            the screen lock object
     */
    public void setScreenLockObject(ScreenLockListener screenLockListener)
    {
        this.screenLockListener = screenLockListener;
    }

    /**
     * The video view touch listener for toggling the playback
     * 
     */
    class TouchListener implements OnTouchListener
    {
        @Override
        public boolean onTouch(View v, MotionEvent event)
        {
            // A tap (its up event) toggles playback. Returning false leaves the event
            // unconsumed, so the video view's own touch handling still runs.
            if (event.getAction() == MotionEvent.ACTION_UP)
            {
                togglePlayback();
            }
            return (false);
        }
    }

    /**
     * Listener for the errors encountered by the video player
     * 
     */
    class ErrorListener implements MediaPlayer.OnErrorListener
    {
        @Override
        public boolean onError(MediaPlayer mp, int what, int extra)
        {
            onPlaybackEnded(true, what, extra);
            // Returning true marks the error as handled, so MediaPlayer does not also call the
            // completion listener, and onPlaybackEnded runs once.
            return true;
        }
    }

    /**
     * Listener for completed playback tasks
     * 
     */
    class CompletionListener implements MediaPlayer.OnCompletionListener
    {
        @Override
        public void onCompletion(MediaPlayer mp)
        {
            // duration was stored in onPrepared and stays 0 if the clip was never prepared.
            trackCompletion(duration);
            onPlaybackEnded(false, 0, 0);
        }
    }

    /**
     * Listener for prepared playback tasks
     * 
     */
    class PreparedListener implements MediaPlayer.OnPreparedListener
    {
        @Override
        public void onPrepared(MediaPlayer mp)
        {
            // The info listener is attached only once the player is prepared, so buffering events
            // come from this player instance.
            mp.setOnInfoListener(new InfoListener());
            trackStart();
            showPauseIcon();
            hideProgress();
            handler.sendEmptyMessage(2);
            handler.removeMessages(1);
            // The first hide waits 7000 ms. Hides after a resume or a retry wait 3000 ms.
            handler.sendEmptyMessageDelayed(1, 7000);

            duration = mp.getDuration();
        }
    }

    /**
     * Shows the progress bar while the player is buffering
     */
    class InfoListener implements MediaPlayer.OnInfoListener
    {
        @Override
        public boolean onInfo(MediaPlayer mp, int what, int extra)
        {
            if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START)
            {
                active = true;
                showProgress();
            }
            else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END)
            {
                // The clip goes on playing, so it is still active.
                active = true;
                hideProgress();
            }
            // Returning false marks the info as not handled.
            return false;
        }
    }
}
