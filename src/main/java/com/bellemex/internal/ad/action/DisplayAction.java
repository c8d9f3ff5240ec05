/*
 * Puts a loaded ad into the loader's queue, then asks the loader to run a cached ad.
 */
package com.bellemex.internal.ad.action;

import com.bellemex.AdResponse;

public class DisplayAction extends BaseAction{
	public DisplayAction(ActionContext context) {
		super(context);
	}

	@Override
	public void execute(AdResponse ad) {
		adManager.getAdQueue().enqueue(ad);
		adManager.runCachedAd();		
	}
}
