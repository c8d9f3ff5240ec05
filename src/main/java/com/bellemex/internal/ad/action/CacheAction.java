package com.bellemex.internal.ad.action;

import android.content.Context;

import com.bellemex.AdResponse;
import com.bellemex.adspace.model.MediaCacheState;
import com.bellemex.error.ErrorType;
import com.bellemex.error.SdkException;
import com.bellemex.internal.ad.FileCache;
import com.bellemex.internal.util.FileUtils;

public class CacheAction extends BaseAction {
	private FileCache mediaCache;
	private Context context;

	public CacheAction(ActionContext context) {
		super(context);
		this.mediaCache = context.getCache();
		this.context = context.getContext();
	}
	
	@Override
	public void execute(AdResponse ad) {
		try {
			// The response is stored before any caching check, so it is kept even when caching
			// fails.
			adManager.getAdQueue().enqueue(ad);
			// If the ad has anything to display
			if (ad.hasContent()) {
				// Content already in the cache counts as cached without fetching it again.
				if (mediaCache.hasEntry(ad)) {
					// We already have the content, no need to cache.
					adManager.notifyPrefetch(MediaCacheState.MEDIA_CACHED);
				} else {
					// An entry is added only when the cache is writable, and the media is fetched
					// only after the entry was added. Either failure reports MEDIA_NOT_CACHED.
					if (FileUtils.canWriteCache(context) && mediaCache.addEntry(ad)) {
						// We added the entry successfully and are ready to cache.
						mediaCache.prefetch(ad);
						adManager.notifyPrefetch(MediaCacheState.MEDIA_CACHED);
					} else {
						adManager.notifyPrefetch(MediaCacheState.MEDIA_NOT_CACHED);
					}
				}
			} else {
				// The ad has no content to cache.
				adManager.notifyPrefetch(MediaCacheState.NO_MEDIA);
			}
		} catch (SdkException e) {
			adManager.handleException(e);
		} catch (Exception e) {
			// Any other failure is reported as SDK_ERROR with the exception's message.
			adManager.notifyError(ErrorType.SDK_ERROR, e.getMessage(), e);
		}
	}
}
