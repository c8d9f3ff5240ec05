/*
 * Base for the audio and video controllers: subclasses supply play, pause, resume, stop and
 * release, record the playing url in currentSource, and share the error handling here.
 */
package com.bellemex.adspace.bridge;

import android.media.MediaPlayer;

import com.bellemex.adcontrol.AdSpaceView;
import com.bellemex.error.MediaException;
import com.bellemex.internal.interfaces.AdMediaPlayerListener;

/**
 * The MediaPlayerController is the parent class for all media players.
 */
public abstract class MediaPlayerController implements AdMediaPlayerListener {

	private AdSpaceView adSpaceController;
	protected String currentSource;

	public MediaPlayerController(AdSpaceView controller) {
		this.adSpaceController = controller;
	}

	public abstract void stop();

	public abstract void release();

	public abstract void play(String url);

	public abstract void resume(String url);

	public abstract void pause(String url);

	public abstract boolean isPaused();

	public abstract boolean isPlaying();

	public String getCurrentSource() {
		return currentSource;
	}

	@Override
	public void onError(int error, int extra) {
		String errorMessage = "";
		// Only the extra code picks the message; any code not listed here leaves it empty.
		switch (extra) {
		case MediaPlayer.MEDIA_ERROR_UNSUPPORTED:
			errorMessage = "Bitstream is not supported.";
			break;
		case MediaPlayer.MEDIA_ERROR_IO:
			errorMessage = "File or network related operation error.";
			break;
		case MediaPlayer.MEDIA_ERROR_MALFORMED:
			errorMessage = "Bitstream is malformed.";
			break;
		case MediaPlayer.MEDIA_ERROR_TIMED_OUT:
			errorMessage = "Operation timed out.";
			break;
		}
		this.adSpaceController.handleException(new MediaException(
				errorMessage));
		// In a modal view the overlay closes; otherwise the view's resumeAd is called.
		if (adSpaceController.isModal()) {
			this.adSpaceController.closeOverlay();
		} else {
			this.adSpaceController.resumeAd();
		}
	}
}
