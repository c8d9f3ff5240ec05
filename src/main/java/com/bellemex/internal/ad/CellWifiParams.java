/*
 * Adds the config's cell and Wi-Fi info to an ad request URI as "ncells" and "nwifis" query
 * parameters, refreshing that info at most once every 30 minutes.
 */
package com.bellemex.internal.ad;

import android.net.Uri;

import com.bellemex.internal.config.AdSpaceConfig;
import com.bellemex.internal.util.StringUtils;

import java.util.Date;

public class CellWifiParams
{
	private long lastRefresh;
	
	private AdSpaceConfig settings;

	public CellWifiParams(AdSpaceConfig settings)
	{
		this.lastRefresh = 0;
		this.settings = settings;
	}

	public void appendQueryParameters(Uri.Builder builder)
	{
		// 1800000 ms is 30 minutes. Because lastRefresh starts at 0, the first call refreshes.
		// Blank values are left out, not sent empty.
		if ((new Date().getTime() - lastRefresh) > 1800000)
		{
			settings.refreshCellInfo();
			settings.refreshWifiInfo();
			
			lastRefresh = new Date().getTime();
		}

		if (!StringUtils.isBlank(settings.getCellInfo()))
		{
			builder.appendQueryParameter("ncells", settings.getCellInfo());
		}

		if (!StringUtils.isBlank(settings.getWifiInfo()))
		{
			builder.appendQueryParameter("nwifis", settings.getWifiInfo());
		}
	}
}
