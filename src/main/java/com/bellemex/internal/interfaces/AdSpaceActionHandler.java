package com.bellemex.internal.interfaces;

import com.bellemex.AdResponse;
import com.bellemex.adspace.model.MediaCacheState;
import com.bellemex.error.ErrorType;

/**
 * The AdSpaceActionHandler interface is notified when an ad is being loaded,
 * has been prefetched or is ready to run.
 */
public interface AdSpaceActionHandler {

	
	/**
	 * Ad is loaded.
	 */
	void onAdLoaded(AdResponse.AdType adType);

	/**
	 * Ad is prefetched, with the resulting media cache state.
	 */
	void onPrefetchAd(MediaCacheState state);

	/**
	 * Run the given ad.
	 */
	void onRunAd(AdResponse adResponse);

	/**
	 * Ad is loading
	 */
	void onAdLoading();

	/**
	 * Ad not found
	 */
	void onNoAd();
	
	/**
	 * Reports an error with its type, message and cause. The source is passed as a plain Object.
	 */
	void onErrorRaised(Object context, ErrorType type, String message, Exception e);

}
