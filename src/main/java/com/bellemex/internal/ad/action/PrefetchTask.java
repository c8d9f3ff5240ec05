package com.bellemex.internal.ad.action;

import android.os.AsyncTask;

import com.bellemex.AdResponse;
import com.bellemex.error.QueueFullException;
import com.bellemex.internal.ad.AdLoader;
import com.bellemex.internal.ad.AdRequestUrlBuilder;
import com.bellemex.internal.layout.RequestTiming;

public class PrefetchTask extends AsyncTask<Void, AdResponse, Void> {
	private ActionContext actionContext;
	private final AdLoader adManager;
	private final CacheAction cacheAction;
	
	public PrefetchTask(ActionContext context) {
		this.actionContext = context;
		adManager = context.getAdManager();
		cacheAction = new CacheAction(context);
	}
	
	/**
	 * Requests an ad only while the ad queue is not full. When it is full, the task reports
	 * QueueFullException and loads nothing.
	 */
	protected Void prefetchAd(Void... arg0) {
		if (!adManager.getAdQueue().isFull()) {
			RequestTiming request = actionContext.getHelper().createAd();
			// Marks this request as a prefetch. LoadTask sets the same parameter to DIRECT.
			adManager.addParameter("prefetch", String.valueOf(AdRequestUrlBuilder.RequestType.PREFETCH.getValue()));
				
			AdResponse response = adManager.loadAd(request);
				
			// If the task was cancelled during the blocking load, the response is dropped instead
			// of cached.
			if (!isCancelled()) {
				adManager.handleResponse(cacheAction, response, request);
			}
		} else {
			adManager.handleException(new QueueFullException());
		}
			
		return null;
	}

	/**
	 * Async start of {@link PrefetchTask}.
	 */
	@Override
	protected Void doInBackground(Void... arg0) {
		return prefetchAd(arg0);
	}
}
