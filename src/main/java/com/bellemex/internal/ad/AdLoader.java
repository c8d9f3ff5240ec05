/*
 * Drives the ad request cycle for one ad space view. loadAd keeps requests at least 250 ms apart,
 * posts the built URL through the dispatcher and parses the reply into an AdResponse.
 * handleResponse then checks the status and displayability before it hands the ad to a BaseAction.
 * Outcomes go to the optional AdSpaceActionHandler. The no-ad and error paths reset the refresh
 * interval to 60 seconds and, when the delegate auto-updates, schedule a RefreshTask that starts a
 * LoadTask. runCachedAd plays queued ads and takes each ad's update frequency as the next
 * interval, while destroy releases the view, handler and tasks.
 */
package com.bellemex.internal.ad;

import android.content.Context;
import android.location.Location;
import android.os.AsyncTask;

import com.bellemex.AdResponse;
import com.bellemex.AdResponse.AdType;
import com.bellemex.adcontrol.AdSpaceView;
import com.bellemex.adspace.bridge.AdQueue;
import com.bellemex.adspace.model.MediaCacheState;
import com.bellemex.error.ConnectionLimitException;
import com.bellemex.error.ErrorType;
import com.bellemex.error.NetworkException;
import com.bellemex.error.NoAdException;
import com.bellemex.error.PermissionException;
import com.bellemex.error.SdkException;
import com.bellemex.internal.ad.action.ActionContext;
import com.bellemex.internal.ad.action.BaseAction;
import com.bellemex.internal.ad.action.LoadTask;
import com.bellemex.internal.ad.action.PrefetchTask;
import com.bellemex.internal.interfaces.AdSpaceActionHandler;
import com.bellemex.internal.layout.RequestTiming;
import com.bellemex.internal.layout.RequestTiming.Status;
import com.bellemex.internal.util.FileUtils;
import com.bellemex.internal.util.PausableTimer;
import com.bellemex.internal.util.UrlEncoder;

import java.net.HttpURLConnection;
import java.util.Date;
import java.util.Map;

import org.json.JSONException;

public final class AdLoader {

	private static final String TAG = AdLoader.class.getName();

	private HttpFetcher dispatcher;
	private AdSpaceView adSpace;
	/**
	 * Interval between refreshes in seconds. scheduleRefresh turns it into milliseconds, and the
	 * no-ad and error paths set it back to 60.
	 */
	private long refreshIntervalSeconds;
    private ActionContext requestState;
    private AdRequestUrlBuilder urlBuilder;
	/**
	 * Time of the last accepted request in epoch milliseconds. The starting value of -1 lets the
	 * first request through.
	 */
	private long lastRequestTime;
	private AdSpaceActionHandler actionHandler;
	/**
	 * Set only by an actual pause and cleared by resume. While it is set, startTimerIfIdle
	 * schedules nothing.
	 */
	private Boolean timerPaused;
    private PausableTimer timer;
	private AsyncTask prefetchTask;
	private AsyncTask loadTask;
	
	public AdLoader(final Context context, final AdSpaceView adSpaceView) {
		
		refreshIntervalSeconds = 60;
		lastRequestTime = -1;
		timerPaused = false;

		this.adSpace = adSpaceView;
		this.dispatcher = new HttpFetcher();

        this.requestState = new ActionContext(this, context, adSpaceView.getScriptEngine());
        this.timer = new PausableTimer();
        this.urlBuilder = new AdRequestUrlBuilder(
                requestState.getHelper(),
                adSpaceView.getScriptEngine(),
                adSpaceView.getSid()
        );
	}

    /**
	 * Encodes the special chars in the query part of the given URL
	 * @param remoteUrl
	 * @return the URL with an encoded query part
	 */
	private String createRequestUrl(String remoteUrl) {

		// The URL must contain a '?', otherwise parts[1] does not exist. The part before it is
		// kept as is, and the query part goes through encodeSpecialChars.
		String[] parts = remoteUrl.split("[?]");

		String absoluteUrl = new StringBuilder()
		.append(parts[0])
		.append("?")
		.append(UrlEncoder.encodeSpecialChars(parts[1]))
		.toString();

		return absoluteUrl;
	}

	private void notifyAdLoaded(AdType adType) {
		if (actionHandler != null) {
			actionHandler.onAdLoaded(adType);
		}
	}
	
	/**
	 * Turns the HTTP status carried by a NetworkException into a timing status. 504 becomes
	 * TIMEOUT, and any code without its own case becomes ERROR.
	 */
	private Status mapHttpError(int error) {
		Status errorStatus;
		switch (error) {
		case HttpURLConnection.HTTP_FORBIDDEN:
			errorStatus = Status.HTTP_FORBIDDEN;
			break;
		case HttpURLConnection.HTTP_BAD_GATEWAY:
			errorStatus = Status.HTTP_BAD_GATEWAY; //the server was acting as a gateway or proxy and received an invalid response from the upstream server.
			break;
		case HttpURLConnection.HTTP_GATEWAY_TIMEOUT:
			errorStatus = Status.TIMEOUT;
			break;
		case HttpURLConnection.HTTP_NOT_IMPLEMENTED:
			errorStatus = Status.HTTP_NOT_IMPLEMENTED;
			break;
		default:
			errorStatus = Status.ERROR;
		}
		return errorStatus;
	}

	
	/**
	 * Also runs when the server sends no body, so a missing ad restarts the 60-second refresh just
	 * as an error does.
	 */
	private void handleNoAd() {
		refreshIntervalSeconds = 60;
		if (actionHandler != null) {
			actionHandler.onNoAd();
		}
		
		if (adSpace.getState().getAdSpaceDelegate().isAutoUpdate()) {
			startTimerIfIdle();
		}
	}

