/*
 * Maps the current network type reported by TelephonyManager to a short display name such as "LTE"
 * or "HSPA+". Types missing from the switch and NETWORK_TYPE_UNKNOWN both give "Unknown", and so
 * does any exception during the lookup, such as a null context or service, because the catch
 * leaves the initial value in place.
 */
package com.bellemex.internal.util;

import android.content.Context;
import android.telephony.TelephonyManager;

public class NetworkUtils
{
	public static String getNetworkTypeName(Context context)
	{
		String typeName = "Unknown";
		try
		{
			TelephonyManager manager = 
			    (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			// Each case assigns a name and breaks, so exactly one name is chosen; any value not
			// listed here, including types from newer platform levels, falls to default.
			switch (manager.getNetworkType()) {
				case TelephonyManager.NETWORK_TYPE_1xRTT:
					typeName = "1xRTT";
					break;
				case TelephonyManager.NETWORK_TYPE_CDMA:
					typeName = "CDMA";
					break;
				case TelephonyManager.NETWORK_TYPE_EDGE:
					typeName = "EDGE";
					break;
				case TelephonyManager.NETWORK_TYPE_EVDO_0:
					typeName = "EVDO rev. 0";
					break;
				case TelephonyManager.NETWORK_TYPE_EVDO_A:
					typeName = "EVDO rev. A";
					break;
				case TelephonyManager.NETWORK_TYPE_GPRS:
					typeName = "GPRS";
					break;
				case TelephonyManager.NETWORK_TYPE_HSDPA:
					typeName = "HSDPA";
					break;
				case TelephonyManager.NETWORK_TYPE_HSPA:
					typeName = "HSPA";
					break;
				case TelephonyManager.NETWORK_TYPE_HSUPA:
					typeName = "HSUPA";
					break;
				case TelephonyManager.NETWORK_TYPE_UMTS:
					typeName = "UMTS";
					break;
				case TelephonyManager.NETWORK_TYPE_EHRPD:
					typeName = "eHRPD";
					break;
				case TelephonyManager.NETWORK_TYPE_EVDO_B:
					typeName = "EVDO rev. B";
					break;
				case TelephonyManager.NETWORK_TYPE_HSPAP:
				    typeName = "HSPA+";
				    break;
				case TelephonyManager.NETWORK_TYPE_IDEN:
				    typeName = "iDen";
				    break;
				case TelephonyManager.NETWORK_TYPE_LTE:
				    typeName = "LTE";
				    break;
				case TelephonyManager.NETWORK_TYPE_UNKNOWN:
					typeName = "Unknown";
					break;
				default:
					typeName = "Unknown";
					break;
			}
		} catch (Exception e)
        {
        }
		return typeName;
	}
}
