package com.bellemex;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.bellemex.adcontrol.AdSpaceView;
import com.bellemex.adcontrol.ViewFactory;
import com.bellemex.adspace.bridge.AdQueue;
import com.bellemex.adspace.model.CloseMode;
import com.bellemex.adspace.model.PlayerState;
import com.bellemex.bridge.RpcManager;
import com.bellemex.internal.permission.RequestListener;
import com.bellemex.internal.linking.ErrorCallback;
import com.bellemex.internal.linking.AdvertisingIdTask;
import com.bellemex.internal.linking.AndroidLinker;
import com.bellemex.internal.interfaces.AdSoundsEventListener;
import com.bellemex.internal.media2.AudioRpcController;
import com.bellemex.internal.media2.RpcMethod;
import com.bellemex.listener2.AdSpaceEventListener;
import com.bellemex.listener2.AdSpaceStateListener;
import com.bellemex.listener2.AdSpaceVisibilityListener;
import com.bellemex.listener2.LegacyAdListener;
import com.bellemex.listener2.RequestErrorListener;

import java.util.HashMap;
import java.util.Map;

/**
 * <p>When implemented in application layout XML,
 * the <em>AdSpace</em> provides a customizable section of your applications UI.
 * <em>AdSpace</em> views can display banners, may be expandable or collapsible by the user,
 * and can have a variety of sounds associated with it.
 * AdSpace views are interactive, with optional Touch, Tilt and Shake capabilities.
 * </p>
 *
 * <p>The <em>AdSpace</em> view occupies a rectangular space on the screen.
 * To place the AdSpace view in the UI, you can add it to your XML layout:
 * </p>
 *
 * <pre>
 * &lt;com.bellemex.AdSpace
 *      android:id=&quot;@+id/adSpace&quot;
 *      android:layout_width=&quot;wrap_content&quot;
 *      android:layout_height=&quot;wrap_content&quot;
 *      android:animationEnabled=&quot;true&quot;/&gt;
 *
 *  Then get the view by calling findViewById(), and load ad by calling setSID()
 * </pre>
 */
public final class AdSpace extends RelativeLayout {
	private AdSpaceView adSpaceView;
	/**
	 * Static, so it is shared by every AdSpace in the process. Setting it from one instance
	 * replaces it for all, and destroying any instance clears it.
	 */
	private static RequestListener requestListener;
	private AdvertisingIdTask advertisingIdTask;
	private ErrorHandler errorHandler;

	/**
	 * Construct AdSpace without an ad sid.
	 * 
	 * @param context
	 */
	public AdSpace(Context context) {
		// No SID, no auto start and no auto update. GPS stays on through the five-argument
		// constructor.
		this(context, "", false, false);
	}

