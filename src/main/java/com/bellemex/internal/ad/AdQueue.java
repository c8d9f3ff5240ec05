/*
 * Keeps a copy-on-write list of request timings: createAd starts one and queues it, and
 * takeReadyAd removes and returns the earliest-queued one whose status is no longer UNKNOWN, or
 * null if there is none.
 */
package com.bellemex.internal.ad;

import com.bellemex.internal.layout.RequestTiming;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AdQueue
{
	private List<RequestTiming> ads;

	public AdQueue()
	{
		this.ads = new CopyOnWriteArrayList<RequestTiming>();
	}

	private void addAd(RequestTiming ad)
	{
		ads.add(ad);
	}

	public RequestTiming createAd()
	{
		RequestTiming result = new RequestTiming();
		result.start();

		addAd(result);

		return result;
	}

	public RequestTiming takeReadyAd()
	{
		RequestTiming result = null;

		for (RequestTiming ad : ads)
		{
			if (ad.getStatus() != RequestTiming.Status.UNKNOWN)
			{
				result = ad;
				
				// Removing inside the loop works because the copy-on-write iterator walks a
				// snapshot, and break stops after the first match.
				ads.remove(ad);

				break;
			}
		}

		return result;
	}

}
