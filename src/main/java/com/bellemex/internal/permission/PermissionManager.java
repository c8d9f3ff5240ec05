/*
 * Tracks weakly held ad spaces and checks or requests permissions for them through static state
 * shared by all instances. A request method stores the caller's result listener, binds a callback
 * that marks a request in flight and pauses spaces that are not ready, then verifies the
 * permission, prompting only if no request is already in flight. Building an instance registers it
 * with AdSpace as the request listener; its onRequestPermissionsResult clears the in-flight flag,
 * resumes ready spaces and forwards to the stored listener.
 */
package com.bellemex.internal.permission;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.support.v4.app.ActivityCompat;

import com.bellemex.AdSpace;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Central hub for checking and requesting the runtime permissions
 * used by the registered ad spaces.
 *
 */
public class PermissionManager implements RequestListener {
	/**
	 * Set by a bound callback just before a request is sent and cleared when a result arrives;
	 * while true, request methods do not prompt and bindCallback binds nothing.
	 */
	private static boolean requestInFlight;
	/**
	 * Weak references let registered spaces be collected; the list is created on first
	 * registration and cleared entries are skipped, not pruned.
	 */
	private static List<WeakReference<AdSpace>> spaces;
	/**
	 * Changed only through setRequestPending; fine location results are ANDed with it, so they
	 * stay false until it is set true.
	 */
	private static boolean requestPending = false;
	/**
	 * Fixed order walked by getDeniedPermissions, which sets the order of codes in its result.
	 */
	private static ArrayList<BasePermission> permissions = null;
	/**
	 * Holds the listener of the latest request call only; each request method overwrites it, so an
	 * earlier caller is not told the result.
	 */
	private static ResultListener listener = null;

	static {
		permissions = new ArrayList<BasePermission>();
		permissions.add(new PhoneStatePermission());
		permissions.add(new CalendarPermission());
		permissions.add(new StoragePermission());
		permissions.add(new FineLocationPermission());
		permissions.add(new CoarseLocationPermission());
		permissions.add(new WifiStatePermission());
		permissions.add(new MicrophonePermission());
		permissions.add(new CameraPermission());
	}

	/**
	 * Each new instance replaces the request listener in AdSpace with itself.
	 */
	public PermissionManager() {
		AdSpace.setRequestListener(this);
	}

	public static void registerSpace(AdSpace space) {
		if (spaces == null) {
			spaces = new ArrayList<WeakReference<AdSpace>>();
		}

		spaces.add(new WeakReference<AdSpace>(space));
	}

	/**
	 * Skipped while a request is in flight, leaving the new permission without a callback; its
	 * prompt is suppressed by the caller in that case too.
	 */
	private static void bindCallback(BasePermission permission) {
		if (requestInFlight) {
			return;
		}
		PermissionCallback callback = new PermissionCallback() {
			@Override
			public void onRequestStateChanged(boolean isRequestPending) {
				PermissionManager.requestInFlight = isRequestPending;
				PermissionManager.refreshSpaces();
			}
		};

		permission.setCallback(callback);
	}

	public static boolean hasBasicPermissions(Context context) {
		BasePermission networkState = new NetworkStatePermission();
		BasePermission internet = new InternetPermission();

		return networkState.verifyPermission(context, false)
				&& internet.verifyPermission(context, false);
	}

	public static boolean requestCalendarPermission(Context context, ResultListener resultListener, boolean promptRequest) {
		PermissionManager.listener = resultListener;
		BasePermission permission = new CalendarPermission();
		// A prompt is allowed only when asked and no other request is in flight.
		promptRequest = promptRequest & !requestInFlight;
		PermissionManager.bindCallback(permission);
		// The return is the grant state before any prompt; the outcome of a prompt is not
		// reflected here.
		return permission.verifyPermission(context, promptRequest);
	}

	private static void refreshSpaces() {
		if (spaces == null || spaces.size() <= 0) {
			return;
		}

		for (WeakReference<AdSpace> spaceRef : spaces) {
			AdSpace space = spaceRef.get();

			if (space == null) {
				continue;
			}

			if (!space.isReady()) {
				space.pause();
			}
		}
	}

	/**
	 * Compares by identity; if the same space was registered twice, only the last matching entry
	 * found is removed.
	 */
	public static void unregisterSpace(AdSpace space) {
		if (spaces == null || spaces.size() <= 0) {
			return;
		}

		WeakReference<AdSpace> toRemove = null;
		for (WeakReference<AdSpace> spaceRef : spaces) {
			AdSpace ref = spaceRef.get();
			if (ref != null && ref == space) {
				toRemove = spaceRef;
			}
		}

		if (toRemove != null) {
			spaces.remove(toRemove);
		}
	}

