/*
 * Bundles the ad loader, Android context and ad space config that every action and task is built
 * from. Each instance creates its own AdQueue and FileCache from these values.
 */
package com.bellemex.internal.ad.action;

import android.content.Context;

import com.bellemex.internal.ad.AdLoader;
import com.bellemex.internal.ad.AdQueue;
import com.bellemex.internal.ad.FileCache;
import com.bellemex.internal.config.AdSpaceConfig;

public class ActionContext {
	private AdLoader adManager;
	private Context context;
	private AdSpaceConfig config;
	private AdQueue helper;
	private FileCache cache;
	
	public ActionContext(AdLoader adManager, Context context, AdSpaceConfig config) {
		this.adManager = adManager;
		this.context = context;
		this.config = config;
		// LoadTask reads this queue through getHelper to create requests. The actions instead
		// enqueue ads into the loader's own queue through getAdQueue.
		this.helper = new AdQueue();
		this.cache = new FileCache(context, config);
	}

	public AdLoader getAdManager() {
		return adManager;
	}

	public Context getContext() {
		return context;
	}

	public AdSpaceConfig getConfig() {
		return config;
	}

	public AdQueue getHelper() {
		return helper;
	}

	public FileCache getCache() {
		return cache;
	}	
}
