/*
 * Pins an activity to the orientation it currently shows and later puts back the orientation it
 * had requested before. lockOrientation stores that earlier request in one static field shared by
 * all callers, so restoreOrientation restores whatever the most recent lock saved.
 */
package com.bellemex.internal.media2;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.view.Display;
import android.view.Surface;

public class OrientationHelper {

	private static int savedOrientation;

	// Locks the activity to its current orientation and returns the locked value.
	@SuppressLint({ "InlinedApi", "NewApi" })
	static public int  lockOrientation(Activity activity) {

		// Also returned when the configuration is neither portrait nor landscape, in which case
		// nothing is requested.
		int orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;

		savedOrientation = activity.getRequestedOrientation();
		int currentOrientation = activity.getResources().getConfiguration().orientation;
		switch(currentOrientation) {
		case Configuration.ORIENTATION_PORTRAIT:
			// Before FROYO, portrait is requested without reading the rotation, and the default
			// PORTRAIT is returned.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
				activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			} else {
				Display disp = activity.getWindowManager().getDefaultDisplay();

				int rotation = disp.getRotation();
				// Portrait shown at rotation 90 or 180 is taken as upside down, so rotation 180
				// locks REVERSE_PORTRAIT.
				if ((rotation == Surface.ROTATION_90) ||
						(rotation == Surface.ROTATION_180))
				{
					activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);

					orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
				}
				else{
					activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

					orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
				}
			}
			break;
		case Configuration.ORIENTATION_LANDSCAPE:
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
				activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
			} else {
				Display disp = activity.getWindowManager().getDefaultDisplay();

				int rotation = disp.getRotation();
				// Landscape at rotation 0 or 90 locks LANDSCAPE; 180 or 270 locks
				// REVERSE_LANDSCAPE.
				if ((rotation == Surface.ROTATION_0) ||
						(rotation == Surface.ROTATION_90))
				{
					activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
					orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
				}
				else{
					activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);

					orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
				}
			}
			break;
		}
		
		return orientation;
	}

	@SuppressLint("WrongConstant")
	public static void restoreOrientation(Activity activity) {
		activity.setRequestedOrientation(savedOrientation);
	}

}