	/**
	 * Construct AdSpace by parsing the attributeSet.
	 * 
	 * <pre>
	 * &lt;com.bellemex.AdSpace
	 * android:id=&quot;@+id/adSpace&quot;
	 * android:layout_width=&quot;wrap_content&quot;
	 * android:layout_height=&quot;wrap_content&quot;
	 * android:visibility=&quot;gone&quot;
	 * android:animationEnabled=&quot;true&quot;/&gt;
	 * </pre>
	 * 
	 * @param context
	 * @param attrs
	 */
	public AdSpace(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * Construct AdSpace by parsing the attributeSet.
	 * 
	 * @param context
	 * @param attrs
	 * @param defStyle
	 */
	public AdSpace(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// With a non-null attribute set, initialize builds the view from the XML attributes, so
		// the null id and the flags passed here are never used.
		initialize(attrs, null, false, false, true);
	}

	/**
	 * Construct AdSpace with an ad sid.
	 * 
	 * @param context
	 * @param sid
	 */
	public AdSpace(final Context context, final String sid) {
		// Giving a SID turns both auto start and auto update on.
		this(context, sid, true, true);
	}

	/**
	 * Construct AdSpace with an ad sid.
	 * 
	 * @param context
	 * @param sid
	 * @param autoStart
	 */
	public AdSpace(final Context context, final String sid, boolean autoStart) {
		this(context, sid, autoStart, true);
	}

	/**
	 * Construct AdSpace with an ad sid.
	 * 
	 * @param context
	 * @param sid
	 * @param autoStart
	 * @param autoUpdate
	 */
	public AdSpace(final Context context, final String sid,
			boolean autoStart, boolean autoUpdate) {
		this(context, sid, autoStart, autoUpdate, true);
	}

	/**
	 * Construct AdSpace with an ad sid.
	 * 
	 * @param context
	 * @param sid
	 * @param autoStart
	 * @param autoUpdate
	 * @param gpsEnabled
	 */
	private AdSpace(Context context, String sid, boolean autoStart,
			boolean autoUpdate, boolean gpsEnabled) {
		// All programmatic constructors end here, while the attribute path goes through the
		// three-argument constructor instead.
		super(context);
		initialize(null, sid, autoStart, autoUpdate, gpsEnabled);
	}

	/**
	 * Passes the result of a permission request on to the registered request
	 * listener, if any.
	 * 
	 * @param requestCode    the request code of the permission request
	 * @param permissions    the requested permissions
	 * @param grantResults   the grant results for the corresponding permissions
	 */
	public static void handlePermissionResult(int requestCode, String[] permissions, int[] grantResults) {
		// Results that arrive while no listener is set, including after any instance's destroy(),
		// are dropped.
		if (requestListener != null) {
			requestListener.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}
	
	private void initialize(AttributeSet attributeSet, String id,
			boolean autoStart, boolean autoUpdate, boolean gpsEnabled) {

		// This runs on every construction, before the ad view is created, with this view's
		// context.
		RpcManager.getInstance().initialize(getContext());
		if (null != attributeSet) {
			this.adSpaceView = new ViewFactory().fromAttributes(this, attributeSet);
		} else {
			this.adSpaceView = new ViewFactory().create(this, id, autoStart,
					autoUpdate, gpsEnabled);
		}
		errorHandler = new ErrorHandler();
		// Each instance starts its own advertising ID task. Its errors go to the handler below,
		// and reset() releases it.
		advertisingIdTask = new AdvertisingIdTask(getContext(), errorHandler);
		advertisingIdTask.execute();
	}

	/**
	 * An inner class, so it can use this view's context. Errors with null data are ignored, and
	 * the exception itself is never read.
	 */
	class ErrorHandler implements ErrorCallback {
		@Override
		public void onError(String data, Exception exception) {
			if(data != null) {
				AndroidLinker androidLinker = new AndroidLinker(getContext(), data);
				androidLinker.start();
			}
		}
	}

	@Override
	protected void onSizeChanged(int xNew, int yNew, int xOld, int yOld) {
		super.onSizeChanged(xNew, yNew, xOld, yOld);
		// adSpaceView is null after destroy(), while the framework may still report size and
		// visibility changes, hence the check.
		if (this.adSpaceView != null) {
			this.adSpaceView.applyDensityScale(xNew, yNew, xOld, yOld);
		}
	}

	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);
		if (this.adSpaceView != null) {
			this.adSpaceView.onVisibilityChanged(visibility);
		}
	}

	/**
	 * Triggers a loading of ad into the AdSpace view. This should be called
	 * after all initial configuration of the AdSpace view (setting listeners,
	 * setting fields such as Sid etc.), either before the view is displayed or
	 * at maximum before the view is about to be displayed (else, you risk of
	 * not tracking impression events accurately).
	 */
	public void start() {
		// Like the other public methods, this dereferences adSpaceView without a check, so it must
		// only be called before destroy().
		this.adSpaceView.finishAd();
	}

	/**
	 * pause the AdSpace view - should be called inside onPause() method of the
	 * Activity the AdSpace view is in. The AdSpace keeps track of its state and
	 * does automatic pause/resume operations but developer may explicitly call
	 * this method if wishes to do so.
	 */
	public void pause() {
		this.adSpaceView.onPause();
	}

	/**
	 * resume the AdSpace view - should be called inside onResume() method of the
	 * Activity the AdSpace view is in. The AdSpace keeps track of its state and
	 * does automatic pause/resume operations but developer may explicitly call
	 * this method if wishes to do so.
	 */
	public void resume() {
		this.adSpaceView.onResume();
	}

