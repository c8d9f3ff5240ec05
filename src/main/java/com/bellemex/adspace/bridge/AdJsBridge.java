/*
 * Receives calls from ad JavaScript and forwards each one to the AdSpaceView passed to the
 * constructor. Only playVideoJS does work of its own: it turns the string arguments into booleans
 * and pixel sizes, picks the parent size, fits the video to it, and passes the fitted width and
 * height to playVideo. Because the methods are marked @JavascriptInterface, page script can call
 * them directly.
 */
package com.bellemex.adspace.bridge;

import android.webkit.JavascriptInterface;

import com.bellemex.adcontrol.AdSpaceView;
import com.bellemex.internal.ad.AdDimensions;
import com.bellemex.internal.interfaces.AdJavaScriptHandler;

public class AdJsBridge implements AdJavaScriptHandler {

	private AdSpaceView adController;

	public AdJsBridge(AdSpaceView adView) {
		this.adController = adView;
	}

	@Override
	@JavascriptInterface
	public void playAudioJS(String location, String type) {
		// The type argument is not used; only the location reaches playSound.
		adController.playSound(location);
	}

	@Override
	@JavascriptInterface
	public void pauseAudioJS(String type) {
		adController.sendSoundCommand(type);
	}

	@Override
	@JavascriptInterface
	public void playVideoJS(String location, String clickUrl, String autoplay,
			String controls, String width, String height) {

		boolean autoplayBool = false;
		boolean controlsBool = false;

		// Boolean.valueOf gives true only for "true" in any letter case; null or any other text
		// gives false.
		try {
			autoplayBool = Boolean.valueOf(autoplay);
			controlsBool = Boolean.valueOf(controls);
		} catch (Exception e) {
		}

		// "auto" takes the geometry offset; otherwise "px" is stripped and the rest is parsed, so
		// "320px" gives 320, while "50%" throws NumberFormatException out of the method.
		int w = width.equalsIgnoreCase("auto") ? adController.getState()
				.getGeometry().getOffsetX() : Integer.valueOf(width.replace("px", ""));
		int h = height.equalsIgnoreCase("auto") ? adController.getState()
				.getGeometry().getOffsetY() : Integer.valueOf(height.replace("px", ""));

		// A layout size of 0 falls back to the script engine's default size, parsed from its
		// string.
		int adParentWidth = adController.getState().getAdSpaceLayout().getWidth() == 0 ? Integer.parseInt(adController.getState().getScriptEngine().getDefaultWidth())
				: adController.getState().getAdSpaceLayout().getWidth();

		int adParentHeight = adController.getState().getAdSpaceLayout().getHeight() == 0 ? Integer.parseInt( adController.getState().getScriptEngine().getDefaultHeight())
				: adController.getState().getAdSpaceLayout().getHeight();

		int[] videoDimensions = AdDimensions.fitDimensions(w, h, adParentWidth, adParentHeight);

		// Index 0 of the fitted array is passed as the width and index 1 as the height.
		adController.playVideo(location, clickUrl, autoplayBool, controlsBool,videoDimensions[0], videoDimensions[1]);
	}

	@Override
	@JavascriptInterface
	public void closeJS() {
		adController.finishAd();
	}

	@Override
	@JavascriptInterface
	public void collapseJS() {
		adController.scheduleCollapse();
	}

	@Override
	@JavascriptInterface
	public void expandJS() {
		adController.scheduleExpand();
	}
}
