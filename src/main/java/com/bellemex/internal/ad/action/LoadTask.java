package com.bellemex.internal.ad.action;

import android.os.AsyncTask;

import com.bellemex.AdResponse;
import com.bellemex.adspace.bridge.AdSelector;
import com.bellemex.internal.ad.AdLoader;
import com.bellemex.internal.ad.AdQueue;
import com.bellemex.internal.ad.AdRequestUrlBuilder;
import com.bellemex.internal.layout.RequestTiming;

/**
 * Loads an ad on a background thread, then hands it to DisplayAction in onPostExecute on the main
 * thread.
 */
public class LoadTask extends AsyncTask<Void, AdResponse, AdResponse> {
	private AdLoader adManager;
	private AdQueue helper;
	private AdSelector reader;
	private BaseAction action;
	
	RequestTiming request;
	
	public LoadTask(ActionContext context) {
		adManager = context.getAdManager();
		helper = context.getHelper();
		reader = new AdSelector(adManager.getAdQueue());
		action = new DisplayAction(context);
	}
	
	protected AdResponse loadAd(Void... arg0) {
		// An ad already held by the ad queue is used first. A network request is made only when
		// selectAd returns null.
		AdResponse response = reader.selectAd();
		
		if (response == null) {
			// request stays null when the ad came from selectAd, and that null is what
			// handleResponse receives.
			request = helper.createAd();
			adManager.addParameter("prefetch", String.valueOf(AdRequestUrlBuilder.RequestType.DIRECT.getValue()));
			response = adManager.loadAd(request);
		}
		
		return response;
	}
	
	
	protected void deliverAd(AdResponse ad) {
		// A cancelled task never delivers its ad.
		if (!isCancelled()) {
			adManager.handleResponse(action, ad, request);
		}
	}
	
	/**
	 * Async start of {@link LoadTask}.
	 */
	@Override
	protected AdResponse doInBackground(Void... arg0) {
		return loadAd(arg0);
	}
	
	/**
	 * {@link LoadTask} finished, hand the ad to {@link DisplayAction}.
	 */
	@Override
	protected void onPostExecute(AdResponse response) {
		deliverAd(response);
	}
}
