/*
 * Extends the audio controller into a video object for web scripts. createVideoDescriptor
 * publishes the audio methods and properties plus close and a set of view options, each naming a
 * setter of this class that forwards to the inherited RpcDispatcher. onRegistered repeats the
 * parent's setup instead of calling it, differing in passing true to setHost; sendEvent,
 * onCompleted and the ad-space pause and resume are inherited unchanged. Boolean setters treat a
 * null value as false.
 */
package com.bellemex.internal.media2;

import com.bellemex.AdSpace;
import com.bellemex.bridge.descriptor.Access;
import com.bellemex.bridge.descriptor.BridgeType;
import com.bellemex.bridge.descriptor.ClassDescriptor;
import com.bellemex.bridge.descriptor.MethodDescriptor;
import com.bellemex.bridge.descriptor.RpcPropertyDescriptor;
import com.bellemex.bridge.context.BridgeValue;
import com.bellemex.internal.view.MraidWebView;

import java.util.HashMap;

public class VideoRpcController extends AudioRpcController {
	/**
	 * The parent's adSpace is private, so this class keeps its own; the parent's copy stays unset
	 * because onRegistered here does not call super.
	 */
	private AdSpace adSpace;

	public static ClassDescriptor createVideoDescriptor() {

		// "wisp.ai.Video" is the name scripts see, next to "wisp.ai.Audio" for the parent.
		ClassDescriptor classDescriptor = new ClassDescriptor(VideoRpcController.class, "wisp.ai.Video");

		MethodDescriptor play = new MethodDescriptor("play", "play");
		MethodDescriptor pause = new MethodDescriptor("pause", "pause");
		MethodDescriptor stop = new MethodDescriptor("stop", "stop");
		MethodDescriptor close = new MethodDescriptor("close", "close");

		RpcPropertyDescriptor src = new RpcPropertyDescriptor("src", Access.READ_WRITE, "setSource", BridgeType.STRING);
		RpcPropertyDescriptor currentTime = new RpcPropertyDescriptor("currentTime", Access.READ_WRITE, "setCurrentTime", BridgeType.NUMBER);
		RpcPropertyDescriptor controls = new RpcPropertyDescriptor("controls", Access.READ_WRITE, "setControls", BridgeType.BOOLEAN);
		RpcPropertyDescriptor closeButton = new RpcPropertyDescriptor("closeButton", Access.READ_WRITE, "setCloseButton", BridgeType.BOOLEAN);
		RpcPropertyDescriptor fullscreen = new RpcPropertyDescriptor("fullscreen", Access.READ_WRITE, "setFullscreen", BridgeType.BOOLEAN);
		RpcPropertyDescriptor fullscreenButton = new RpcPropertyDescriptor("fullscreenButton", Access.READ_WRITE, "setFullscreenButton", BridgeType.BOOLEAN);
		// Writes to iconPath name setProvicerIcon, the method of that exact name below, which
		// passes the path to setProviderIcon.
		RpcPropertyDescriptor iconPath = new RpcPropertyDescriptor("iconPath", Access.READ_WRITE, "setProvicerIcon", BridgeType.STRING);

		RpcPropertyDescriptor closableDelay = new RpcPropertyDescriptor("closableDelay", Access.READ_WRITE, "setClosableDelay", BridgeType.NUMBER);
		// volume keeps the parent's setter setMediaVolume, inherited unchanged.
		RpcPropertyDescriptor volume = new RpcPropertyDescriptor("volume", Access.READ_WRITE, "setMediaVolume", BridgeType.NUMBER);
		RpcPropertyDescriptor title = new RpcPropertyDescriptor("title", Access.READ_WRITE, "setTitle", BridgeType.STRING);

		// The bridge HASHMAP value arrives as a raw HashMap and goes to the engine untouched.
		RpcPropertyDescriptor frame = new RpcPropertyDescriptor("frame", Access.READ_WRITE, "setVideoFrame", BridgeType.HASHMAP);

		RpcPropertyDescriptor playPauseButton = new RpcPropertyDescriptor("playPauseButton", Access.READ_WRITE, "setPlayPauseButton", BridgeType.BOOLEAN);
		RpcPropertyDescriptor timeLabel = new RpcPropertyDescriptor("timeLabel", Access.READ_WRITE, "setVideoTimeLabel", BridgeType.BOOLEAN);
		RpcPropertyDescriptor bufferingIndicator = new RpcPropertyDescriptor("bufferingIndicator", Access.READ_WRITE, "setBufferingIndicator", BridgeType.BOOLEAN);
		RpcPropertyDescriptor progressBar = new RpcPropertyDescriptor("progressBar", Access.READ_WRITE, "setProgressBar", BridgeType.BOOLEAN);
		RpcPropertyDescriptor controlsContainer = new RpcPropertyDescriptor("controlsContainer", Access.READ_WRITE, "setControlsContainer", BridgeType.BOOLEAN);

		classDescriptor.addMethod(play);
		classDescriptor.addMethod(pause);
		classDescriptor.addMethod(stop);

		classDescriptor.addProperty(src);
		classDescriptor.addProperty(currentTime);
		classDescriptor.addProperty(controls);
		classDescriptor.addProperty(closeButton);
		classDescriptor.addProperty(fullscreen);
		classDescriptor.addProperty(fullscreenButton);
		classDescriptor.addProperty(iconPath);
		classDescriptor.addProperty(closableDelay);
		classDescriptor.addProperty(volume);
		classDescriptor.addProperty(title);

		classDescriptor.addMethod(close);

		classDescriptor.addProperty(frame);

		classDescriptor.addProperty(playPauseButton);
		classDescriptor.addProperty(timeLabel);
		classDescriptor.addProperty(bufferingIndicator);
		classDescriptor.addProperty(progressBar);
		classDescriptor.addProperty(controlsContainer);

		return classDescriptor;
	}

