/*
 * Connects MRAID calls from ad script in an Android WebView to native behaviour: expanding the ad
 * into a full-screen dialog, resizing it through a close-control popup, closing or hiding it,
 * opening a browser, playing video, adding calendar events and saving pictures. The constructor
 * registers the controller as the JavaScript interface "ws_ad", so the WebView's bridge thread
 * calls the mraid_ methods, and most of them post their UI work to a Handler. State is split
 * between the web view (view state, expand state, placement type) and fields here (expandDialog,
 * viewController, adSize, originalOrientation). Each transition updates both, tells the optional
 * action listener, and pauses or resumes ad loading around modal views. The requested orientation
 * is saved on construction and on expand, forced while expanded or interstitial, and restored on
 * close.
 */
package com.bellemex.internal.mraid;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.bellemex.AdSpace;
import com.bellemex.adspace.model.ViewPosition;
import com.bellemex.internal.browser.BrowserBase;
import com.bellemex.internal.browser.BrowserException;
import com.bellemex.internal.browser.BrowserFactory;
import com.bellemex.internal.browser.BrowserStateListener;
import com.bellemex.internal.calendar.ics.IcsEvent;
import com.bellemex.internal.interfaces.ModalViewEventListener;
import com.bellemex.internal.interfaces.MraidScriptHandler;
import com.bellemex.internal.interfaces.WSMraidActionListener;
import com.bellemex.internal.mraid.MraidController.OrientationMode;
import com.bellemex.internal.mraid.MraidController.PlacementType;
import com.bellemex.internal.mraid.MraidController.UrlState;
import com.bellemex.internal.mraid.MraidController.ViewState;
import com.bellemex.internal.ad.AdLoader;
import com.bellemex.internal.ad.HttpFetcher;
import com.bellemex.internal.permission.PermissionManager;
import com.bellemex.internal.permission.ResultListener;
import com.bellemex.internal.util.ActivityUtils;
import com.bellemex.internal.util.FileUtils;
import com.bellemex.internal.util.RecurrenceRules;
import com.bellemex.internal.view.BrowserDialog;
import com.bellemex.internal.view.ModalAdView;
import com.bellemex.internal.view.MraidWebView;
import com.bellemex.internal.view.ViewSnapshotHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URL;
import java.net.URLDecoder;
import java.util.List;
import java.util.UUID;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

public class MraidAdController implements MraidScriptHandler {

	private static final String             TAG                   = MraidAdController.class.getSimpleName();

	/**
	 * The one content view that moves between the ad space, the expand dialog and the resize
	 * popup. destroy sets it to null.
	 */
	private View                            adContentView;
	private Context                         context;
	/**
	 * A new dialog is built on every expand, so this field holds the most recent one. It stays
	 * null until the first expand.
	 */
	private BrowserDialog                   expandDialog;
	private MraidWebView                    mraidWebView;
	private Handler                         handler;
	private Button                          closeButton;
	private DisplayMetrics                  displayMetrics;
	/**
	 * The popup that shows resized ads. It is built once by createViewController, and closing it
	 * returns the content to the ad space through attachAdView.
	 */
	private CloseControlPopup               viewController;
	/**
	 * Supplies the default expand size, the screen size used by computeOrientation and the status
	 * bar height used by mraid_getCurrentPosition.
	 */
	private com.bellemex.internal.config.AdSpaceConfig             deviceProperties;
	private WSMraidActionListener           actionListener;

	private AdLoader                        adLoader;

	/**
	 * Kept in a field so that the runnable posted by mraid_resize can parse it later on the
	 * handler's thread.
	 */
	private List<NameValuePair>             resizeProperties;

	/**
	 * The requested orientation that mraid_close and the expand dialog's dismissal restore. It
	 * holds -1 only until the constructor assigns it.
	 */
	private int                             originalOrientation   = -1;

	private AdSpace                         adSpace;
	private String                          expandUrl;
	/**
	 * Width and height hold the expand size written by readExpandProperties. OffsetX and offsetY
	 * are used as the collapsed width and height whenever the ad returns to its default size.
	 */
	private com.bellemex.internal.layout.Geometry                      adSize;
	private ModalViewEventListener          modalViewListener;
	/**
	 * Set only when the expand properties carry a useCustomClose key, so the value carries over
	 * from one expand to the next. When true, the expand dialogs hide their own close button.
	 */
	private boolean                         useCustomClose        = false;

	/**
	 * A new browser is created by each mraid_open, and destroy closes the latest one.
	 */
	private BrowserBase           browserController;
	/**
	 * Read only when the browser reports ready, so a second mraid_open before then replaces the
	 * URL the first one launches.
	 */
	private String                        openUrl;
	/**
	 * Kept in a field so the scanner client's callbacks can reach the connection. Each saved
	 * picture replaces it.
	 */
	private MediaScannerConnection        mediaScanner;

