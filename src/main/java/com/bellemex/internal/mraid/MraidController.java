/*
 * Holds the MRAID state of one ad view and pushes changes to the page by running mraid JavaScript
 * calls through the MraidWebView. Static helpers map the enums to the names the page uses and
 * parse names back, falling back to a default for unknown ones. Expand, resize and orientation
 * properties arrive as query strings and are parsed under separate locks. ready sends viewable,
 * then the default state, then the ready event, and updateSupports reports each device feature.
 */
package com.bellemex.internal.mraid;

import android.content.Context;
import android.content.pm.ActivityInfo;

import java.net.URI;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.json.JSONObject;

import com.bellemex.internal.util.FileUtils;
import com.bellemex.internal.util.IntentCapabilities;
import com.bellemex.internal.view.MraidWebView;

public class MraidController {

	/**
	 * State of the ad in the ad unit.
	 */
	public enum ViewState {
		/**
		 * setState sends these lowercased, so EXPANDED becomes 'expanded'.
		 */
		LOADING, DEFAULT, EXPANDED, RESIZED, HIDDEN
	}

	/**
	 * Placement type.
	 */
	public enum PlacementType {
		INLINE, INTERSTITIAL
	}

	public enum UrlState {
		/**
		 * Read and written under the instance lock; starts at NONE.
		 */
		NONE, WITH_URL, WITHOUT_URL
	}

	/**
	 * MRAID event types.
	 */
	public enum EventType {
		/**
		 * Only READY is fired here, as 'ready'. eventTypeName gives STATE_CHANGE and
		 * VIEWABLE_CHANGE camel-case names.
		 */
		READY, ERROR, STATE_CHANGE, VIEWABLE_CHANGE, CALENDAR_EVENT_ADDED, PICTURE_ADDED, SIZE_CHANGE
	}
	
	public enum Position {
		/**
		 * positionName gives lowercase hyphenated names such as 'top-left', and parsePosition maps
		 * them back.
		 */
		TOP_LEFT, TOP_RIGHT, TOP_CENTER, CENTER, BOTTOM_LEFT, BOTTOM_RIGHT, BOTTOM_CENTER
	}

	private Context context;
	private IntentCapabilities featureChecker;
	private MraidWebView bridge;
	/**
	 * Expand, resize and orientation properties each have their own lock, apart from the instance
	 * lock that guards state and URL state.
	 */
	private final Object orientationLock = new Object();
	private final Object expandLock = new Object();
	private final Object resizeLock = new Object();
	/**
	 * Created in the constructor and changed in place. getOrientationProperties returns this same
	 * object, so holders see later updates.
	 */
	private OrientationProperties orientationProperties = null;
	private List<NameValuePair> expandProperties = null;
	private List<NameValuePair> resizeProperties = null;
	/**
	 * Starts at LOADING; ready moves it to DEFAULT.
	 */
	private ViewState state = ViewState.LOADING;
	private UrlState urlState = UrlState.NONE;
	/**
	 * Stays INLINE until setPlacement is called.
	 */
	private PlacementType placement = PlacementType.INLINE;

	public MraidController(Context context, MraidWebView bridge) {
		this.context = context;
		this.bridge = bridge;

		this.orientationProperties = new OrientationProperties();

	}

	/**
	 * Device feature keys.
	 */
	public enum FeatureType {
		/**
		 * updateSupports reports each of these under featureName, so PHONE becomes 'tel'.
		 */
		SMS, PHONE, CALENDAR, STORE_PICTURE, INLINE_VIDEO
	}

	/**
	 * Dimension keys.
	 */
	public enum Dimension {
		WIDTH, HEIGHT
	}

	public enum Coordinate {
		X, Y, WIDTH, HEIGHT
	}

	/**
	 * Frame keys.
	 */
	public enum Frame {
		/**
		 * frameFieldName lowercases these, giving 'x', 'y', 'width' and 'height'.
		 */
		X, Y, WIDTH, HEIGHT
	}

	/**
	 * Size keys.
	 */
	public enum Size {
		WIDTH, HEIGHT
	}

	/**
	 * Close keys.
	 */
	public enum CloseKey {
		/**
		 * closeKeyName gives camel-case names, so ALLOW_OFF_SCREEN becomes 'allowOffscreen'. WIDTH
		 * and HEIGHT are only lowercased.
		 */
		WIDTH, HEIGHT, CUSTOM_CLOSE_POSITION, OFFSET_X, OFFSET_Y, ALLOW_OFF_SCREEN
	}

	/**
	 * Orientation keys.
	 */
	public enum OrientationKey {
		ALLOW_ORIENTATION_CHANGE, FORCE_ORIENTATION
	}

