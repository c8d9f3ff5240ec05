/*
 * Fetches the SDK's provisioning settings and shares them through a singleton. provision starts a
 * background GET only when the status is UNPROVISIONED or FAILED. parseResponse stores sdkEnabled
 * and the session key fields in a property map and sets DONE. onPostExecute then calls every
 * registered listener on the main thread. Listeners stay registered until removeListener, and
 * callers can cap retries with hasReachedRetryLimit.
 */
package com.bellemex.internal.ad;

import android.os.AsyncTask;

import com.bellemex.internal.config.AdSpaceConfig;
import com.bellemex.internal.interfaces.ProvisionCompletionListener;
import com.bellemex.internal.util.FileUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class Provisioner
{

	/**
	 * Created on first use; the settings from that first call are kept and later arguments are
	 * ignored.
	 */
	private static Provisioner instance;

	private List<ProvisionCompletionListener> listeners;

	/**
	 * FAILED lets provision run again; IN_PROGRESS and DONE block it.
	 */
	private ProvisionStatus status;

	private int attempts;

	/**
	 * Created on the first put, so getProperty returns null until a response has been parsed.
	 */
	private HashMap<String, Object> properties;

	private AdSpaceConfig settings;

	private HttpFetcher fetcher;

	public enum ProvisionStatus
	{
		UNPROVISIONED,

		IN_PROGRESS,

		DONE,

		FAILED;
	}

	private Provisioner(AdSpaceConfig settings)
	{
		this.settings = settings;
		this.fetcher = new HttpFetcher();
		this.listeners = new ArrayList<ProvisionCompletionListener>();
		this.status = ProvisionStatus.UNPROVISIONED;
		this.attempts = 0;
	}

	public static Provisioner getInstance(AdSpaceConfig settings)
	{
		if (instance == null)
		{
			instance = new Provisioner(settings);
		}

		return instance;
	}

	private void putProperty(String key, Object value)
	{
		if (properties == null)
		{
			properties = new HashMap<String, Object>();
		}

		properties.put(key, value);
	}

	private void parseResponse(String json)
	{
		try
		{
			JSONObject root = new JSONObject(json);

			// optString gives "" for a missing key, so an absent field is stored as "" and
			// isSdkEnabled then reads it as false.
			String sdkEnabled = root.optString("sdkEnabled");

			if (sdkEnabled != null)
			{
				putProperty("isSDKEnabled", sdkEnabled);
			}

			JSONObject sessionInfo = root.optJSONObject("sessionInfo");

			if (sessionInfo != null)
			{
				String cryptoKey = sessionInfo.optString("key");

				if (cryptoKey != null)
				{
					putProperty("sessionCryptoKey", cryptoKey);
				}

				String keyIndex = sessionInfo.optString("keyIndex");

				if (keyIndex != null)
				{
					putProperty("sessionKeyIndex", keyIndex);
				}
			}

			// Set only after the whole object parses; invalid JSON sets FAILED instead.
			status = ProvisionStatus.DONE;
		}
		catch (Exception ex)
		{
			status = ProvisionStatus.FAILED;
		}
	}

	private String buildProvisionUrl()
	{
		// appId, appVersion and platform come from the settings captured by the first getInstance
		// call.
		return System.getProperty("ads.notify", "https://engine.ads.example") + "/map/provisioning?appId=" + settings.getAppId() + "&appVersion="
				+ settings.getAppVersion() + "&platform=" + settings.getPlatform() + "&sdkVer=4.8.0";
	}

	private void notifyListeners()
	{
		// Iterating a copy lets listeners add or remove themselves inside onProvisionComplete.
		// it.remove acts on the copy only, so registrations remain.
		List<ProvisionCompletionListener> list = new ArrayList<ProvisionCompletionListener>();
		list.addAll(listeners);

		for (Iterator<ProvisionCompletionListener> it = list.iterator(); it.hasNext();)
		{
			ProvisionCompletionListener listener = it.next();

			listener.onProvisionComplete();

			it.remove();
		}
	}

	public Object getProperty(String name)
	{
		return properties != null ? properties.get(name) : null;
	}

	public synchronized void addListener(ProvisionCompletionListener listener)
	{
		if (listeners != null)
		{
			listeners.add(listener);
		}
	}

	public boolean isSdkEnabled()
	{
		boolean result = false;

		Object value = getProperty("isSDKEnabled");

		if (value != null)
		{
			// Boolean.valueOf accepts "true" in any letter case; anything else, including "",
			// gives false.
			result = Boolean.valueOf(value.toString());
		}

		return result;
	}

	public String getSessionKeyIndex()
	{
		return (String) getProperty("sessionKeyIndex");
	}

	public synchronized void removeListener(ProvisionCompletionListener listener)
	{
		if ((listeners != null) && (!listeners.isEmpty()))
		{
			listeners.remove(listener);
		}
	}

	public boolean isProvisioned()
	{
		return status == ProvisionStatus.DONE;
	}

	public void provision()
	{
		if ((status == ProvisionStatus.UNPROVISIONED) || (status == ProvisionStatus.FAILED))
		{
			status = ProvisionStatus.IN_PROGRESS;

			new ProvisionTask().execute(buildProvisionUrl());

			// Counts only calls that actually started a task.
			attempts++;
		}
	}

	// true (and resets the counter) once ten attempts have been made
	public boolean hasReachedRetryLimit()
	{
		boolean result = false;

		// Example: after ten started attempts it returns true once and resets the counter, then
		// returns false until ten more have been made.
		if (attempts >= 10)
		{
			result = true;
			attempts = 0;
		}
		return result;
	}

	public ProvisionStatus getStatus()
	{
		return status;
	}

	private class ProvisionTask extends AsyncTask<String, Object, Void>
	{

		@Override
		protected Void doInBackground(String... url)
		{
			return doProvision(url);
		}

		protected Void doProvision(String... url)
		{
			try
			{
				// A network or HTTP error sets FAILED, and listeners are not called, since
				// onProvisioned notifies only on DONE.
				byte[] bytes = fetcher.getBytes(url[0], null);

				if (bytes != null)
				{
					parseResponse(FileUtils.toUtf8String(bytes));
				}
			}
			catch (Exception ex)
			{
				status = ProvisionStatus.FAILED;
			}

			return null;
		}

		protected void onProvisioned(Void result)
		{
			if (status == ProvisionStatus.DONE)
			{
				notifyListeners();
			}

		}

		@Override
		protected void onPostExecute(Void result)
		{
			onProvisioned(result);
		}
	}

}