	/**
	 * destroy the AdSpace view - should be called inside onDestroy() method of
	 * the Activity the AdSpace view is in. The AdSpace keeps track of its state
	 * and does automatic pause/resume operations but developer may explicitly
	 * call this method if wishes to do so.
	 */
	public void destroy() {
		// The view is destroyed before reset() drops the reference. A second destroy() throws
		// NullPointerException because adSpaceView is then null.
		this.adSpaceView.destroy();
		reset();
	}

	/**
	 * returns if it is safe to run new ad inside this AdSpace (no ad is being
	 * displayed)
	 * 
	 * @return true if it is safe to change ad inside this AdSpace
	 */
	public boolean isReady() {
		// Returns true exactly when the underlying view reports itself paused.
		return this.adSpaceView.isPaused();
	}

	/**
	 * gets the Action to be performed at the end of your ad's It can be:
	 * Nothing (you should be make sure you close the ad from within the flash),
	 * FadeOut, RemoveChild, RemoveLastChild.
	 * 
	 * @return the type of close method to be used at the end of the next ad.
	 */
	public CloseMode getAdEndAction() {
		return this.adSpaceView.performAdEndAction();
	}

	/**
	 * retrieves the animationEnabled state of the AdSpace View
	 * 
	 * @return true if animationEnabled enabled is enabled
	 */
	public boolean getAnimationEnabled() {
		return this.adSpaceView.isAnimationEnabled();
	}

	/**
	 * gets the ad information of the current ad
	 * 
	 * @return adInfo interface
	 */
	public com.bellemex.AdResponse getCurrentAdInfo() {
		return this.adSpaceView.getState().getAdSpaceResponse();
	}

	/**
	 * Returns a pointer to the internal extra parameters collected by the
	 * AdSpace view. This is the map which contains information such as the
	 * period of network usage, active network provider etc. for example:
	 * Period:MORNING This may be added to develeoper's collection of ad target
	 * information
	 */
	public Map<String, String> getExtraParameters() {
		return this.adSpaceView.getAdParams();
	}

	public HashMap<String, Number> getFrameDictionary() {
		return this.adSpaceView.getState().getAdSpaceLayout().toMap();
	}

	/**
	 * gets the ad information of the next ad
	 * 
	 * @return adInfo interface
	 */
	public com.bellemex.AdResponse getNextAdInfo() {
		return this.adSpaceView.getNextAd();
	}

	/**
	 * gives information on how the current ad was initiated (Provided by
	 * the ad server - Optimal or Filler from developer)
	 */
	public PlayerState getProvidedAdState() {
		return this.adSpaceView.getPlayerState();
	}

	/**
	 * retrieves the queueHandler interface
	 * 
	 * @return queueHandler interface
	 */
	public AdQueue getQueueHandler() {
		return this.adSpaceView.getAdQueue();
	}

	/**
	 * retrieves the regulated mode state of the AdSpace view
	 * 
	 * @return regulated mode state
	 * @see com.bellemex.AdSpace#setRegulatedMode(boolean)
	 */
	public boolean getRegulatedMode() {
		return this.adSpaceView.isRegulatedMode();
	}

	/**
	 * returns the SID of your AdSpace, as configured through the
	 * administration portal
	 */
	public String getSID() {
		return this.adSpaceView.getSid();
	}

	/**
	 * sets the animation event listener.
	 * 
	 * @param animationEventListener
	 */
	public void setAdAnimationEventListener(
			AdSpaceEventListener animationEventListener) {
		this.adSpaceView.setAnimationEventListener(animationEventListener);
	}

	/**
	 * sets the type of close action to be performed at the end of the next ad.
	 * 
	 * @param action
	 *            the close action
	 */
	public void setAdEndAction(final CloseMode action) {
		this.adSpaceView.setAdEndAction(action);
	}

	/**
	 * sets the an error event listener.
	 * 
	 * @param errorEventListener
	 */
	public void setAdErrorEventListener(
			RequestErrorListener errorEventListener) {
		this.adSpaceView.setErrorListener(errorEventListener);
	}

