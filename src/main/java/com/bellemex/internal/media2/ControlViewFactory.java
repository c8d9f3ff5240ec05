/*
 * Builds the player's control widgets in code, with sizes converted from dp and bitmaps fetched
 * from IconFactory by key. The package-private builders assemble a 44dp top bar holding the close
 * button, countdown text, provider icon and underlined title. They also build a bottom container
 * that stacks a 5dp seek bar over a 44dp bar with the elapsed time, the fullscreen button and an
 * invisible spinner. The public builders return the centred play button and the buffering spinner.
 * Every view gets a fixed id, and VideoPlayerView finds the views again by these ids and switches
 * on them in its click handler, so an id changed here must change there too.
 */
package com.bellemex.internal.media2;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bellemex.internal.util.FileUtils;
import com.bellemex.internal.util.IconFactory;

/**
 * Holds no state, so one instance can build any number of view sets, and each call returns new
 * views that are not yet attached.
 */
public class ControlViewFactory {

    /**
     * Places the title to the right of the given icon through a RIGHT_OF rule that refers to the
     * icon's id. The icon must therefore already carry its final id and sit in the same
     * RelativeLayout; createTopBar does both before calling this.
     */
    private TextView createTitleView(Context context, ImageView providerIcon) {
        TextView titleLabel = new TextView(context);
        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        titleParams.setMargins(FileUtils.dpToPxCompat(context, 10), 0, 0, 0);
        titleParams.addRule(RelativeLayout.RIGHT_OF, providerIcon.getId());
        
        titleLabel.setLayoutParams(titleParams);
        // VideoPlayerView finds this id to set the title text and switches on it to call
        // onProviderClicked.
        titleLabel.setId(234465348);
        // ORs the underline into the existing flags rather than replacing them, so the paint's
        // other flags survive.
        titleLabel.setPaintFlags(titleLabel.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        titleLabel.setGravity(Gravity.CENTER_VERTICAL);
        titleLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        titleLabel.setTextColor(0xffffffff);
        
        return titleLabel;
    }



    /**
     * Wraps the spinner in a full-width transparent layout so that CENTER_IN_PARENT centres it
     * inside the bottom bar.
     */
    private RelativeLayout createSpinnerLayout(Context context) {
        RelativeLayout spinnerLayout = new RelativeLayout(context);
        spinnerLayout.setLayoutParams(new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        spinnerLayout.setBackgroundColor(Color.TRANSPARENT);
        spinnerLayout.addView(createSpinner(context));
        
        return spinnerLayout;
    }

    private ProgressBar createSpinner(Context context) {
        
        ProgressBar spinner = new ProgressBar(context, null, android.R.attr.progressBarStyle);
        
        RelativeLayout.LayoutParams spinnerParams = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        spinnerParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        spinner.setLayoutParams(spinnerParams);
        // Invisible rather than gone, so it still takes its space during layout.
        spinner.setVisibility(View.INVISIBLE);
        
        return spinner;
    }

    /**
     * The button is 20dp wide and 44dp tall, matching the top bar's height, and is held 20dp from
     * the right edge.
     */
    private ImageView createCloseButton(Context context) {
        ImageView closeButton = new ImageView(context);
        RelativeLayout.LayoutParams replayParams = new RelativeLayout.LayoutParams(FileUtils.dpToPxCompat(context, 20), FileUtils.dpToPxCompat(context, 44));
        replayParams.setMargins(0, 0, FileUtils.dpToPxCompat(context, 20), 0);
        replayParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        replayParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        closeButton.setLayoutParams(replayParams);
        // VideoPlayerView looks up this id as its replay button and calls onReplay when the view
        // is clicked, so this id ties the view to that behaviour.
        closeButton.setId(2344652);
        closeButton.setImageBitmap(IconFactory.loadBitmap("newcloseicon"));
        closeButton.setVisibility(View.VISIBLE);
        
        return closeButton;
    }


    /**
     * Aligned to the parent's right edge like the close button, so the two share one spot.
     * VideoPlayerView.updateProgress shows this text and hides the other view while the closable
     * delay has not run out.
     */
    private TextView createCountdownText(Context context) {
       
        TextView countdownText = new TextView(context);
        RelativeLayout.LayoutParams countdownParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        countdownParams.setMargins(FileUtils.dpToPxCompat(context, 20), 0, FileUtils.dpToPxCompat(context, 20), 0);
        countdownParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        countdownParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        countdownText.setLayoutParams(countdownParams);
        countdownText.setGravity(Gravity.CENTER_VERTICAL);
        countdownText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0f);
        countdownText.setTextColor(0xffffffff);
        countdownText.setTypeface(null, Typeface.BOLD);
        countdownText.setId(24344652);

        return countdownText;
    }
    
    /**
     * Sits at the right edge of the bottom bar with the same size and margin the close button has
     * in the top bar; VideoPlayerView.setFullscreenStatus swaps its icon.
     */
    private ImageView createFullscreenButton(Context context) {
        ImageView fullscreenButton = new ImageView(context);
        RelativeLayout.LayoutParams fullscreenParams = new RelativeLayout.LayoutParams(FileUtils.dpToPxCompat(context, 20), FileUtils.dpToPxCompat(context, 44));
        fullscreenParams.setMargins(0, 0, FileUtils.dpToPxCompat(context, 20), 0);
        fullscreenParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        fullscreenParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        fullscreenButton.setLayoutParams(fullscreenParams);
        fullscreenButton.setId(2344655);
        fullscreenButton.setImageBitmap(IconFactory.loadBitmap("newexpandicon"));
        return fullscreenButton;
    }

    /**
     * Starts at "0:00"; VideoPlayerView.updateProgress later writes the minutes and seconds into
     * it.
     */
    private TextView createElapsedTimeView(Context context) {
        TextView elapsedTime = new TextView(context);
        RelativeLayout.LayoutParams elapsed_time_params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        elapsed_time_params.setMargins(FileUtils.dpToPxCompat(context, 20), 0, 0, 0);
        elapsed_time_params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
        elapsed_time_params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        elapsedTime.setLayoutParams(elapsed_time_params);
        elapsedTime.setText("0:00");
        elapsedTime.setGravity(Gravity.CENTER_VERTICAL);
        elapsedTime.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0f);
        elapsedTime.setTextColor(0xffffffff);
        elapsedTime.setTypeface(null, Typeface.BOLD);
        elapsedTime.setId(2344653);
        return elapsedTime;
    }