	private void notifyAdLoading() {
		if (actionHandler != null) {
			actionHandler.onAdLoading();
		}
	}
	

	private void scheduleRefresh() {
		// Stopping first keeps at most one refresh pending. With the default 60-second interval,
		// the task runs after 60000 ms.
		cancelRefresh();
		timer.schedule(new RefreshTask(), refreshIntervalSeconds * 1000); 
	}
	
	private void cancelRefresh() {
		if (timer != null) {
			timer.stop();
		}
	}
	
	private void resumeTimer() {
		if (timer != null) {
			timerPaused = false;
			timer.resume();
		}
	}

	private void pauseTimer() {
		if (timer != null) {
			// While the timer has no state yet, a RetryTask is registered to call pauseAds again
			// later.
			if (timer.getState() == null) {
				// timerPaused is left unchanged on this path, so startTimerIfIdle can still
				// schedule until the retry actually pauses the timer.
				timer.setStartRunnable(new RetryTask());
			} else {
				timerPaused = true;
				timer.pause();
			}
		}
	}
	
	// Allows at most one request every 250 ms
	private boolean tryAcquireRequestSlot() {
    	// Example: with the last request at 1000 ms, a call at 1200 ms is refused because 1250 is
    	// not below 1200. A call at 1251 ms passes and records 1251.
    	long now = new Date().getTime();
		if ((lastRequestTime + 250) < now) {
			lastRequestTime = now;
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Send a request for the ad object
	 *
	 * @param  timing
	 *            receives the status of the request
	 * @return a fetched ad object or null
	 */
	public synchronized AdResponse loadAd(RequestTiming timing) {

		// A refused call reports a connection-limit error through notifyError and leaves timing
		// untouched.
		if (!tryAcquireRequestSlot()) {
			handleException(new ConnectionLimitException());
			return null;
		}

        notifyAdLoading();

		AdResponse response = null;
		try {
			String url = this.createRequestUrl(urlBuilder.buildUrl(requestState.getContext()));
			byte[] executeResult = this.dispatcher.postBytes(
                    url, requestState.getConfig().getPostData());

            // A null body counts as no ad: handleNoAd runs and null is returned.
            String xml = executeResult != null ? FileUtils.toUtf8String(executeResult) : null;
			if (xml != null) {
				response = new AdResponse(xml);
			} else {
				handleNoAd();
			}
		} catch (JSONException e) {
			// Each failure branch reports the error and records a matching timing status, and the
			// method still returns null.
			notifyError(ErrorType.JSON_PARSE_ERROR, e.getMessage(), e);
			timing.setStatus(Status.JSON_PARSE_ERROR);
		} catch (NetworkException en) {
			handleException(en);
			// The HTTP code on the exception chooses the timing status through mapHttpError.
			timing.setStatus(mapHttpError(en.getErrorCode()));
		} catch (Exception ee) {
			notifyError(ErrorType.SDK_ERROR, ee.getMessage(), ee);
			timing.setStatus(Status.ERROR);
		}
		return response;
	}

	public Map<String, String> getCustomParams() {
        return urlBuilder.getExtraParams();
	}

	public void setWidth(int width) {
        urlBuilder.setAdSpaceWidth(width);
	}
	
	public void setLocation(Location location) {
        urlBuilder.setLocation(location);
	}

    /**
     * Notify about a new prefetch state
     * @param newState
     */
	public void notifyPrefetch(MediaCacheState newState) {
		if (actionHandler != null) {
			actionHandler.onPrefetchAd(newState);
		}
	}

    /**
     * Notify, that an error occured
     *
     * @param type
     * @param errorString
     * @param exception
     */
	public void notifyError(ErrorType type, String errorString, Exception exception) {
		// Resetting here makes every error fall back to the 60-second retry interval, whatever
		// update frequency the last ad set.
		refreshIntervalSeconds = 60;
		if (actionHandler != null) {
            actionHandler.onErrorRaised(this, type, errorString, exception);
		}
		if (adSpace.getState().getAdSpaceDelegate().isAutoUpdate()) {
			startTimerIfIdle();
		}
	}

	public void handleException(SdkException e) {
		notifyError(e.getErrorType(), e.getMessage(), e);
	}

	/**
	 * Only an OK response that FileUtils judges displayable for the context reaches
	 * action.execute. Before that, the timing gets the request id and OK status, and the handler
	 * hears onAdLoaded. Any exception is swallowed, and the finally block stops the timing on
	 * every path, including the early return for an undisplayable ad.
	 */
	public void handleResponse(BaseAction action, AdResponse response,
			RequestTiming timing) {
		try {
			if (response != null) {
				AdResponse.Status responseStatus = response.getStatus();
				if (responseStatus == AdResponse.Status.OK) {
					if (!FileUtils.isAdDisplayable(response, requestState.getContext())) {
						handleException(new PermissionException());
						return;
					} else {
						if (timing != null) {
							timing.setRequestId(response.getRequestId());
							timing.setStatus(RequestTiming.Status.OK);
						}
						notifyAdLoaded(response.getAdType());
						action.execute(response);
					}
				} else if (responseStatus == AdResponse.Status.ERROR) {
					// An ERROR status carries the server's error text into a NoAdException.
					handleException(new NoAdException(response.getErrorText()));
				} else if (responseStatus == AdResponse.Status.NO_AD) {
					handleNoAd();
				}
			} else {
				handleNoAd();
			}
		} catch (Exception e) {
		} finally {
			if (timing != null) {
				timing.stop();
			}
		}
	}
		
	/**
	 * Sets the location, releases the queued ads and sets the session id
	 * @param sessionId
	 * @param location
	 */
	public void loadAdWithLocation(String sessionId, Location location) {
		this.setLocation(location);
		this.adSpace.getAdQueue().release();
		// setSessionId also clears the cached base URL, so the next buildUrl rebuilds it with this
		// sid.
		this.urlBuilder.setSessionId(sessionId);
	}
	
	public void setDebugMode(boolean enabled) {
        // Passing true turns debug mode on and disables the cache.
        requestState.getCache().setDisabled(enabled);
	}

	public boolean addParameter(String paramName, String paramValue) {
        // Returns false when the builder rejects the name, which happens for blank or known
        // parameter names.
        return urlBuilder.putExtraParam(paramName, paramValue);
	}

	public void clearCustomParams() {
        urlBuilder.clearExtraParams();
	}

	public void startPrefetchTask() {
		// Each call starts a new task and keeps only the latest handle, which destroy cancels.
		this.prefetchTask = new PrefetchTask(requestState).execute(new Void[]{});
	}

	public void startLoadTask() {
		this.loadTask = new LoadTask(requestState).execute(new Void[]{});
	}

	public AdResponse getCachedAd() {
		return adSpace.getAdQueue().peek();
	}

	public void stopDispatcher() {
		this.dispatcher.disconnect();
	}

	/**
	 * The ad is removed from the queue. Its update frequency becomes the interval, which
	 * scheduleRefresh multiplies by 1000.
	 */
	public void runCachedAd() {
        final AdQueue queue = adSpace.getAdQueue();
        if (actionHandler != null && !queue.isEmpty()) {
            final AdResponse response = queue.poll();
            refreshIntervalSeconds = response.getUpdateFrequency();
            actionHandler.onRunAd(response);
            // With auto-update on, the refresh is rescheduled with the new interval and the next
            // ad is prefetched.
            if (adSpace.getState().getAdSpaceDelegate().isAutoUpdate()) {
                startTimerIfIdle();
                startPrefetchTask();
            }
        }
    }

	/**
	 * Does nothing while the timerPaused flag is set, so an existing schedule is not replaced.
	 */
	public void startTimerIfIdle() {
		if (!isTimerPaused()) {
			scheduleRefresh();
		}
	}

	public void cancelRefreshTimer() {
		cancelRefresh();
	}

	public void resumeAds() {
		resumeTimer();
	}

	public void pauseAds() {
		pauseTimer();
	}

	public boolean isTimerPaused() {
		return timerPaused;
	}
	
	public AdQueue getAdQueue()	{
		return this.adSpace.getAdQueue();
	}
	
	public void setActionHandler(AdSpaceActionHandler handler){
		this.actionHandler = handler;
	}

	private class RefreshTask implements Runnable {
		
		public RefreshTask()
		{
		}
		
		/**
		 * @see java.lang.Runnable#run()
		 */
		@Override
		public void run() {
			// Fires after the refresh interval and starts a new LoadTask on each run.
			startLoadTask();
		}
	}
	
	private class RetryTask implements Runnable {

		RetryTask() {
		}

		/**
		 * @see java.lang.Runnable#run()
		 */
		@Override
		public void run() {
			// Retries the pause. If the timer still has no state, pauseTimer registers another
			// RetryTask.
			pauseAds();
		}
	}

	public void destroy() {
		// An exception in any step is swallowed and skips the steps after it.
		try {
			// The view is kept locally because adSpace is set to null before its queue is
			// released.
			final AdSpaceView view = this.adSpace;
			this.actionHandler = null;
			this.adSpace = null;
			cancelRefreshTimer();
			if (prefetchTask != null && !prefetchTask.isCancelled()) {
				prefetchTask.cancel(true);
			}

			if (loadTask != null && !loadTask.isCancelled()) {
				loadTask.cancel(true);
			}

			view.getAdQueue().release();
			this.clearCustomParams();
            this.urlBuilder.setSessionId(null);
            this.stopDispatcher();
		} catch (Exception e) {
		}
	}

}