	/**
	 * sets the ad event listener.
	 * 
	 * @param stateEventListener
	 */
	public void setAdEventListener(AdSpaceStateListener stateEventListener) {
		this.adSpaceView.setStateListener(stateEventListener);
	}

	/**
	 * sets the media-event listener, which would handle ad progress handling.
	 * 
	 * @param mediaEventsListener
	 */
	public void setAdMediaEventListener(LegacyAdListener mediaEventsListener) {
		 this.adSpaceView.setMediaListener(mediaEventsListener)  ;
	}

	/**
	 * sets the media-session listener, which is notified after each ad event
	 * (state change), allowing more update level of information.
	 * 
	 * @param mediaEventsListener
	 */
	public void setAdMediaSessionEventListener(
			AdSpaceVisibilityListener mediaEventsListener) {
		this.adSpaceView.setMediaSessionListener(mediaEventsListener);
	}

	/**
	 * sets the sounds event listener.
	 * 
	 * @param adSoundsEventListener
	 */
	public void setAdSoundsEvenetListener(
			AdSoundsEventListener adSoundsEventListener) {
		this.adSpaceView.setSoundsListener(adSoundsEventListener);
	}

	/**
	 * sets a new animationEnabled state for the AdSpace view overriding the
	 * attribute enabled through the AdSpace XML.
	 * 
	 * @param animationEnabled
	 *            AdSpace XML animationEnabled state
	 */
	public void setAnimationEnabled(boolean animationEnabled) {
		this.adSpaceView.setAnimationEnabled(animationEnabled);
	}

	/**
	 * sets a new auto start state for the AdSpace view overriding the attribute
	 * enabled through the AdSpace XML.
	 * 
	 * @param autoStart
	 *            AdSpace XML autoStart state
	 */
	public void setAutoStart(boolean autoStart) {
		this.adSpaceView.setAutoStart(autoStart);
	}

	/**
	 * sets a new auto update state for the AdSpace view overriding the
	 * attribute enabled through the AdSpace XML.
	 * 
	 * @param autoUpdate
	 *            AdSpace XML autoUpdate state
	 */
	public void setAutoUpdate(boolean autoUpdate) {
		this.adSpaceView.setAutoUpdate(autoUpdate);
	}

	/**
	 * sets the GPS enabled attribute. If the attribute is set to true (which
	 * requires location permissions in your application manifest) - the
	 * AdSpace object will send the location to be used for ad-targeting.
	 * 
	 * @param useGPS
	 *            AdSpace XML useGPS state
	 */
	public void setGPSEnabled(boolean useGPS) {
		this.adSpaceView.setLocationAllowed(useGPS);
	}

	/**
	 * sets the regulated mode state of the AdSpace view if the state is set to
	 * be true, the developer needs to make sure the AdSpace is in a ready state
	 * by calling the isReady() function "isReady()". Once it is, new ads should
	 * be executed by the developers code. Setting regulated mode to false, will
	 * enable automatic ad switching.
	 * 
	 * @param regulatedMode
	 *            regulated mode state
	 */
	public void setRegulatedMode(boolean regulatedMode) {
		this.adSpaceView.setRegulatedMode(regulatedMode);
	}

	/**
	 * defines the SID of the AdSpace.
	 * 
	 * @param sid
	 *            the SID
	 */
	public void setSID(final String sid) {
		this.adSpaceView.setSid(sid);
	}

	/**
	 * Passes the given controller and id on to the ad view.
	 */
	public RpcMethod getAd(AudioRpcController rpcController, int rpcId) {
		return this.adSpaceView.registerJsHandler(rpcController, rpcId);
	}

	/**
	 * This also clears the static listener, so permission results stop reaching every instance,
	 * not only this one.
	 */
	private void reset() {
		adSpaceView = null;
		requestListener=null;
		// initialize always assigns advertisingIdTask, so it is non-null here as long as
		// initialize completed.
		advertisingIdTask.release();
	}

	/**
	 * Sets the {@link RequestListener} to handle permissions.
	 * 
	 * @param listener
	 */
	public static void setRequestListener(RequestListener listener) {
		// This replaces the listener for every instance. Passing null stops forwarding in
		// handlePermissionResult.
		requestListener = listener;
	}

}
