/*
 * Checks whether the activity behind a Context declares in its manifest that it handles
 * configuration changes itself, by reading the configChanges bit mask through the package manager.
 * It returns true only for an Activity whose mask includes keyboardHidden and orientation, plus
 * screenSize on newer platforms; a null or non-Activity context returns false.
 */
package com.bellemex.internal.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Build;

public class ActivityUtils
{
	public static boolean handlesConfigChanges(Context context)
	{
		boolean isConfigChangesSet = false;

		if (context != null)
		{
			if (context instanceof Activity)
			{
				Activity activity = (Activity) context;

				try
				{
					PackageManager packageManager = activity.getPackageManager();
					ActivityInfo activityInfo = packageManager.getActivityInfo(activity.getComponentName(), PackageManager.GET_META_DATA);
					// keyboardHidden and orientation should be set
					boolean isKeyboardHiddenAttributeSet = ((activityInfo.configChanges & ActivityInfo.CONFIG_KEYBOARD_HIDDEN) == ActivityInfo.CONFIG_KEYBOARD_HIDDEN);
					boolean isOrientationAttributeSet = ((activityInfo.configChanges & ActivityInfo.CONFIG_ORIENTATION) == ActivityInfo.CONFIG_ORIENTATION);
					if (isKeyboardHiddenAttributeSet && isOrientationAttributeSet)
					{
						// HONEYCOMB_MR1 is API 12, so from API 13 screenSize is also required: a
						// mask of keyboardHidden|orientation alone returns false there but true on
						// API 12 or lower.
						if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR1)
						{
							if ((activityInfo.configChanges & ActivityInfo.CONFIG_SCREEN_SIZE) == ActivityInfo.CONFIG_SCREEN_SIZE)
							{
								isConfigChangesSet = true;
							}
						}
						else
						{
							isConfigChangesSet = true;
						}
					}
				}
				catch (PackageManager.NameNotFoundException e)
				{
					// activity not found; treated as not handling config changes
				}
			}
		}
		return isConfigChangesSet;
	}
}
