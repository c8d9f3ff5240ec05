/*
 * Reports audio and video playback events for one ad to the ad-notification endpoint.
 * setParameters or the full constructor supplies the openUdid, adId, reqId, sid and mediaName that
 * go into every event URL. Stop, pause and end events also carry the play time in whole seconds.
 * Each report is a GET on its own background AsyncTask, and its result and any failure are
 * ignored.
 */
package com.bellemex.internal.ad;

import android.net.Uri;
import android.os.AsyncTask;

public class PlaybackTracker
{
	/**
	 * An AsyncTask runs only once, so sendRequest creates a new one per event; all of them share
	 * this tracker's fetcher.
	 */
	private class SendTask extends AsyncTask<String, Object, Void>
	{

		@Override
		protected Void doInBackground(String... url)
		{
			return doSend(url);
		}

		protected Void doSend(String... url)
		{
			try
			{
				// The request goes out with a null user agent.
				fetcher.getBytes(url[0], null);
			}
			catch (Exception ex)
			{
			}
			
			return null;
		}

	}

	private HttpFetcher fetcher;

	private String openUdid;

	private String sid;

	private String reqId;

	private String adId;

	private String mediaName;

	private boolean hashOpenUdid;

	public PlaybackTracker()
	{
		hashOpenUdid = false;
		this.fetcher = new HttpFetcher();
	}

	public PlaybackTracker(String openUdid, String sid, String reqId, String adId, String mediaName, boolean hashOpenUdid)
	{
		this.fetcher = new HttpFetcher();
		setParameters(openUdid, sid, reqId, adId, mediaName, hashOpenUdid);
	}

	private void sendEvent(String type)
	{
		sendRequest(buildEventUrl(type));
	}

	private void sendTimedEvent(String type, int timeInSeconds)
	{
		String urlString = buildEventUrl(type);
		Uri.Builder builder = Uri.parse(urlString).buildUpon();
		builder.appendQueryParameter("playTime", Integer.toString(timeInSeconds));

		sendRequest(builder.build().toString());
	}

	private void sendRequest(String url)
	{
		new SendTask().execute(url);
	}

	private String buildEventUrl(String type)
	{
		// The "ads.notify" system property, when set, replaces the default base URL.
		String url = System.getProperty("ads.notify", "https://engine.ads.example") + "/map/engine/adnotification";

		Uri.Builder builder = Uri.parse(url).buildUpon();
		// hashOpenUdid changes only the parameter name; the openUdid value is appended unchanged
		// in both cases.
		builder.appendQueryParameter(hashOpenUdid ? "openUdid.sha1" : "openUdid", openUdid);
		builder.appendQueryParameter("adId", adId);
		builder.appendQueryParameter("reqId", reqId);
		builder.appendQueryParameter("sid", sid);
		builder.appendQueryParameter("operation", type);
		builder.appendQueryParameter("mediaName", mediaName);

		return builder.build().toString();
	}

	private int toSeconds(int milliseconds)
	{
		// Integer division truncates, so 2999 ms gives 2; zero or negative input gives 0.
		return milliseconds > 0 ? (int) Math.floor(milliseconds / 1000) : 0;
	}

	public void onVideoStart()
	{
		sendEvent("videoStart");
	}

	public void onVideoStopped(int milliseconds)
	{
		sendTimedEvent("videoStopped", toSeconds(milliseconds));
	}

	public void setParameters(String openUdid, String sid, String reqId, String adId, String mediaName, boolean hashOpenUdid)
	{
		this.openUdid = openUdid;
		this.sid = sid;
		this.reqId = reqId;
		this.adId = adId;
		this.mediaName = mediaName;
		this.hashOpenUdid = hashOpenUdid;
	}

	public void onAudioStart()
	{
		sendEvent("audioStart");
	}

	public void onVideoPlayedToEnd(int milliseconds)
	{
		sendTimedEvent("videoPlayedToEnd", toSeconds(milliseconds));
	}

	public void onAudioPaused(int milliseconds)
	{
		sendTimedEvent("audioPaused", toSeconds(milliseconds));
	}

	public void onAudioPlayedToEnd(int milliseconds)
	{
		sendTimedEvent("audioPlayedToEnd", toSeconds(milliseconds));
	}
}
