/*
 * Forwards loader events to the view, one view call per event: a loaded ad reports its type, the
 * loading event calls notifyAdReady, a no-ad event calls notifyAdFinished, prefetch cache states
 * pass to notifyAdEvent, a running ad's response goes to setResponse, and errors reach
 * handleWebError without their sender.
 */
package com.bellemex.adspace.bridge;

import com.bellemex.AdResponse;
import com.bellemex.adcontrol.AdSpaceView;
import com.bellemex.adspace.model.MediaCacheState;
import com.bellemex.error.ErrorType;
import com.bellemex.internal.interfaces.AdSpaceActionHandler;

/**
 * The AdSpaceActionListener notifies the listener if any of the ad loading
 * actions are executed.
 */
public class AdSpaceActionListener implements AdSpaceActionHandler {

	private AdSpaceView adSpaceController;

	public AdSpaceActionListener(AdSpaceView controller) {
		this.adSpaceController = controller;
	}

	@Override
	public void onAdLoaded(AdResponse.AdType adType) {
		adSpaceController.notifyAdType(adType);
	}

	@Override
	public void onAdLoading() {
		adSpaceController.notifyAdReady();
	}

	@Override
	public void onErrorRaised(Object sender, ErrorType errorType, String message,
			Exception ex) {
		adSpaceController.handleWebError(errorType, message, ex);
	}
	
	@Override
	public void onNoAd() {
		adSpaceController.notifyAdFinished();
	}

	@Override
	public void onPrefetchAd(MediaCacheState state) {
		adSpaceController.notifyAdEvent(state);
	}

	@Override
	public void onRunAd(AdResponse ad) {
		adSpaceController.setResponse(ad);
	}

}