    /**
     * A 22dp square, vertically centred with a 20dp inset from the left edge. No bitmap is set
     * here; its image is loaded later from the provider icon URL.
     */
    private ImageView createProviderIcon(Context context) {
        ImageView providerIcon = new ImageView(context);
        RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams(FileUtils.dpToPxCompat(context, 22), FileUtils.dpToPxCompat(context, 22));
        iconParams.setMargins(FileUtils.dpToPxCompat(context, 20), 0, 0, 0);
        iconParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
        iconParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        providerIcon.setLayoutParams(iconParams);
        providerIcon.setId(234465347);
        providerIcon.setVisibility(View.VISIBLE);
        return providerIcon;
    }

    /**
     * Order matters here: the provider icon is created, given its id and added before the title is
     * built, because the title's RIGHT_OF rule names that id.
     */
    RelativeLayout createTopBar(Context context) {

        RelativeLayout topBar = new RelativeLayout(context);
        // FrameLayout params with TOP gravity, so the bar is meant to be added to a FrameLayout
        // such as VideoPlayerView, at a fixed 44dp height.
        FrameLayout.LayoutParams topBarParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,  FileUtils.dpToPxCompat(context, 44));
        topBarParams.gravity = Gravity.TOP;
        
        topBar.setLayoutParams(topBarParams);
        topBar.setBackground(new BitmapDrawable(context.getResources(),
                IconFactory.loadBitmap("newtopbaricon")));
        topBar.addView(createCloseButton(context));
        topBar.addView(createCountdownText(context));
        ImageView providerIcon = createProviderIcon(context);
        providerIcon.setId(234465347);
        topBar.addView(providerIcon);
        topBar.setId(2344658);
        
       TextView titleText = createTitleView(context, providerIcon);
        topBar.addView(titleText);
        
        return topBar;
    }

    /**
     * Pinned to the bottom of its FrameLayout parent and sized to fit its children. The seek bar
     * is added first in the vertical stack, so it sits directly above the bottom bar.
     */
    LinearLayout createControlsContainer(Context context) {
        
        LinearLayout container = new LinearLayout(context);
        FrameLayout.LayoutParams controlsParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        controlsParams.gravity = Gravity.BOTTOM;
        container.setLayoutParams(controlsParams);
        container.setOrientation(LinearLayout.VERTICAL);
        container.setId(2344659);
        
        
        RelativeLayout bottomBar = new RelativeLayout(context);
        // LinearLayout params are used because this bar's parent is the vertical container, not a
        // RelativeLayout.
        bottomBar.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, FileUtils.dpToPxCompat(context, 44)));
        bottomBar.setId(2344656);
        bottomBar.setBackground(new BitmapDrawable(context.getResources(),
                IconFactory.loadBitmap("newbottombaricon")));
        bottomBar.addView(createElapsedTimeView(context));
        bottomBar.addView(createFullscreenButton(context));
        bottomBar.addView(createSpinnerLayout(context));
        
        
        container.addView(createSeekBar(context));
        container.addView(bottomBar);
        
        return container;
    }

    
    /**
     * Uses LinearLayout params, so the seek bar belongs in the vertical controls container, where
     * its 5dp height makes it a thin strip.
     */
    public SeekBarView createSeekBar(Context context) {
        SeekBarView seekbar = new SeekBarView(context);
        seekbar.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, FileUtils.dpToPxCompat(context, 5)));
        seekbar.setId(2344657);
        return seekbar;
    }

    /**
     * Centred over the whole player by FrameLayout gravity at 60 by 44dp. It starts with the play
     * icon, and VideoPlayerView swaps in the pause icon.
     */
    public ImageView createPlayButton(Context context) {
        ImageView playButton = new ImageView(context);
        playButton.setId(2344651);
        FrameLayout.LayoutParams playParams = new FrameLayout.LayoutParams(FileUtils.dpToPxCompat(context, 60), FileUtils.dpToPxCompat(context, 44));
        playParams.gravity= Gravity.CENTER;
        playButton.setLayoutParams(playParams);
        playButton.setImageBitmap(IconFactory
                .loadBitmap("newplayicon"));
        
        return playButton;
    }

    public ProgressBar createBufferingSpinner(Context context) {
        ProgressBar bufferingSpinner = new ProgressBar(context);
        
        FrameLayout.LayoutParams bufferingParams = new FrameLayout.LayoutParams(FileUtils.dpToPxCompat(context, 60), FileUtils.dpToPxCompat(context, 44));
        bufferingParams.gravity = (Gravity.CENTER);
        // VideoPlayerView finds this spinner by id and shows it only while buffering, and only
        // when the settings allow it.
        bufferingSpinner.setId(234465349);
        bufferingSpinner.getIndeterminateDrawable().setColorFilter(0xFFFFFFFF, PorterDuff.Mode.MULTIPLY);
        bufferingSpinner.setLayoutParams(bufferingParams);

        return bufferingSpinner;
    }

}