	public MraidAdController(Context context, AdSpace sparrow, com.bellemex.internal.config.AdSpaceConfig deviceProperties, View contentView, MraidWebView mraidWebView, com.bellemex.internal.layout.Geometry adSize, AdLoader adLoader) {

		this.context = context;
		this.adSpace = sparrow;
		this.adContentView = contentView;
		this.mraidWebView = mraidWebView;
		this.adLoader = adLoader;
		this.adSize = adSize;
		// The no-argument Handler binds to the looper of the thread that builds the controller.
		// Every handler.post below runs there.
		this.handler = new Handler();
		this.displayMetrics = new DisplayMetrics();
		this.deviceProperties = deviceProperties;

		WindowManager wm = (WindowManager) context.getSystemService( Context.WINDOW_SERVICE );
		wm.getDefaultDisplay().getMetrics( displayMetrics );
		originalOrientation = computeOrientation();
		// Page script can now call each public @JavascriptInterface method as ws_ad.<method name>.
		mraidWebView.addJavascriptInterface(this, "ws_ad");
		// An Activity reports its requested orientation. Any other context falls back to the
		// configuration's orientation value.
		if(context instanceof Activity){
			originalOrientation = ((Activity) context).getRequestedOrientation();
		} else {
			originalOrientation = context.getResources().getConfiguration().orientation;
		}
		// Built last because the builder takes the ad space, content view, web view, loader and
		// config assigned above.
		createViewController();

	}

	/**
	 * Values are parsed as doubles and truncated to int, then treated as dp and converted to px.
	 * For example, width "50.7" becomes 50 dp before dpToPx. A value that fails to parse gives 0.
	 * Names must match the closeKeyName strings exactly. Keys that are absent stay null in the
	 * result.
	 */
	private ResizeProperties parseResizeProperties(List<NameValuePair> properties) {
		Integer width = null;
		Integer height = null;
		Integer offsetX = null;
		Integer offsetY = null;
		String customClosePosition = null;
		Boolean allowOffscreen = null;

		for (NameValuePair pair : properties) {
			String value = pair.getValue();

			int indx = value.indexOf(".");
			if (indx != -1) {
				value.substring(0, indx);
			}
			if (null != pair && null != pair.getName()) {
				String value2 = pair.getValue();
				int v = 0;

				try {
					// The int cast truncates toward zero, so "-3.9" gives -3.
					v = (int) Double.parseDouble(value2);
				} catch (Exception e) {
					// do nothing
				}

				if (pair.getName().compareTo(MraidController.closeKeyName(MraidController.CloseKey.WIDTH)) == 0) {
					width = FileUtils.dpToPx(v, context);
				} else if (pair.getName().compareTo(MraidController.closeKeyName(MraidController.CloseKey.HEIGHT)) == 0) {
					height = FileUtils.dpToPx(v, context);
				} else if (pair.getName().compareTo(MraidController.closeKeyName(MraidController.CloseKey.OFFSET_X)) == 0) {
					offsetX = FileUtils.dpToPx(v, context);
				} else if (pair.getName().compareTo(MraidController.closeKeyName(MraidController.CloseKey.OFFSET_Y)) == 0) {
					offsetY = FileUtils.dpToPx(v, context);
				} else if (pair.getName().compareTo(MraidController.closeKeyName(MraidController.CloseKey.CUSTOM_CLOSE_POSITION)) == 0) {
					customClosePosition = pair.getValue();
					if (customClosePosition == null || customClosePosition.length() <= 0) {
						customClosePosition = MraidController.positionName(MraidController.Position.TOP_RIGHT);
					}
				} else if (pair.getName().compareTo(MraidController.closeKeyName(MraidController.CloseKey.ALLOW_OFF_SCREEN)) == 0) {
					// parseBoolean gives true only for "true" in any letter case. Every other
					// string gives false.
					allowOffscreen = Boolean.parseBoolean(pair.getValue());
				}
			}
		}
		return new ResizeProperties(width, height, customClosePosition, offsetX, offsetY, allowOffscreen);
	}

	/**
	 * The listener is optional. Each notify method does nothing when none has been set.
	 */
	private void notifyResized(int width, int height) {
		if (actionListener != null) {
			actionListener.onResized(width, height);
		}
	}

	/**
	 * A false result from the popup's show is how mraid_resize knows the resize was refused.
	 */
	private boolean resizeView(int width, int height, int offsetX, int offsetY, String customClosePosition, boolean allowOffScreen) {
		return viewController.show(width, height, offsetX, offsetY, customClosePosition, allowOffScreen);
	}

	/**
	 * Used by the one-shot layout listeners below to unregister themselves on their first call.
	 */
	public static void removeLayoutListener(View targetView, View.OnLayoutChangeListener listener) {
		targetView.removeOnLayoutChangeListener(listener);
	}

	private void notifyExpanded(ViewPosition position, int w, int h) {
		if (actionListener != null) {
			actionListener.onExpanded(position, w, h);
		}
	}