	/**
	 * Orientation values.
	 */
	public enum OrientationMode {
		PORTRAIT, LANDSCAPE, NONE
	}

	/**
	 * Calendar event properties.
	 */
	public enum CalendarField {
		DESCRIPTION, LOCATION, SUMMARY, START, END, REMINDER, STATUS, FREEBUSY, RECURRENCE
	}

	/**
	 * Matches exact lowercase names only. 'Portrait' or null yields NONE, as does 'none' itself.
	 */
	static public synchronized OrientationMode parseOrientationMode(String name) {
		if (name != null) {
			OrientationMode[] types = OrientationMode.values();
			for (OrientationMode type : types) {
				if (orientationModeName(type).equals(name)) {
					return type;
				}
			}
		}

		return OrientationMode.NONE;
	}

	/**
	 * These static helpers lock on the class but read no shared state.
	 */
	static public synchronized String frameFieldName(Frame frame) {
		return frame.toString().toLowerCase();
	}
	
	static public synchronized String coordinateFieldName(Coordinate coordinate) {
		return coordinate.toString().toLowerCase();
	}
	
	static public synchronized String dimensionName(Dimension dimension) {
		return dimension.toString().toLowerCase();
	}

	static public synchronized String sizeFieldName(Size size) {
		return size.toString().toLowerCase();
	}

	/**
	 * Three features get names that differ from the enum; SMS and CALENDAR are only lowercased.
	 */
	static public synchronized String featureName(FeatureType feature) {
		switch (feature) {
		case STORE_PICTURE:
			return "storePicture";
		case INLINE_VIDEO:
			return "inlineVideo";
		case PHONE:
			return "tel";
		default:
			return feature.toString().toLowerCase();
		}
	}

	static public synchronized String calendarFieldName(CalendarField field) {
		return field.toString().toLowerCase();
	}

	static public synchronized String orientationModeName(OrientationMode mode) {
		return mode.toString().toLowerCase();
	}

	static public synchronized String orientationKeyName(OrientationKey key) {
		switch (key) {
		case ALLOW_ORIENTATION_CHANGE:
			return "allowOrientationChange";
		case FORCE_ORIENTATION:
			return "forceOrientation";
		default:
			return key.toString().toLowerCase();
		}
	}

	static public synchronized String closeKeyName(CloseKey key) {
		switch (key) {
		case CUSTOM_CLOSE_POSITION:
			return "customClosePosition";
		case OFFSET_X:
			return "offsetX";
		case OFFSET_Y:
			return "offsetY";
		case ALLOW_OFF_SCREEN:
			return "allowOffscreen";
		default:
			return key.toString().toLowerCase();
		}
	}

	private String eventTypeName(EventType event) {
		switch (event) {
		case STATE_CHANGE:
			return "stateChange";
		case VIEWABLE_CHANGE:
			return "viewableChange";
		default:
			return event.toString().toLowerCase();
		}
	}

	static public synchronized String positionName(Position position) {
		// For example, BOTTOM_CENTER becomes 'bottom-center'.
		return position.toString().toLowerCase().replace("_", "-");
	}
	
	static public synchronized Position parsePosition(String name) {
		if (name != null) {
			Position[] positions = Position.values();
			for (Position position: positions) {
				if (positionName(position).equals(name)) {
					return position;
				}
			}
		}
		// Null or unknown names fall back to TOP_RIGHT.
		return Position.TOP_RIGHT;
	}
	
	public PlacementType getPlacement() {
		return this.placement;
	}
	
	/**
	 * Only the two portrait constants give PORTRAIT; every other value counts as LANDSCAPE.
	 */
	public OrientationMode toOrientationMode(int orientation) {
		OrientationMode mode;
		switch (orientation) {
		case ActivityInfo.SCREEN_ORIENTATION_PORTRAIT:
		case ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT:
			mode = OrientationMode.PORTRAIT;
			break;
		default:
			mode = OrientationMode.LANDSCAPE;
			break;
		}
		return mode;
	}

	public ViewState getState() {
		synchronized (this) {
			return this.state;
		}
	}
	
	public UrlState getUrlState() {
		synchronized (this) {
			return this.urlState;
		}
	}

	public void resetOrientation() {
		// Restores the OrientationProperties defaults: no forced orientation, with changes
		// allowed.
		this.orientationProperties.forceOrientation = OrientationMode.NONE;
		this.orientationProperties.allowOrientationChange = true;
	}

	public void fireSizeChangeEvent(int width, int height) {
		// The page receives the values after FileUtils.pxToDp, not the raw arguments.
		int newWidth = FileUtils.pxToDp(width, context);
		int newHeight = FileUtils.pxToDp(height, context);

		bridge.runJavascript("mraid.fireSizeChangeEvent(" + newWidth + ", " + newHeight + ");");
	}

