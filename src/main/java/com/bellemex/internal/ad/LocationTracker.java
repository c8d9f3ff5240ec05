/*
 * Tracks the device location for the ad code and passes fixes to one LocationListener. start picks
 * a provider (GPS, then network, then the best enabled one for coarse, low-power criteria),
 * reports the last known fix at once and registers for updates. saveLocation only takes a one-off
 * last-known fix. Updates reach the listener only when isBetterLocation rates them above the
 * static lastLocation, which every instance shares. release stops updates and clears the listener,
 * context and stored fix.
 */
package com.bellemex.internal.ad;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;

public final class LocationTracker
{
	public final static String TAG = LocationTracker.class.getSimpleName();

	private Context context;

	private LocationManager locationManager;
	
	/**
	 * The outside listener; while it is null every fix is dropped.
	 */
	private LocationListener listener;
	
	private Criteria criteria;
	
	/**
	 * Static, so all trackers share it, and release on any tracker clears it for every tracker.
	 */
	private static Location lastLocation;
	
	/**
	 * The callback registered with LocationManager. removeUpdates must receive this same object to
	 * unregister it.
	 */
	private LocationListener locationListener = new LocationListener()
	{

		@Override
		public void onLocationChanged(Location location)
		{
			if (listener != null)
			{
			// Updates are compared with lastLocation but never replace it, so each one is measured
			// against the fix stored by start or saveLocation. While none is stored, every
			// non-null update passes.
			if ((location != null) && (isBetterLocation(location, lastLocation)))
			{
			
					listener.onLocationChanged(location);
				}
			}
		}
	};

	public LocationTracker(Context context)
	{
		this.context = context;
		criteria = new Criteria();
		criteria.setAccuracy(Criteria.ACCURACY_COARSE);
		criteria.setPowerRequirement(Criteria.POWER_LOW);
	}

	private boolean equalsNullable(String l, String r)
	{
		return (l == null) ? (r == null) : l.equals(r);
	}

	public void start()
	{
		String locationProvider = null;
		
		locationManager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);

		if (locationManager != null)
		{
			boolean isGpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
			boolean isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
			
			Location lastKnownLocation = null;
			
			// The GPS last-known fix is tried first, and network only when GPS gave none.
			// Exceptions such as a SecurityException from a missing permission are swallowed.
			if (isGpsEnabled)
			{
				try
				{
					lastKnownLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
					locationProvider = LocationManager.GPS_PROVIDER;
				}
				catch (Exception ex)
				{
				}
			}
			
			if (((lastKnownLocation == null) && (isNetworkEnabled)))
			{
				try
				{
					lastKnownLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
					locationProvider = LocationManager.NETWORK_PROVIDER;
				}
				catch (Exception ex)
				{
				}
			}
			
			if (locationProvider == null){
				// Reached only when neither the GPS lookup nor the network lookup completed; true
				// restricts the choice to enabled providers.
				locationProvider = locationManager.getBestProvider(criteria, true);
			}

			if (locationProvider != null)
			{
				// Drops any registration left by an earlier start before registering again.
				stopUpdates();

				// 600000 ms (ten minutes) and 1000 m are the minimum time and distance between
				// updates.
				locationManager.requestLocationUpdates(locationProvider, 600000, 1000, locationListener);
	
			}
			
			// The last-known fix is stored without comparing it to lastLocation, and only when a
			// listener exists.
			if ((lastKnownLocation != null) && (listener != null))
			{
				listener.onLocationChanged(lastKnownLocation);
				lastLocation = lastKnownLocation;
			}
		}
	}
	
	public void setListener(LocationListener listener)
	{
		this.listener = listener;
	}
	
	/**
	 * Example: a fix three minutes newer wins and one three minutes older loses. Within two
	 * minutes a more accurate fix wins. Otherwise a newer fix wins if it is no less accurate, or
	 * if it is at most 200 m less accurate and from the same provider. So a fix 60 s newer at 150
	 * m against one at 20 m wins only when both come from the same provider.
	 */
	protected boolean isBetterLocation(Location location, Location currentBestLocation) {
		boolean isBetterLocation = true;
		
	    if (currentBestLocation != null) {
	      final int TWO_MINUTES = 1000 * 60 * 2;
	      long timeDelta = location.getTime() - currentBestLocation.getTime();
	      boolean isSignificantlyNewer = timeDelta > TWO_MINUTES;
	      boolean isSignificantlyOlder = timeDelta < -TWO_MINUTES;
	      boolean isNewer = timeDelta > 0;

	      if (isSignificantlyNewer) {
	        isBetterLocation = true;
	        
	      } else if (isSignificantlyOlder) {
	        isBetterLocation = false;
	      } else {
	        // Accuracy is a radius in metres, so a negative delta means the new fix is tighter.
	        // Truncating to int treats a gap under 1 m as equal.
	        int accuracyDelta = (int) (location.getAccuracy() - currentBestLocation.getAccuracy());
	        boolean isLessAccurate = accuracyDelta > 0;
	        boolean isMoreAccurate = accuracyDelta < 0;
	        boolean isSignificantlyLessAccurate = accuracyDelta > 200;

	        boolean isFromSameProvider = equalsNullable(location.getProvider(),
	        		currentBestLocation.getProvider());

	        if (isMoreAccurate) {
	          isBetterLocation = true;
	        } else if (isNewer && !isLessAccurate) {
	          isBetterLocation = true;
	        } else if (isNewer && !isSignificantlyLessAccurate && isFromSameProvider) {
	          isBetterLocation = true;
	        } else {
	          isBetterLocation = false;
	        }
	      }
	    }
	    
	    return isBetterLocation;
	  }

	/**
	 * Takes the best last-known fix (GPS or network) without registering for updates. When it is
	 * better than the fix kept so far, it is kept as the fix later updates must beat and handed to
	 * the listener, so the next ad request can carry it.
	 */
	public void saveLocation()
	{
		if (context == null)
		{
			return;
		}
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		if (manager == null)
		{
			return;
		}
		Location best = null;
		for (String provider : new String[] { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER })
		{
			try
			{
				Location location = manager.getLastKnownLocation(provider);
				// best starts as null, so the GPS fix, when present, is taken and is kept unless
				// the network fix beats it.
				if ((location != null) && isBetterLocation(location, best))
				{
					best = location;
				}
			}
			catch (Exception ex)
			{
			}
		}
		if ((best != null) && isBetterLocation(best, lastLocation))
		{
			lastLocation = best;
			if (listener != null)
			{
				listener.onLocationChanged(best);
			}
		}
	}

	public void stopUpdates()
	{
		if (locationManager != null)
		{
			locationManager.removeUpdates(locationListener);
		}
	}
	
	public void release()
	{
		this.stopUpdates();
		this.setListener(null);
		this.locationManager = null;
		this.lastLocation = null;
		this.context = null;
	}
}
