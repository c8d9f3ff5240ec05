/*
 * Plays audio ads through the view's shared player object (its ad extension), creating that player
 * on the first play and registering itself as its listener. While audio runs the ad is paused:
 * onStart pauses it, and onComplete and onStop resume it, each after notifying the view with the
 * AUDIO media type. The paused flag records only pauses made through this controller, and resume
 * acts only after such a pause.
 */
package com.bellemex.adspace.bridge;

import com.bellemex.AdResponse;
import com.bellemex.adcontrol.AdSpaceView;
import com.bellemex.adspace.model.MediaType;
import com.bellemex.internal.media.AdVideoPlayer;

/**
 * The AudioPlayerController class adds support for playing of audio ads.
 */
public class AudioPlayerController extends MediaPlayerController {

	private AdSpaceView adSpaceController;
	private boolean paused = false;
	private boolean stopped = false;

	public AudioPlayerController(AdSpaceView controller) {
		super(controller);
		this.adSpaceController = controller;
	}

	@Override
	public void stop() {
		try {
			// Detaching the listener and dropping the player means the next play builds a new one.
			if (adSpaceController.getAdExtension() != null) {
				adSpaceController.getAdExtension().stop();
				adSpaceController.getAdExtension().setListener(null);
				adSpaceController.setAdExtension(null);
			}
		} catch (Exception ex) {
			// playback errors are ignored
		}
	}

	@Override
	public void play(String url) {
		try {
			currentSource = url;
			if (adSpaceController.getAdExtension() == null) {
				adSpaceController.setAdExtension(new AdVideoPlayer(adSpaceController
						.getContext()));
				adSpaceController.getAdExtension().setListener(this);
			}
			adSpaceController.getAdExtension().reset();
			AdResponse adResponse = adSpaceController.getState().getAdSpaceResponse();
			// Tracking needs the stored response, settings holder and ad config; if any is
			// missing, the resulting exception is swallowed below and nothing plays.
			adSpaceController.getAdExtension().setPlaybackTracking(
					adSpaceController.getState().getScriptEngine()
							.getTrackingKey(),
					adSpaceController.getState().getAdSpaceSettings().getSid(),
					adResponse.getRequestId(), adResponse.getAdId(),
					getCurrentSource(), 
					adSpaceController.getState().getAdSpaceDelegate()
								.isResized());
			adSpaceController.getAdExtension().play(url, getCurrentSource());
			paused = false;
		} catch (Exception ex) {
			// playback errors are ignored
		}

	}

	@Override
	public void pause(String url) {
		if (adSpaceController.getAdExtension() != null) {
			adSpaceController.getAdExtension().pause(url);
			paused = true;
		}
	}

	@Override
	public boolean isPlaying() {
		return adSpaceController.getAdExtension() != null && adSpaceController
				.getAdExtension().isPlaying();
	}
	
	@Override
	public void resume(String url) {
		if (adSpaceController.getAdExtension() != null && paused) {
			adSpaceController.getAdExtension().resume(url);
			paused = false;
		}
	}

	@Override
	public boolean isPaused() {
		return adSpaceController.getAdExtension() != null && adSpaceController
				.getAdExtension().isBuffering() && !paused;
	}

	@Override
	public void release() {
		try {
			// Acts only when the view also has a sound player; otherwise the ad extension is left
			// in place.
			if (adSpaceController.getSoundPlayer() != null &&
					adSpaceController.getAdExtension() != null) {
				adSpaceController.getAdExtension().stop();
				adSpaceController.getAdExtension().setListener(null);
				adSpaceController.setAdExtension(null);
			}
		} catch (Exception ex) {
			// playback errors are ignored
		}
	}
	
	@Override
	public void onComplete() {
		adSpaceController.notifyEventStart(MediaType.AUDIO);
		adSpaceController.resumeAd();
	}

	@Override
	public void onPause() {
	}

	@Override
	public void onStart(boolean preCached) {
		adSpaceController.pauseAd();
		stopped = false;
		adSpaceController.getState().getAdSpaceController()
				.setDebugMode(!preCached);
		adSpaceController.notifyEventAction(MediaType.AUDIO);
	}

	@Override
	public void onStop() {
		adSpaceController.notifyEventDone(MediaType.AUDIO);
		adSpaceController.resumeAd();
	}
	
}
