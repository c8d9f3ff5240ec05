package com.bellemex.internal.media2;

/**
 * Which controls the video player shows. Everything is shown until the script turns it off;
 * showControlBars off hides all of them.
 */
public class ControlPanelSettings {

    public boolean showBufferingSpinner = true;
    public boolean showControlBars = true;
    public boolean showPlayButton = true;
    public boolean showSeekBar = true;
    public boolean showReplayButton = true;
    public boolean showElapsedTime = true;
    public boolean showFullscreenButton = true;
}