	public static boolean isCalendarGranted(Context context) {
		BasePermission permission = new CalendarPermission();
		return permission.isGranted(context);
	}

	public static boolean requestStoragePermission(Context context, ResultListener resultListener, boolean promptRequest) {
		PermissionManager.listener = resultListener;
		BasePermission permission = new StoragePermission();
		promptRequest = promptRequest & !requestInFlight;
		PermissionManager.bindCallback(permission);
		return permission.verifyPermission(context, promptRequest);
	}

	public static boolean isStorageGranted(Context context) {
		BasePermission permission = new StoragePermission();
		return permission.isGranted(context);
	}

	public static boolean requestFineLocationPermission(Context context, ResultListener resultListener, boolean promptRequest) {
		PermissionManager.listener = resultListener;
		BasePermission permission = new FineLocationPermission();
		promptRequest = promptRequest & !requestInFlight;
		PermissionManager.bindCallback(permission);
		// Also requires requestPending, so this is false until setRequestPending(true) has been
		// called, even when granted.
		return permission.verifyPermission(context, promptRequest) && requestPending;
	}

	public static boolean isFineLocationGranted(Context context) {
		BasePermission permission = new FineLocationPermission();
		return permission.isGranted(context) && requestPending;
	}

	public static boolean requestCoarseLocationPermission(Context context, ResultListener resultListener, boolean promptRequest) {
		PermissionManager.listener = resultListener;
		BasePermission permission = new CoarseLocationPermission();
		promptRequest = promptRequest & !requestInFlight;
		PermissionManager.bindCallback(permission);
		return permission.verifyPermission(context, promptRequest);
	}

	public static boolean isWifiGranted(Context context) {
		BasePermission permission = new WifiStatePermission();
		return permission.isGranted(context);
	}

	public static boolean requestCameraPermission(Context context, ResultListener resultListener, boolean promptRequest) {
		PermissionManager.listener = resultListener;
		BasePermission permission = new CameraPermission();
		promptRequest = promptRequest & !requestInFlight;
		PermissionManager.bindCallback(permission);
		return permission.verifyPermission(context, promptRequest);
	}

	public static boolean isMicrophoneGranted(Context context) {
		BasePermission permission = new MicrophonePermission();
		return permission.isGranted(context);
	}

	/**
	 * Returns the request codes of denied permissions, comma-separated in list order; with only
	 * calendar and camera denied the result is "3,9", and with none denied it is empty.
	 */
	public static String getDeniedPermissions(Context context) {

		StringBuilder denyStr = new StringBuilder();

		for (BasePermission permission : permissions) {
			boolean isGranted = permission.verifyPermission(context, false);

			// On API 23 and later, a permission that is declared in the manifest with no rationale
			// to show also counts as granted. A context that is not an Activity has no rationale to
			// ask, so the check above alone decides.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				try {
					boolean hasDenied = permission.isGranted(context)
							&& !ActivityCompat.shouldShowRequestPermissionRationale((Activity)context, permission.getPermissionName());
					// A permission counts as granted when either check passes.
					isGranted = isGranted | hasDenied;
				} catch (ClassCastException e) {
					// isGranted keeps the check's result
				}
			}

			// Fine location counts as granted only while requestPending is true.
			if (permission instanceof FineLocationPermission) {
				isGranted = requestPending && isGranted ? true : false;
			}

			if (!isGranted) {
				if (denyStr.length() == 0) {
					denyStr.append("" + permission.getPermissionCode());
				} else {
					denyStr.append("," + permission.getPermissionCode());
				}
			}
		}
		return denyStr.toString();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Cleared before notifying, so the spaces and listener see no request in flight.
		requestInFlight = false;
		PermissionManager.notifyGrantedSpaces();
		if (listener != null) {
			listener.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	public void setRequestPending(boolean pending) {
		PermissionManager.requestPending = pending;
	}

	private static void notifyGrantedSpaces() {
		if (spaces == null || spaces.size() <= 0) {
			return;
		}

		for (WeakReference<AdSpace> spaceRef : spaces) {
			AdSpace space = spaceRef.get();

			if (space == null) {
				continue;
			}

			if (space.isReady()) {
				space.resume();
			}
		}
	}

}