	public synchronized void setUrlState(UrlState state) {
		this.urlState = state;
	}
	
	public void setPlacement(PlacementType placement) {
		this.placement = placement;
	}

	public void setState(ViewState state) {
		synchronized (this) {
			// The page is told only of real changes, so setting the same state again runs no
			// JavaScript, but the field is still written.
			if (this.state != state) {
				bridge.runJavascript("mraid.setState('" + state.toString().toLowerCase() + "')");
			}
			synchronized (this) {
				this.state = state;
			}
		}
	}
	
	public void setViewable(Boolean flag) {
		// The flag is sent as the quoted string 'true' or 'false'; a null flag throws when it is
		// converted.
		String viewable = flag.toString();
		bridge.runJavascript("mraid.setViewable('" + viewable + "')");
	}

	/**
	 * Message and action are passed as quoted JavaScript strings, whatever characters they hold.
	 */
	public void fireErrorEvent(String errorMessage, String action) {
		bridge.runJavascript("mraid.fireErrorEvent(" + JSONObject.quote(errorMessage) + ", " + JSONObject.quote(action) + ");");
	}

	public void ready() {
		// Sends viewable true, then the DEFAULT state if it differs, then the 'ready' event, in
		// that order.
		setViewable(true);
		setState(ViewState.DEFAULT);

		String eventType = eventTypeName(EventType.READY);
		bridge.runJavascript("mraid.fireEvent('" + eventType + "');");
	}

	public void setExpandProperties(String url) {
		synchronized (expandLock) {
			try {
				// Wrapping the string as a URI query lets URLEncodedUtils split and decode it, so
				// 'width=300&height=250' yields two pairs. A string that fails to parse leaves the
				// previous list unchanged.
				URI uri = new URI("http://expand.properties?" + url);
				this.expandProperties = URLEncodedUtils.parse(uri, "UTF-8");
			} catch (Exception e) {
				// ignore
			}
		}
	}

	public List<NameValuePair> getExpandProperties() {
		synchronized (expandLock) {
			return this.expandProperties;
		}
	}

	public void setResizeProperties(String url) {
		synchronized (resizeLock) {
			try {
				// Parsed the same way as expand properties. The list stays null until the first
				// successful call.
				URI uri = new URI("http://resize.properties?" + url);
				this.resizeProperties = URLEncodedUtils.parse(uri, "UTF-8");
			} catch (Exception e) {
				// ignore
			}
		}
	}

	public List<NameValuePair> getResizeProperties() {
		synchronized (resizeLock) {
			return this.resizeProperties;
		}
	}

	public void setOrientationProperties(String url) {
		synchronized (orientationLock) {
			try {
				URI uri = new URI("http://orientation.properties?" + url);
				List<NameValuePair> params = URLEncodedUtils.parse(uri, "UTF-8");
				if (params != null) {
					for (NameValuePair param : params) {
						// Keys match ignoring case, and unknown keys are skipped.
						// 'allowOrientationChange=false&forceOrientation=landscape' sets false and
						// LANDSCAPE.
						if (param.getName().equalsIgnoreCase(orientationKeyName(OrientationKey.ALLOW_ORIENTATION_CHANGE))) {
							boolean allowOrientationChange = Boolean.parseBoolean(param.getValue());
							this.orientationProperties.allowOrientationChange = allowOrientationChange;
						} else if (param.getName().equalsIgnoreCase(orientationKeyName(OrientationKey.FORCE_ORIENTATION))) {
							String value = param.getValue();
							// An empty value keeps the current forced orientation; an unrecognised
							// one sets NONE.
							if (value != null && value.length() > 0) {
								OrientationMode forceOrientation = parseOrientationMode(value);
								this.orientationProperties.forceOrientation = forceOrientation;
							}
						}
					}
				}
			} catch (Exception e) {
				// ignore
			}
		}
	}

	public OrientationProperties getOrientationProperties() {
		synchronized (orientationLock) {
			return this.orientationProperties;
		}
	}

	public String getVersion() {
		return "2.0";
	}

	public synchronized void updateSupports() {
		// Builds a fresh IntentCapabilities on each call and runs one setSupports call per
		// FeatureType, such as mraid.setSupports("tel", true);
		featureChecker = new IntentCapabilities(context);
		for (FeatureType type : FeatureType.values()) {
			String feature = featureName(type);
			boolean supported = featureChecker.isSupported(type);
			bridge.runJavascript("mraid.setSupports(\"" + feature + "\", " + supported + ");");
		}
	}

}