	/**
	 * When requestStoragePermission returns true, the download starts at once. Otherwise it starts
	 * only if resultListener later receives code 5 with the first permission granted.
	 */
	private void downloadPicture(final String url) {

		final ResultListener resultListener = new ResultListener() {

			@Override
			public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
				// Only results for request code 5 are acted on. Any other code, or no result from an
				// interrupted dialog, falls through to the denial error.
				if (requestCode == 5 && grantResults.length > 0) {
					if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
						new ImageDownloadTask().execute(url);
						return;
					}
				}
				// Every other outcome reaches script as a storePicture error.
				mraidWebView.getWSMraid().fireErrorEvent("Device local storage access permission is denied.", "storePicture");
			}
		};
		if (PermissionManager.requestStoragePermission(context, resultListener, true)) {
			new ImageDownloadTask().execute(url);
		}
	}

	/**
	 * Does nothing unless the context is an Activity. A forced orientation keeps the reverse
	 * variant when the device is already in it. For example, forcing PORTRAIT while at
	 * REVERSE_PORTRAIT requests REVERSE_PORTRAIT, which avoids a half turn.
	 */
	private void applyOrientation(boolean allowOrientationChange, OrientationMode forceOrientation) {

		if (context instanceof Activity) {
			int deviceOrientation = computeOrientation();
			switch (forceOrientation) {
				case PORTRAIT: {
					if(deviceOrientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT){
						((Activity) context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
					} else {
						((Activity) context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
					}
					break;
				}
				case LANDSCAPE: {
					if(deviceOrientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE){

						((Activity) context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
					} else {
						((Activity) context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
					}
					break;
				}
				// NONE requests nothing here and leaves the choice to the block below.
				case NONE:
					break;
				default:
					break;
			}

			// A forced orientation stays locked; only without one does allowOrientationChange free
			// the rotation.
			if (allowOrientationChange && forceOrientation == OrientationMode.NONE) {
				((Activity) context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);// no lock
			} else {
				// With no forced orientation and changes disallowed, rotation is locked to the
				// orientation computeOrientation reports now.
				if (forceOrientation == OrientationMode.NONE) {
					((Activity) context).setRequestedOrientation(computeOrientation());
				}

			}
		}

	}

	private void notifyCollapsed(ViewPosition rollUp, int w, int h) {
		if (actionListener != null) {
			actionListener.onCollapsed(rollUp, w, h);
		}
	}

	/**
	 * Network and file work run on the AsyncTask's background thread. Only the first parameter is
	 * used.
	 */
	private class ImageDownloadTask extends AsyncTask<String, Void, Void> {

		@Override
		protected Void doInBackground(String... params) {
			saveImageToStorage(params[0]);
			return null;
		}

	}

	/**
	 * Returns without any event when no cache directory is available. Otherwise every exception,
	 * including the path check below, reaches script as a storePicture error carrying the
	 * exception message.
	 */
	private void saveImageToStorage(String url) {

		FileOutputStream fileOutputStream = null;

		try {
			File mediaDir;
			try {
				mediaDir = FileUtils.getPicturesCacheDir();
				if (mediaDir == null) {
					return;
				}
				HttpFetcher httpFetcher = new HttpFetcher();

				URL url2 = new URL(url);
				// The URI is rebuilt from the URL's parts; toASCIIString percent-encodes characters
				// that are not allowed or not ASCII.
				URI uri = new URI(url2.getProtocol(), url2.getUserInfo(), url2.getHost(), url2.getPort(), url2.getPath(), url2.getQuery(), null);
				String urlEncoded = uri.toASCIIString();

				// The content type comes from its own request, made before the bytes are fetched.
				String contentType = httpFetcher.getContentType(urlEncoded);

				UUID name = UUID.randomUUID();

				// The extension comes from the content type, so "image/png" gives "<uuid>.png". A
				// type without "image/" is appended whole.
				final File mediaFile = new File(mediaDir, name.toString() + contentType.replace("image/", "."));
				// If the content type holds path segments such as "/..", the file's canonical
				// parent differs from mediaDir, and the file is refused before anything is fetched
				// or written.
				if (!mediaDir.getCanonicalFile().equals(mediaFile.getCanonicalFile().getParentFile())) {
					throw new IOException("Invalid picture content type: " + contentType);
				}
				byte[] fileBytes = httpFetcher.getBytes(urlEncoded, null);

				fileOutputStream = new FileOutputStream(mediaFile);
				fileOutputStream.write(fileBytes);

				// The scanner connects asynchronously. On connecting it scans the new file, and
				// when the scan completes it disconnects.
				MediaScannerConnection.MediaScannerConnectionClient mediaScannerClient = new MediaScannerConnection.MediaScannerConnectionClient() {
					@Override
					public void onMediaScannerConnected() {
						mediaScanner.scanFile(mediaFile.getAbsolutePath(), null);
					}

					@Override
					public void onScanCompleted(String path, Uri uri) {
						mediaScanner.disconnect();
					}
				};

				// Assigned before connect so that the client's callbacks read this connection.
				mediaScanner = new MediaScannerConnection(context, mediaScannerClient);
				mediaScanner.connect();
			} catch (Exception exception) {
				mraidWebView.getWSMraid().fireErrorEvent(exception.getMessage(), "storePicture");
			}
		} finally {
			// Errors while flushing or closing are ignored, so they never replace an error already
			// reported.
			try {
				if (fileOutputStream != null) {
					fileOutputStream.flush();
					fileOutputStream.close();
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Expands in place: the existing content view moves into a BrowserDialog. The work is posted
	 * to the main looper because script calls arrive on another thread.
	 */
	private void expandInDialog() {
		new Handler(context.getMainLooper()).post(new Runnable() {

			@Override
			public void run() {
				adLoader.pauseAds();

				// The EXPANDED state and the expanded notification wait for the web view's next
				// layout, which happens once the dialog shows it.
				mraidWebView.addOnLayoutChangeListener( new View.OnLayoutChangeListener() {

					@Override
					public void onLayoutChange(View arg0, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {

						// Removed first so the listener acts only once.
						removeLayoutListener(mraidWebView, this);

						mraidWebView.setMraidExpandState(UrlState.WITHOUT_URL);
						mraidWebView.setState(ViewState.EXPANDED);

						notifyExpanded(ViewPosition.FULLSCREEN, adSize.getWidth(), adSize.getHeight());

						Log.d("jonas", "Left: "+left+" Top: " + top + " Right: " + right + " Bottom: " + bottom + " - OLD Left: "+ oldLeft + " Top: " + oldTop + " Right: " + oldRight + " Bottom: "+oldBottom);
					}
				});

				expandDialog = new BrowserDialog(context, true);
				expandDialog.setSuppressEvents(true);
				// The dialog shows its own close button unless the ad asked for a custom close.
				expandDialog.setCloseButtonVisible(!useCustomClose);

				// On dismissal, the orientation saved below is restored, the expand state and view
				// state are reset, the collapsed size is reported, ads resume and the ad space
				// becomes visible again.
				expandDialog.setCloseListener(new DialogListener() {

					@Override
					@SuppressLint("WrongConstant")
					public void onDismiss(DialogInterface dialog) {
						((Activity) context).setRequestedOrientation(originalOrientation);

						mraidWebView.setMraidExpandState(UrlState.NONE);
						mraidWebView.closeMraid();
						mraidWebView.setState(ViewState.DEFAULT);


						notifyCollapsed(ViewPosition.FULLSCREEN, adSize.getOffsetX(), adSize.getOffsetY());

						adLoader.resumeAds();
						
						adSpace.setVisibility(View.VISIBLE);
					}

					@Override
					public void onDialogClosed(DialogInterface dialog) {

					}

					@Override
					public void close() {
						// Closing goes through dismissExpandDialog, which moves the content back
						// before dismissing.
						dismissExpandDialog();
					}
				});

				// Captured before syncOrientationProperties may force a new orientation, so
				// dismissal can restore what was requested before the expand.
				if(context instanceof Activity){
					originalOrientation = ((Activity) context).getRequestedOrientation();
				}
				

				expandDialog.setEventListener(modalViewListener);
				// Setting EXPANDED here lets the following syncOrientationProperties apply the
				// orientation properties.
				mraidWebView.getWSMraid().setState(ViewState.EXPANDED);

				// The orientation properties are applied on both branches. The dialog is shown
				// only when isExpandAllowed holds; otherwise nothing more is done here.
				if (!isExpandAllowed()) {
					syncOrientationProperties();
				} else {
					syncOrientationProperties();

					// Sized to the expand size that readExpandProperties has just written.
					mraidWebView.setSize(adSize.getWidth(), adSize.getHeight());
					expandDialog.showWithView( adContentView, new RelativeLayout.LayoutParams( adSize.getWidth(), adSize.getHeight() ) );

					mraidWebView.setModalChildViewShowing(true);

					// Expanding from RESIZED moves the content out of the popup, so a showing
					// popup is hidden.
					if (viewController.isShowing()) {
						viewController.hide();

					}
				}
			}
		});
	}

	/**
	 * Expands by loading expandUrl in a separate BrowserDialog, leaving the content view where it
	 * is.
	 */
	private void expandWithUrl() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				adLoader.pauseAds();

				removeCloseButton();

				expandDialog = new BrowserDialog(context, false);
				expandDialog.setSuppressEvents(true);
				mraidWebView.setModalChildViewShowing(true);

				// close only dismisses the dialog. All collapse work is in the OnDismissListener
				// below.
				expandDialog.setCloseListener(new DialogListener() {

					@Override
					public void onDismiss(DialogInterface dialog) {
					}

					@Override
					public void onDialogClosed(DialogInterface dialog) {
					}

					@Override
					public void close() {
						expandDialog.dismiss();
					}
				});

				expandDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						// Both branches set the same layout params. Then the collapsed size is
						// applied, the collapse is reported, ads resume and the states return to
						// DEFAULT and NONE.
						if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
							adContentView.setLayoutParams(new RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
						} else {
							adContentView.setLayoutParams(new RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT));
						}
						mraidWebView.setSize(adSize.getOffsetX(), adSize.getOffsetY());
						adSpace.requestLayout();
						notifyCollapsed(ViewPosition.FULLSCREEN, adSize.getOffsetX(), adSize.getOffsetY());
						adLoader.resumeAds();

						mraidWebView.setState(ViewState.DEFAULT);
						mraidWebView.setMraidExpandState(UrlState.NONE);
						mraidWebView.closeMraid();

					}
				});

				expandDialog.setEventListener(modalViewListener);
				expandDialog.setControlBarVisible(false);
				// The URL is percent-decoded before loading, so "%20" becomes a space. The last
				// argument shows the close button unless custom close was requested.
				expandDialog.loadUrlWithSize(	URLDecoder.decode(expandUrl), adSize.getWidth(), adSize.getHeight(), !useCustomClose);
				// Closes a showing resize popup, since expansion is allowed from RESIZED.
				resetViewController();
				// WITH_URL makes mraid_getCurrentPosition measure the dialog's web view instead of
				// the content view.
				mraidWebView.setMraidExpandState(UrlState.WITH_URL);
				mraidWebView.setState(ViewState.EXPANDED);
				notifyExpanded(ViewPosition.FULLSCREEN, adSize.getWidth(), adSize.getHeight());
			}
		});
	}

	/**
	 * Expand size starts from the config defaults, which are used as-is. Script-supplied width and
	 * height are treated as dp, truncated like resize properties (so "320.5" gives 320) and
	 * converted to px.
	 */
	private void readExpandProperties() {
		List<NameValuePair> properties = mraidWebView.getMraidExpandProperties();
		// Both config defaults must parse as ints; otherwise NumberFormatException leaves this
		// method and mraid_expand.
		int width = Integer.parseInt(deviceProperties.getExpandWidth());
		int height = Integer.parseInt(deviceProperties.getExpandHeight());
		if (null != properties) {
			for (NameValuePair nameValuePair : properties) {
				// Names are matched ignoring case, unlike the exact matching in
				// parseResizeProperties.
				if (nameValuePair.getName().equalsIgnoreCase("height")) {
					height = FileUtils.dpToPx((int) Double.parseDouble(nameValuePair.getValue()), context);
				} else if (nameValuePair.getName().equalsIgnoreCase("width")) {
					width = FileUtils.dpToPx((int) Double.parseDouble(nameValuePair.getValue()), context);
				} else if (nameValuePair.getName().equalsIgnoreCase("useCustomClose")) {
					useCustomClose = Boolean.parseBoolean(nameValuePair.getValue());
				}
			}
		}

		adSize.setWidth(width);
		adSize.setHeight(height);
	}

	/**
	 * Posted to the handler's thread. The ad becomes HIDDEN and not viewable.
	 */
	private void hideAd() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				mraidWebView.setState(ViewState.HIDDEN);

				mraidWebView.setViewable(false);
				adSpace.start();
			}
		});
	}

	/**
	 * Requires the web view's parent to be a ModalAdView, as the cast shows. The close control is
	 * updated before the dialog is dismissed.
	 */
	private void closeExpandedView() {

		new Handler(context.getMainLooper()).post(new Runnable() {

			@Override
			public void run() {

				ModalAdView view = (ModalAdView) mraidWebView.getParent();
				view.setClosable(false);
				view.updateCloseButton();
				dismissExpandDialog();
			}
		});
	}

	/**
	 * Orientation properties take effect only while expanded or interstitial. Otherwise they stay
	 * stored until expandInDialog calls this again.
	 */
	private void syncOrientationProperties() {
		if ((mraidWebView.getWSMraid().getState() == ViewState.EXPANDED) || mraidWebView.getMraidPlacementType() == PlacementType.INTERSTITIAL) {
			OrientationProperties orientationProperties = mraidWebView.getWSMraid().getOrientationProperties();
			applyOrientation(orientationProperties.allowOrientationChange, orientationProperties.forceOrientation);
		}

	}

	/**
	 * Maps the current rotation to a screen orientation. When rotation 0 or 180 comes with height
	 * greater than width, or 90 or 270 with width greater than height, the natural orientation is
	 * portrait and ROTATION_90 maps to LANDSCAPE. Otherwise the natural orientation is landscape
	 * and the mapping shifts, so width 800, height 1280 at ROTATION_90 gives PORTRAIT.
	 */
	@SuppressWarnings("deprecation")
	private int computeOrientation() {
		int rotation, orientation;

		if (context instanceof Activity) {
			rotation = ((Activity) context).getWindowManager().getDefaultDisplay().getRotation();
		}else {
			rotation = context.getResources().getConfiguration().orientation;
		}

		// The screen size comes from the config, not from displayMetrics.
		int width = deviceProperties.getScreenWidth();
		int height = deviceProperties.getScreenHeight();

		if (((rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) && height > width) || ((rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) && width > height)) {
			switch (rotation) {
				case Surface.ROTATION_0:
					orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
					break;
				case Surface.ROTATION_90:
					orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
					break;
				case Surface.ROTATION_180:
					orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
					break;
				case Surface.ROTATION_270:
					orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
					break;
				default:
					orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
					break;
			}
		} else {
			switch (rotation) {
				case Surface.ROTATION_0:
					orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
					break;
				case Surface.ROTATION_90:
					orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
					break;
				case Surface.ROTATION_180:
					orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
					break;
				case Surface.ROTATION_270:
					orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
					break;
				default:
					orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
					break;
			}
		}

		return orientation;
	}

	/**
	 * The popup's close listener reattaches the content through attachAdView.
	 */
	private void createViewController() {
		CloseControlPopup.Builder builder = new CloseControlPopup.Builder( context, adSpace, adContentView, mraidWebView, adLoader);
		builder.withConfig( deviceProperties ).withCloseListener( new CloseControlPopup.CloseListener() {
			@Override
			public void onClose() {
				attachAdView();
			}
		} );
		viewController = builder.build();
	}

	/**
	 * Removed from its current parent first, because a view with a parent cannot be added to
	 * another group. The collapsed size is then reported to script and to the listener, and the
	 * state returns to DEFAULT with ads resumed.
	 */
	private void attachAdView() {
		ViewGroup container = (ViewGroup) adContentView.getParent();

		if (null != container) {
			container.removeView(adContentView);
		}
		adSpace.addView(adContentView);

		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
			adContentView.setLayoutParams(new RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT));
		} else {
			adContentView.setLayoutParams(new RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT));
		}
		((RelativeLayout.LayoutParams) adContentView.getLayoutParams()).setMargins(0, 0, 0, 0);
		mraidWebView.setPadding(0, 0, 0, 0);
		mraidWebView.getWSMraid().fireSizeChangeEvent(adSize.getOffsetX(), adSize.getOffsetY());
		mraidWebView.setSize(adSize.getOffsetX(), adSize.getOffsetY());
		adSpace.requestLayout();
		adSpace.setVisibility(View.VISIBLE);

		if (null != actionListener) {
			actionListener.onResized(adSize.getOffsetX(), adSize.getOffsetY());
		}

		mraidWebView.setState(ViewState.DEFAULT);
		adLoader.resumeAds();

	}

	/**
	 * Clearing the field makes repeat calls do nothing.
	 */
	public void removeCloseButton() {
		if (closeButton != null) {
			adSpace.removeView(closeButton);
			closeButton = null;
		}
	}

	/**
	 * Only a showing popup is closed, so the call can be repeated safely.
	 */
	private void resetViewController() {
		if (viewController.isShowing()) {
			viewController.close();
		}
	}

	/**
	 * The browser callbacks in mraid_open call this listener without checking for null, so it must
	 * be set before a browser is shown.
	 */
	public void setModalViewListener(ModalViewEventListener listener) {
		this.modalViewListener = listener;
	}

	// Moves the ad content back into the ad space and dismisses the expand dialog.
	private void dismissExpandDialog() {
		// Acts only while the dialog is showing, so repeat calls do nothing.
		if (null != expandDialog && expandDialog.isShowing()) {
			// The collapsed size comes from offsetX and offsetY.
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams( adSize.getOffsetX(), adSize.getOffsetY() );
			mraidWebView.setSize(params.width, params.height);
			ViewSnapshotHelper snapshotHelper = new ViewSnapshotHelper();
			// The transfer comes before dismiss, so the content has left the dialog by the time
			// the dismiss callbacks run.
			snapshotHelper.transferWithoutSnapshot(adContentView, adSpace, context, params);
			expandDialog.dismiss();
		}
	}

	/**
	 * Optional. Without a listener, every notification is skipped.
	 */
	public void setActionListener(WSMraidActionListener actionListener) {
		this.actionListener = actionListener;
	}

	/**
	 * Returns true when no orientation is forced, when ActivityUtils.handlesConfigChanges reports
	 * true, or when the device is already in the forced mode. For example, forcing LANDSCAPE while
	 * in PORTRAIT, with that check false, returns false.
	 */
	private boolean isExpandAllowed() {
		OrientationMode current = mraidWebView.getWSMraid().toOrientationMode(computeOrientation());
		OrientationProperties orientationProperties = mraidWebView.getWSMraid().getOrientationProperties();

		if (orientationProperties.forceOrientation == OrientationMode.NONE || ActivityUtils.handlesConfigChanges( context )
				|| orientationProperties.forceOrientation == current) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * The popup and the dialog are released only if showing. After this, adContentView is null,
	 * and of the methods here only mraid_getCurrentPosition checks for that.
	 */
	public void destroy() {

		if (viewController.isShowing()) {
			viewController.release();
		}
		if (expandDialog != null && expandDialog.isShowing()) {
			expandDialog.release();
		}
		if (browserController != null) {
			browserController.close();
		}
		adContentView = null;
	}

	/**
	 * Collapses an in-place expand (WITHOUT_URL) but leaves a URL expand dialog open.
	 */
	public void onPause() {
		resetViewController();
		if (mraidWebView.getMraidExpandState() == UrlState.WITHOUT_URL) {
			dismissExpandDialog();
		}
	}

	@Override
	@JavascriptInterface
	public void mraid_createCalendarEntry(String parameters) {
		try {
			IcsEvent event = RecurrenceRules.fromJson(new JSONObject(URLDecoder.decode(parameters, "utf-8")));
			Intent calendarIntent = new Intent(Intent.ACTION_EDIT);
			calendarIntent.setType("vnd.android.cursor.item/event");
			calendarIntent.putExtra("title", event.getDescription());
			calendarIntent.putExtra("eventLocation", event.getLocation());
			calendarIntent.putExtra("description", event.getSummary());
			// Begin and end times are passed as epoch milliseconds from Date.getTime.
			calendarIntent.putExtra("beginTime", event.getStartDate().getTime());
			calendarIntent.putExtra("endTime", event.getEndDate().getTime());
			calendarIntent.putExtra("eventStatus", event.getStatus());
			// A recurrence rule is added only when the event has one.
			if (event.getRrule() != null) {
				calendarIntent.putExtra("rrule", event.getRrule());
			}
			context.startActivity(calendarIntent);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	@JavascriptInterface
	@SuppressLint("WrongConstant")
	public void mraid_close() {
		ViewState ws = mraidWebView.getMraidState();
		if(context instanceof Activity){
			((Activity) context).setRequestedOrientation(originalOrientation);
		}
		if (ws == ViewState.DEFAULT) {
			hideAd();
		} else if (ws == ViewState.EXPANDED) {
			closeExpandedView();
		} else if (ws == ViewState.RESIZED) {
			handler.post(new Runnable() {

				@Override
				public void run() {
					viewController.close();
				}
			});
		}
	}

	@Override
	@JavascriptInterface
	public void mraid_expand(String url) {
		if (mraidWebView.getMraidPlacementType() != PlacementType.INTERSTITIAL) {
			expandUrl = url;
			readExpandProperties();

			ViewState state = mraidWebView.getMraidState();
			// Only expand from the default or resized state
			if (state == ViewState.DEFAULT || state == ViewState.RESIZED) {
				if (url.equals("undefined")) {
					expandInDialog();
				} else {
					expandWithUrl();
				}
			}
		}
	}

	@Override
	@JavascriptInterface
	public String mraid_getCurrentPosition() {
		int currentX = 0;
		int currentY = 0;
		int currentWidth = 0;
		int currentHeight = 0;
		int location[] = { 0, 0 };

		if (mraidWebView.getMraidExpandState() != UrlState.WITH_URL) {
			
			// After destroy this view is null, and all four values stay 0.
			if (adContentView != null) {
				adContentView.getLocationOnScreen(location);
				location[1] -= deviceProperties.getStatusBarHeight();
				currentWidth = adContentView.getWidth();
				currentHeight = adContentView.getHeight();
			}

		} else {
			expandDialog.getWebViewLocation(location);
			location[1] -= deviceProperties.getStatusBarHeight();
			currentWidth = expandDialog.getWebViewWidth();
			currentHeight = expandDialog.getWebViewHeight();
		}
		currentX = location[0];
		currentY = location[1];

		JSONObject jsonObject = new JSONObject();

		try {
			jsonObject.put( MraidController.frameFieldName( MraidController.Frame.X ), String.valueOf(FileUtils.pxToDp(currentX, context)));
			jsonObject.put( MraidController.frameFieldName( MraidController.Frame.Y ), String.valueOf(FileUtils.pxToDp(currentY, context)));
			jsonObject.put( MraidController.frameFieldName( MraidController.Frame.WIDTH ), String.valueOf(FileUtils.pxToDp(currentWidth, context)));
			jsonObject.put( MraidController.frameFieldName( MraidController.Frame.HEIGHT ),  String.valueOf(FileUtils.pxToDp(currentHeight, context)));
		} catch (Exception e) {
			// do nothing
		}

		return jsonObject.toString();
	}

	@Override
	@JavascriptInterface
	public int mraid_getOrientation() {

		return context.getResources().getConfiguration().orientation;
	}

	@Override
	@JavascriptInterface
	public void mraid_log(String message) {
	}

	@Override
	@JavascriptInterface
	public void mraid_open(String url) {
		openUrl = url;
		handler.post( new Runnable() {
			@Override
			public void run() {

				// Pausing here is paired with the resume in onBrowserDismissed, and both happen
				// only in DEFAULT state.
				if (mraidWebView.getMraidState() == ViewState.DEFAULT) {
					adLoader.pauseAds();

				}
				mraidWebView.setModalChildViewShowing(true);
				browserController = BrowserFactory.create(context);
				browserController.setListener( new BrowserStateListener() {
					@Override
					public void onBrowserReady() {
						try {
							browserController.launchUrl( URLDecoder.decode( openUrl, "UTF-8" ) );
						} catch (UnsupportedEncodingException e) {
							Log.d( "WSMraidAdController", e.getMessage() );
						}
					}

					@Override
					public void onBrowserError(BrowserException exception) {
						// Do nothing.
					}

					@Override
					public void onBrowserShown() {
						// Posted so the shown callback reaches the listener on the handler's
						// thread.
						handler.post( new Runnable() {
							@Override public void run() {
								modalViewListener.onModalViewShown();
							}
						} );
					}

					@Override
					public void onBrowserDismissed() {
						if (mraidWebView.getMraidState() == ViewState.DEFAULT) {
							adLoader.resumeAds();
						}
						modalViewListener.onModalViewDismissed();
					}
				});

			}
		});
	}

	@Override
	@JavascriptInterface
	public void mraid_playVideo(String url) {
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.parse(url), "video/*");
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		} catch (Exception exception) {
			mraidWebView.getWSMraid().fireErrorEvent(exception.getMessage(), "playVideo");
		}

	}

	@Override
	@JavascriptInterface
	public void mraid_resize() {
		resizeProperties = mraidWebView.getWSMraid().getResizeProperties();
		if (resizeProperties == null || resizeProperties.isEmpty()) {
			mraidWebView.getWSMraid().fireErrorEvent("Resize properties not set", "resize");
			return;
		}
		ViewState state = mraidWebView.getMraidState();

		if (mraidWebView.getMraidPlacementType() != PlacementType.INTERSTITIAL) {
			if (state == ViewState.DEFAULT || state == ViewState.RESIZED) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						ResizeProperties properties = parseResizeProperties(resizeProperties);

						// The RESIZED state, the size change event and the notification wait for
						// the layout that the setSize and requestLayout below trigger.
						View.OnLayoutChangeListener onResized = new View.OnLayoutChangeListener() {
							@Override
							public void onLayoutChange( View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
								removeLayoutListener( mraidWebView, this );
								mraidWebView.getWSMraid().setState( ViewState.RESIZED );
								mraidWebView.setState( ViewState.RESIZED );
								mraidWebView.getWSMraid().fireSizeChangeEvent( properties.getWidth(), properties.getHeight() );
								notifyResized( properties.getWidth(), properties.getHeight() );
							}
						};
						mraidWebView.addOnLayoutChangeListener( onResized );

						// A resize whose close control would lie off screen has fired its error and
						// leaves the ad, its state and its size as they were.
						if (!resizeView(properties.width, properties.height, properties.offsetX, properties.offsetY, properties.customClosePosition, properties.allowOffscreen)) {
							removeLayoutListener( mraidWebView, onResized );
							return;
						}
						mraidWebView.setSize( properties.getWidth(), properties.getHeight() );
						mraidWebView.requestLayout();
					}
				});
			} else {
				mraidWebView.getWSMraid().fireErrorEvent("Resize : cannot resize an ad that is not in default state.", "resize");
				return;
			}
		}
	}

	@Override
	@JavascriptInterface
	public void mraid_setExpandProperties(String properties) {
		mraidWebView.getWSMraid().setExpandProperties(properties);
	}

	@Override
	@JavascriptInterface
	public void mraid_setOrientationProperties(String properties) {
		// Applied at once when the ad is already expanded or interstitial.
		mraidWebView.getWSMraid().setOrientationProperties(properties);
		syncOrientationProperties();

	}

	@Override
	@JavascriptInterface
	public void mraid_setResizeProperties(String properties, String customClose) {
		// Stores the properties, which mraid_resize reads back from WSMraid. The customClose
		// argument is not used here.
		mraidWebView.getWSMraid().setResizeProperties(properties);
	}

	@Override
	@JavascriptInterface
	public void mraid_storePicture(final String url) {
		handler.post(new Runnable() {

			@Override
			public void run() {
				new AlertDialog.Builder(context).setCancelable(true).setMessage("Do you want to save the picture?").setPositiveButton("Ok", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						downloadPicture(url);
					}
				}).setNegativeButton( "Cancel", new DialogInterface.OnClickListener() {
					@Override
					public void onClick( DialogInterface dialog, int which) {
						//Do Nothing
					}
				}).show();
			}
		});

	}

}
