/*
 * Prefetches an ad's media into the SDK cache directory so it can be shown without fetching it
 * again. addEntry must be called before prefetch. It registers an entry under the ad id and, once
 * three entries are held, first drops the earliest one and deletes its files. prefetch downloads
 * only for an ad that already has an entry. Each resource URL is stored under its hashed name
 * through storeResource, which retries and evicts stale files on error. setDisabled stops further
 * downloads, even partway through a loop.
 */
package com.bellemex.internal.ad;

import android.content.Context;

import com.bellemex.AdResponse;
import com.bellemex.error.NetworkException;
import com.bellemex.internal.config.AdSpaceConfig;
import com.bellemex.internal.layout.ItemBundle;
import com.bellemex.internal.layout.MediaResource;
import com.bellemex.internal.layout.SimpleItem;
import com.bellemex.internal.util.FileUtils;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class FileCache
{

	/**
	 * One ad's registered files. compareTo and equals look only at creation time, newest first, so
	 * two entries made in the same millisecond compare equal even when their ad ids differ.
	 */
	private class CacheEntry implements Comparable
	{
		private final long createdAt = System.currentTimeMillis();

		private final String adId;

		private boolean complete;

		private List<CacheFile> files;

		public int compareByTime(FileCache.CacheEntry another)
		{
			if (this.createdAt > another.createdAt)
			{
				return -1;
			}
			else if (this.createdAt < another.createdAt)
			{
				return 1;
			}
			else
			{
				return 0;
			}
		}

		public CacheEntry(String key)
		{
			adId = key;
			complete = false;
			files = new ArrayList<CacheFile>();
		}

		/**
		 * Matches the hashed name ignoring case, and returns null for a name that was never added.
		 */
		public FileCache.CacheFile findFile(String filename)
		{
			FileCache.CacheFile result = null;

			for (FileCache.CacheFile file : files)
			{
				if (file.fileName.equalsIgnoreCase(filename))
				{
					result = file;
					break;
				}
			}

			return result;
		}

		public List<CacheFile> getFiles()
		{
			return files;
		}

		@Override
		public int compareTo(Object o)
		{
			return compareByTime((CacheEntry) o);
		}
		
		@Override
		public boolean equals(Object obj)
		{
			boolean result = false;
			
			if (obj instanceof CacheEntry)
			{
				result = compareByTime((CacheEntry) obj) == 0;
			}
			
			return result;
		}

	}

	private class CacheFile
	{
		private String fileName;

		private boolean downloaded;

		public CacheFile(String name)
		{
			fileName = name;
			downloaded = false;
		}

		public void setDownloaded(boolean value)
		{
			downloaded = value;
		}

	}

	/**
	 * Kept in insertion order, so index 0 is the earliest-added entry and the one addEntry evicts.
	 */
	private CopyOnWriteArrayList<CacheEntry> entries;

	private int maxEntries;

	private HttpFetcher fetcher;

	private File cacheDir;

	private String userAgent;

	/**
	 * Shared across calls and across recursion levels of storeResource; a success or a final throw
	 * sets it back to 0.
	 */
	private int failureCount;

	private boolean disabled = false;

	public FileCache(Context context, AdSpaceConfig config)
	{
		entries = new CopyOnWriteArrayList<CacheEntry>();
		maxEntries = 3;
		fetcher = new HttpFetcher();
		userAgent = config.getUserAgent();
		cacheDir = FileUtils.getSdkCacheDir(context);
		failureCount = 0;
	}

	private CacheEntry findEntry(String adId)
	{
		CacheEntry result = null;

		for (CacheEntry entry : entries)
		{
			if (entry.adId.equalsIgnoreCase(adId))
			{
				result = entry;
				break;
			}
		}

		return result;
	}

	private void removeEntry(CacheEntry entry)
	{
		for (CacheFile cacheFile : entry.getFiles())
		{
			try
			{
				File file = new File(cacheDir, cacheFile.fileName);
				
				file.delete();
			}
			catch (Exception ex1)
			{
			}
		}

		entries.remove(entry);
	}

	private static void closeQuietly(Closeable closeable)
	{
		if (closeable != null)
		{
			try
			{
				closeable.close();
			}
			catch (IOException e)
			{
			}
		}
	}

	/**
	 * Every attempt raises failureCount and a success resets it. An error evicts stale files and
	 * retries recursively until the count passes 2, then resets the count and throws. After a
	 * retry the outer call returns false whatever the retry returned.
	 */
	private boolean storeResource(String url, CacheEntry entry) throws NetworkException
	{
		FileOutputStream stream = null;
		
		try
		{
			failureCount++;
			
			// The name is the URL's hash, so a file already on disk is reused without any network
			// call and is still marked downloaded.
			File file = new File(cacheDir, FileUtils.hashString(url));
			
			if (!file.exists())
			{
				byte[] data = fetcher.getBytes(url, userAgent);

				stream = new FileOutputStream(file);
				
				stream.write(data);
			}
			
			// A CacheFile with this hashed name must already be in the entry; prefetch adds it
			// just before calling.
			CacheFile cacheFile = entry.findFile(FileUtils.hashString(url));
			cacheFile.setDownloaded(true);
			failureCount = 0;

			return true;
		}
		catch (Exception ex)
		{
			evictStale();

			// gives up once more than two attempts have been counted
			if (failureCount > 2)
			{
				failureCount = 0;

				throw new NetworkException(ex.getMessage());
			}
			else
			{
				// Example, starting from a count of 0: attempts one and two fail and recurse.
				// Attempt three raises the count to 3 and throws, and that exception passes up
				// through both outer calls.
				storeResource(url, entry);

				return false;
			}
		}
		finally
		{
			// Each recursion level closes only the stream it opened itself.
			closeQuietly(stream);
		}
	}

	// deletes cached files older than 30 minutes
	private void evictStale()
	{
		if (cacheDir != null)
		{
			for (File file : cacheDir.listFiles())
			{
				if ((System.currentTimeMillis() - file.lastModified()) > 1800000)
				{
					file.delete();
				}
			}
		}
	}

	public void setDisabled(boolean value)
	{
		disabled = value;
	}

	public boolean isFull()
	{
		// addEntry evicts before adding whenever the size reaches three, so the size never passes
		// maxEntries.
		return entries.size() == maxEntries;
	}

	public boolean hasEntry(AdResponse ad)
	{
		boolean result = false;

		for (CacheEntry entry : entries)
		{
			if (entry.adId.equalsIgnoreCase(ad.getAdId()))
			{
				result = true;
				break;
			}
		}

		return result;
	}

	/**
	 * Duplicates are not checked: a second call for the same ad id adds another entry, and
	 * findEntry returns the first one. The result is always true.
	 */
	public boolean addEntry(AdResponse ad)
	{
		if (isFull())
		{
			// removeEntry deletes the evicted entry's files from disk before it drops the entry
			// from the list.
			removeEntry(entries.get(0));
		}
		
		CacheEntry entry = new CacheEntry(ad.getAdId());
		entries.add(entry);

		return true;
	}

	public void prefetch(AdResponse ad) throws NetworkException
	{
		// With no earlier addEntry for this ad id, entry is null and nothing is fetched.
		CacheEntry entry = findEntry(ad.getAdId());
		ItemBundle bundle = ad.getContent();

		if (bundle != null)
		{
			if (entry != null)
			{
				if (bundle.hasItems())
				{
					for (MediaResource item : bundle.getItems())
					{
						if (!disabled)
						{
							// The item name is the download URL, and empty names are skipped. A
							// NetworkException from storeResource ends the loop and reaches the
							// caller, while files added earlier stay registered.
							String url = item.getName();

							if (url.length() != 0)
							{
								entry.getFiles().add(new CacheFile(FileUtils.hashString(url)));
								this.storeResource(url, entry);
							}
						}
					}
				}

				if (bundle.hasGroups())
				{
					for (SimpleItem item : bundle.getGroups())
					{
						if (!disabled)
						{
							String url = item.getName();

							if (url.length() != 0)
							{
								entry.getFiles().add(new CacheFile(FileUtils.hashString(url)));
								this.storeResource(url, entry);
							}
						}
					}
				}
			}
		}
	}

}
