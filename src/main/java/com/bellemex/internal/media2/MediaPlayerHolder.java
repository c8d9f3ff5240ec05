package com.bellemex.internal.media2;

import android.media.MediaPlayer;

/**
 * Gives the player view access to the MediaPlayer of the engine that drives it. The player is
 * replaced when the source changes, so it is asked for each time, and may be null.
 */
public interface MediaPlayerHolder {

    MediaPlayer getMediaPlayer();
}
