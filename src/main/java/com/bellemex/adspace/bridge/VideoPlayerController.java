/*
 * Plays video ads through the view's adContent field, unlike the audio controller, which uses the
 * ad extension. It never creates that object, and each control method does nothing when it is
 * null. Playback start pauses the ad and switches the view to the video side; completion or stop
 * resumes the ad, switches back and, for a modal view, dismisses the overlay. The paused flag
 * tracks pauses made here, and resume only acts after one.
 */
package com.bellemex.adspace.bridge;

import com.bellemex.adcontrol.AdSpaceView;
import com.bellemex.adspace.model.MediaType;
import com.bellemex.internal.util.FileUtils;

/**
 * The VideoPlayerController adds support for playing video ads.
 */
public class VideoPlayerController extends MediaPlayerController {

	private AdSpaceView adSpaceController;
	private boolean paused = false;
	private boolean stopped = false;

	public VideoPlayerController(AdSpaceView controller) {
		super(controller);
		this.adSpaceController = controller;
	}

	@Override
	public void stop() {
		try {
			if (adSpaceController.adContent != null) {
				adSpaceController.adContent.stop();
			}
		} catch (Exception e) {
			// playback errors are ignored
		}
	}

	@Override
	public void play(String url) {
		// Starts without auto start and without forcing modal size, passing the geometry's X and Y
		// offsets as the width and height arguments.
		playVideo(url, this.currentSource, // currentSource
				false,
				false, // isModal
				adSpaceController.getState() // width
						.getGeometry().getOffsetX(), adSpaceController
						.getState() // height
						.getGeometry().getOffsetY());
	}

	public void playVideo(String url, String trackingUrl, boolean autoStart,
			boolean isModal, int width, int height) {
		this.currentSource = url;
		
		// Unlike the audio play, nothing here catches exceptions, so a missing response or
		// settings holder propagates to the caller.
		if (adSpaceController.adContent != null) {
			adSpaceController.adContent.setAdMediaHandler(this);
			adSpaceController.adContent.setModal(adSpaceController
					.isModal());
			// Fixed size applies when the view is modal or the caller asks for it; a modal view
			// always takes its size from the script engine's width and height strings, ignoring
			// the arguments.
			boolean useFixedSize = adSpaceController.isModal() || isModal;
			int fixedWidth = adSpaceController.isModal() ? FileUtils
					.parsePixelValue(adSpaceController
							.getState().getScriptEngine()
							.getWidth()) : width;
			int fixedHeight = adSpaceController.isModal() ? FileUtils
					.parsePixelValue(adSpaceController
							.getState().getScriptEngine()
							.getHeight()) : height;
			adSpaceController.adContent.setPlaybackTracking(
					adSpaceController.getState()
							.getScriptEngine()
							.getTrackingKey(),
					adSpaceController
							.getState().getAdSpaceSettings().getSid(),
					adSpaceController.getState().getAdSpaceResponse()
							.getRequestId(),
					adSpaceController.getState().getAdSpaceResponse().getAdId(),
					trackingUrl,
					adSpaceController.getState().getAdSpaceDelegate()
							.isResized());
			adSpaceController.adContent.playVideo(url, trackingUrl,
					autoStart, useFixedSize, fixedWidth, fixedHeight);
			paused = false;
		}
	}

	@Override
	public boolean isPlaying() {
		return adSpaceController.adContent != null && this.adSpaceController.adContent
				.isPlaying();
	}

	@Override
	public void pause(String url) {
		if (adSpaceController.adContent != null) {
			adSpaceController.adContent.pause();
			paused = true;
		}
	}

	@Override
	public boolean isPaused() {
		// True only while the content is active and the paused flag has not been cleared by resume
		// or a new play.
		return adSpaceController.adContent != null && this.adSpaceController.adContent
				.isActive() && paused;
	}

	@Override
	public void resume(String url) {
		if (adSpaceController.adContent != null && paused) {
			adSpaceController.adContent.resume();
			paused = false;
		}
	}

	@Override
	public void release() {
		try {
			// Acts only when the view also has a sound player; then the content is stopped and the
			// view's reference cleared, so later calls do nothing until it is set again.
			if (adSpaceController.getSoundPlayer() != null && 
					adSpaceController.adContent != null) {
				adSpaceController.adContent.stop();
				adSpaceController.adContent = null;
			}
		} catch (Exception ex) {
			// playback errors are ignored
		}
	}

	@Override
	public void onComplete() {
		this.adSpaceController.resumeAd();
		this.adSpaceController.switchView(false);
		this.adSpaceController.notifyEventStart(MediaType.VIDEO);
		if (adSpaceController.getOverlay() != null
				&& adSpaceController.isModal()) {
			adSpaceController.getOverlay().dismiss();
		}
	}

	@Override
	public void onError(int error, int extra) {
		super.onError(error, extra);
		// Switches back after the shared handling, which has already closed the overlay or resumed
		// the ad.
		this.adSpaceController.switchView(false);
	}

	@Override
	public void onPause() {
	}

	@Override
	public void onStart(boolean preCached) {
		adSpaceController.pauseAd();
		stopped = false;
		adSpaceController.getState().getAdSpaceController().setDebugMode(
				!preCached);
		adSpaceController.switchView(true);
		adSpaceController.notifyEventAction(MediaType.VIDEO);

	}

	@Override
	public void onStop() {
		this.adSpaceController.resumeAd();
		this.adSpaceController.switchView(false);
		this.adSpaceController.notifyEventDone(MediaType.VIDEO);
		if (adSpaceController.getOverlay() != null
				&& adSpaceController.isModal()) {
			adSpaceController.getOverlay().dismiss();
		}
	}
	
	

}