	@Override
	public void onRegistered(BridgeValue value) {
		this.channel = value;
		this.adSpace = (AdSpace) channel.get("adspace");

		adState = adSpace.getProvidedAdState();

		addReporter(adSpace.getAd(this, instanceId));

		context = ((MraidWebView)channel.get("webview")).getContext();
		// true sets the engine up for video, where the audio parent passes false; the web view is
		// fetched from the bridge value twice.
		engine.setHost((MraidWebView) channel.get("webview"), true);
	}

	// Script methods and property setters of the video object.

	public void close() {
		engine.close();
	}

	public void setControls(Boolean controls) {
		// Boolean.TRUE.equals turns true into true and both false and null into false, so a null
		// value counts as false instead of throwing on unboxing.
		engine.setControls(Boolean.TRUE.equals(controls));
	}

	public void setCloseButton(Boolean visible) {
		engine.setCloseButton(Boolean.TRUE.equals(visible));
	}

	public void setFullscreen(Boolean fullscreen) {
		engine.setFullscreen(Boolean.TRUE.equals(fullscreen));
	}

	public void setFullscreenButton(Boolean visible) {
		engine.setFullscreenButton(Boolean.TRUE.equals(visible));
	}

	public void setProvicerIcon(String iconPath) {
		engine.setProviderIcon(iconPath);
	}

	public void setClosableDelay(Number seconds) {
		// intValue drops the fraction, so 2.9 seconds becomes 2; a null value throws
		// NullPointerException.
		engine.setClosableDelay(seconds.intValue());
	}

	public void setTitle(String title) {
		engine.setTitle(title);
	}

	public void setVideoFrame(HashMap frame) {
		engine.setFrame(frame);
	}

	public void setPlayPauseButton(Boolean visible) {
		engine.setPlayPauseButton(Boolean.TRUE.equals(visible));
	}

	public void setVideoTimeLabel(Boolean visible) {
		engine.setTimeLabel(Boolean.TRUE.equals(visible));
	}

	public void setBufferingIndicator(Boolean visible) {
		engine.setBufferingIndicator(Boolean.TRUE.equals(visible));
	}

	public void setProgressBar(Boolean visible) {
		engine.setProgressBar(Boolean.TRUE.equals(visible));
	}

	public void setControlsContainer(Boolean visible) {
		engine.setControlsContainer(Boolean.TRUE.equals(visible));
	}

}
