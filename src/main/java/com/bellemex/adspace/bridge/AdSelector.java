package com.bellemex.adspace.bridge;

import com.bellemex.AdResponse;

/**
 * The AdSelector class selects the retrieved ad.
 */
public class AdSelector {

	private AdQueue adQueue;

	public AdSelector(AdQueue adQueue) {
		this.adQueue = adQueue;
	}

	private boolean isUsable(AdResponse ad) {
		return hasInvalidTimes(ad) || isFresh(ad);
	}

	private boolean hasInvalidTimes(AdResponse ad) {
		return ad.getParseTime() < 0 || ad.getTtl() < 0;
	}

	/**
	 * Age is now minus the parse time in ms, compared against the ttl in seconds. For example, a
	 * ttl of 30 allows 30000 ms.
	 */
	private boolean isFresh(AdResponse ad) {
		long now = System.currentTimeMillis();
		long maxAge = ad.getTtl() * 1000L;
		return now - ad.getParseTime() <= maxAge;
	}

	/**
	 * Removes ads from the queue until isUsable holds for one. Returns that ad, or null when the
	 * queue runs out.
	 */
	public AdResponse selectAd() {
		AdResponse ad = adQueue.poll();
		while (ad != null && !isUsable(ad)) {
			ad = adQueue.poll();
		}
		return ad;
	}
}
