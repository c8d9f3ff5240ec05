/*
 * Hosts an ad inside the AdSpace container by building a ViewSwitcher that holds an
 * AnimatedViewSwitcher with two ModalAdView web views and a layer with a VideoAdView, then feeding
 * each ad response into them. startWebLoader asks AdLoadScheduler for an ad. setResponse stores it
 * and, on the main thread, runs onAdReady, script injection, startAdDisplay (a splash overlay or
 * an HTML load) and flushPendingErrors. The web view's fully-loaded callback then reaches
 * onAdLoaded, which sets up animations, swaps the two web views and plays any auto-play item.
 * Shared state lives in AdSpaceState, whose AdConfig flag isSpaceEmpty decides which web view gets
 * the content and which animation runs. Listener callbacks go through the slots of AdMediaHolder,
 * and destroy releases everything.
 */
package com.bellemex.adcontrol;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.RelativeLayout;
import android.widget.ViewSwitcher;

import com.bellemex.AdResponse;
import com.bellemex.AdSpace;
import com.bellemex.adspace.bridge.AdJsBridge;
import com.bellemex.adspace.bridge.AdLoadScheduler;
import com.bellemex.adspace.bridge.AdQueue;
import com.bellemex.adspace.bridge.AdSpaceActionListener;
import com.bellemex.adspace.bridge.AudioPlayerController;
import com.bellemex.adspace.bridge.MediaPlayerController;
import com.bellemex.adspace.bridge.MediaSessionBridge;
import com.bellemex.adspace.bridge.ScriptInjector;
import com.bellemex.adspace.bridge.VideoPlayerController;
import com.bellemex.listener.AdMediaHolder;
import com.bellemex.listener.AdViewSwitchHandler;
import com.bellemex.listener.MraidActionHandler;
import com.bellemex.adspace.model.AdConfig;
import com.bellemex.adspace.model.CloseMode;
import com.bellemex.adspace.model.LoadState;
import com.bellemex.adspace.model.MediaCacheState;
import com.bellemex.adspace.model.MediaType;
import com.bellemex.adspace.model.PlayerState;
import com.bellemex.adspace.model.ViewPosition;
import com.bellemex.adspace.model.ViewRect;
import com.bellemex.view2.AdAttributeParser;
import com.bellemex.view2.AdSidHolder;
import com.bellemex.view2.AdViewBuilder;
import com.bellemex.adspace.tasks.AnimatedTransitionTask;
import com.bellemex.adspace.tasks.HideAdTask;
import com.bellemex.adspace.tasks.OpenConnectionTask;
import com.bellemex.adspace.tasks.ResizeTask;
import com.bellemex.adspace.tasks.SessionSaveTask;
import com.bellemex.adspace.tasks.ShowAdTask;
import com.bellemex.adspace.tasks.ShowWebPageTask;
import com.bellemex.error.ErrorType;
import com.bellemex.error.NoSidException;
import com.bellemex.error.PermissionException;
import com.bellemex.error.SdkException;
import com.bellemex.internal.ad.LocationListener;
import com.bellemex.internal.ad.LocationTracker;
import com.bellemex.internal.ad.Provisioner;
import com.bellemex.internal.animation.AnimationManager;
import com.bellemex.internal.config.AdSpaceConfig;
import com.bellemex.internal.interfaces.AdSoundsEventListener;
import com.bellemex.internal.interfaces.ModalViewEventListener;
import com.bellemex.internal.interfaces.ProvisionCompletionListener;
import com.bellemex.internal.interfaces.WSAnimationListener;
import com.bellemex.internal.interfaces.WSWebViewEventListener;
import com.bellemex.internal.layout.AnimationHolder;
import com.bellemex.internal.layout.Geometry;
import com.bellemex.internal.layout.Item;
import com.bellemex.internal.layout.MediaResource;
import com.bellemex.internal.layout.SimpleItem;
import com.bellemex.internal.media.AdVideoPlayer;
import com.bellemex.internal.mraid.MraidAdController;
import com.bellemex.internal.mraid.MraidController;
import com.bellemex.internal.permission.PermissionManager;
import com.bellemex.internal.permission.ResultListener;
import com.bellemex.internal.util.FileUtils;
import com.bellemex.internal.util.StringUtils;
import com.bellemex.internal.view.AnimatedViewSwitcher;
import com.bellemex.internal.view.ModalAdView;
import com.bellemex.internal.view.MraidWebView;
import com.bellemex.internal.view.SplashDialog;
import com.bellemex.internal.view.VideoAdView;
import com.bellemex.internal.media2.AudioRpcController;
import com.bellemex.internal.media2.OverlayView;
import com.bellemex.internal.media2.RpcMethod;
import com.bellemex.listener2.AdSpaceEventListener;
import com.bellemex.listener2.AdSpaceStateListener;
import com.bellemex.listener2.AdSpaceVisibilityListener;
import com.bellemex.listener2.LegacyAdListener;
import com.bellemex.listener2.RequestErrorListener;

import java.util.HashMap;
import java.util.Map;

public class AdSpaceView {

	/**
	 * Container that every child view is added to; visibility, animation, focus and bring-to-front
	 * calls are made on it.
	 */
	private final AdSpace adSpace;

	/**
	 * Outer switcher with two children: animatedSwitcher for web ads first, then a RelativeLayout
	 * holding adContent. switchView flips between them.
	 */
	private ViewSwitcher viewSwitcher;
	/**
	 * The two web views inside animatedSwitcher. refreshViews and loadAdContent re-read both from
	 * the switcher after a switch, so the two fields swap objects over time.
	 */
	private ModalAdView currentAdView;
	private ModalAdView nextAdView;

	/**
	 * Created in initialize with new Handler(), so it is bound to the looper of the constructing
	 * thread. Deferred tasks and listener deliveries are posted here, and releaseResources empties
	 * its queue.
	 */
	private Handler handler;
	public VideoAdView adContent;
	private AnimatedViewSwitcher animatedSwitcher;
	/**
	 * Set by notifyAdDismissed and cleared by onAdReady. When a modal closes while this is true,
	 * the modal listener sends the dismissal again.
	 */
	private boolean adHidden = false;
	private boolean paused = false;
	private final AdSpaceState state;
	private MraidAdController mraidController;
	private AnimationManager animationManager;
	private AdLoadScheduler webLoader;

	private SplashDialog overlay;
	private AdVideoPlayer adExtension;
	private PermissionManager permissionChecker;
	private AdMediaHolder eventListeners;
	private MediaSessionBridge viewObserver;
	private LocationTracker locationTracker;
	private AdQueue adQueue;
	private OverlayView requestHandler;
	private RpcMethod eventDispatcher;
	/**
	 * Makes onVisibilityChanged start the loader only on the first VISIBLE change with auto start
	 * on.
	 */
	private boolean firstShown = false;
	/**
	 * Holds either an AudioPlayerController from playSound or a VideoPlayerController from
	 * setVideoPlayer; null when neither is active.
	 */
	private MediaPlayerController soundPlayer;

	/**
	 * Constructor used with XML attributes. It starts from an empty sid holder with auto start,
	 * auto update and GPS all on, runs initialize, and applies the attributes from attrs last,
	 * once the sub modules exist.
	 */
	protected AdSpaceView(AdSpace adSpace, AttributeSet attrs){
		this.adSpace = adSpace;
		this.state = new AdSpaceState();
		state.setSidHolder(new AdSidHolder(""));
		state.setAdConfig(new AdConfig(true, true, true));
		initialize();
		new AdAttributeParser(this).applyAttributes(getContext(), attrs);
	}

	/**
	 * Constructor used from code. Unlike the XML one, it also marks a location permission request
	 * as pending when gpsEnabled is set.
	 */
	protected AdSpaceView(AdSpace adSpace, final String sid, boolean autoStart, boolean autoUpdate,
			boolean gpsEnabled) {
		this.adSpace = adSpace;
		this.state = new AdSpaceState();
		state.setSidHolder(new AdSidHolder(sid));
		state.setAdConfig(new AdConfig(autoStart, autoUpdate, gpsEnabled));
		initialize();
		permissionChecker.setRequestPending(gpsEnabled);
	}
	
	/**
	 * Each web view gets a JavaScript bridge named "ad" plus a web view listener and a modal
	 * listener. The web view listener's onUrlFullyLoaded is what drives onAdLoaded.
	 */
	private ModalAdView createAdView(Context context){
		ModalAdView adView = new ModalAdView(adSpace, this, context, state.getScriptEngine());
		MraidWebView wv = adView.getWSWebView();
		wv.addJavascriptInterface(new AdJsBridge(this), "ad");
		wv.setWSWebViewEventListener(createWebViewListener());
		wv.setModalViewEventListener(createModalListener());
		return adView;
	}

	/**
	 * Builds the loader, queue, state and media sub modules before any views. View construction in
	 * setupViews happens only when the basic permissions are present; provisioning is started in
	 * either case.
	 */
	private void initialize() {
		webLoader = new AdLoadScheduler(this);

		Context ctx = getContext();
		adQueue = new AdQueue();

		// all sub modules
		this.state.initialize(ctx, this);
		eventListeners = new AdMediaHolder();
		this.viewObserver = new MediaSessionBridge(adSpace, this, eventListeners);
		eventDispatcher = new RpcMethod(adSpace, viewObserver);
		requestHandler = new OverlayView();
		this.handler = new Handler();

		permissionChecker = new PermissionManager();
		// Registration is static on PermissionManager and is undone by releaseResources through
		// unregisterSpace.
		PermissionManager.registerSpace(adSpace);
		waitForProvision();

		if (checkPermissions()) {
			setupViews();
		}
	}

	/**
	 * If the provisioner is already done, the SessionSaveTask is posted at once. Otherwise a
	 * one-shot listener is added that removes itself on completion and then posts the same task,
	 * so a later completion does not post it twice.
	 */
	private void waitForProvision() {

		final Provisioner provisioner = Provisioner.getInstance(state.getScriptEngine());
		ProvisionCompletionListener provisionListener = new ProvisionCompletionListener() {

			@Override
			public void onProvisionComplete() {
				provisioner.removeListener(this);
				handler.post(new SessionSaveTask(AdSpaceView.this));
			}
		};

		if (provisioner.isProvisioned()) {
			handler.post(new SessionSaveTask(AdSpaceView.this));
			return;
		}

		provisioner.addListener(provisionListener);
		provisioner.provision();

	}

	/**
	 * Builds the view tree in a fixed child order that switchView depends on: animatedSwitcher is
	 * child 0 of viewSwitcher and the adContent layout is child 1.
	 */
	public void setupViews() {

		Context ctx = getContext();

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((ViewGroup.LayoutParams.MATCH_PARENT),
																			 ViewGroup.LayoutParams.WRAP_CONTENT);

		viewSwitcher = new ViewSwitcher(ctx);
		viewSwitcher.setId(state.viewSwitcherId);
		viewSwitcher.setLayoutParams(params);
		// With measure-all-children off, the switcher sizes to the displayed child instead of the
		// largest one; the same holds for animatedSwitcher below.
		viewSwitcher.setMeasureAllChildren(false);

		animatedSwitcher = new AnimatedViewSwitcher(ctx, handler);
		animatedSwitcher.setLayoutParams(params);
		animatedSwitcher.setMeasureAllChildren(false);
		animatedSwitcher.setNoneAnimatedAdViewSwitchListener(new AdViewSwitchHandler(this));

		currentAdView = createAdView(ctx);
		nextAdView = createAdView(ctx);

		animatedSwitcher.addView(currentAdView);
		animatedSwitcher.addView(nextAdView);
		viewSwitcher.addView(animatedSwitcher);

		adContent = createAdContent();
		RelativeLayout rl = new RelativeLayout(ctx);
		RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
																				 ViewGroup.LayoutParams.MATCH_PARENT);
		rl.setLayoutParams(params1);
		rl.addView(adContent);
		viewSwitcher.addView(rl);

		locationTracker = new LocationTracker(ctx);
		state.setAnimationHolder(new AnimationHolder());
		this.animationManager = new AnimationManager();

		// The tree is attached to the container only after both web views and adContent exist.
		adSpace.addView(viewSwitcher);
		getState().getAdSpaceController().setActionHandler(new AdSpaceActionListener(AdSpaceView.this));
		updateLocationTracking();
		// updateScreenPosition calls animationManager.setCollapsePosition, so animationManager
		// must already be created, as it is a few lines above.
		updateScreenPosition();
		animationManager.putParameter("deltaY", String.valueOf(getState().getAdSpaceLayout().getX()));
	}

	/**
	 * Called when visibility of the view has changed. Stops the sound when hidden and starts loading the first ad
	 * when shown with auto start enabled.
	 *
	 * @param visibility
	 *            changed
	 */
	public void onVisibilityChanged(int visibility) {

		// GONE stops the sound. VISIBLE starts loading once, and only with auto start enabled.
		// Other values, such as INVISIBLE, change nothing.
		if (visibility==View.GONE) {
			// hidden
			stopSound();
		} else if (visibility==View.VISIBLE){
			if(!getState().getAdSpaceDelegate().isAutoStart())
				return;
			if(!firstShown) {
				firstShown = true;
				startWebLoader();
			}
		}
	}
	
	/**
	 * With fine location permission, a LocationUpdater receives fixes. Without it, updates stop
	 * and the listener is cleared, so no fix reaches state.
	 */
	private void updateLocationTracking(){
		if (locationTracker != null) {
			if (hasLocationPermission()) {
				locationTracker.setListener(new LocationUpdater());
			} else {
				locationTracker.stopUpdates();
				locationTracker.setListener(null);
			}
		}
	}
	
	/**
	 * Keeps the latest fix in state, which notifyStateChanged sends with each reload, and passes
	 * it straight to the controller.
	 */
	private class LocationUpdater extends LocationListener {

		@Override
		public void onLocationChanged(Location loc) {
			getState().updateLastLocation(loc);
			getState().getAdSpaceController().setLocation(loc);
		}
	}

	public LocationTracker getLocationTracker() {return locationTracker;}

	public ModalAdView getCurrentAdView() {return currentAdView;}

	public Context getContext() {return this.adSpace.getContext();}
		
	/**
	 * Stops the player only if it is playing or paused, but drops the reference in every case.
	 * releaseSoundPlayer instead calls release() on it.
	 */
	public void releaseSound() {
		if(soundPlayer!=null && (soundPlayer.isPlaying() || soundPlayer.isPaused()))
			soundPlayer.stop();
		soundPlayer = null;
	}

	public void startWebLoader() {
		webLoader.requestAd();
	}

	/**
	 * MRAID is paused before the transition task is queued, so the transition runs after the
	 * current handler work.
	 */
	public void finishAd() {
		if (mraidController!=null) {
			mraidController.onPause();
		}
		handler.post(new AnimatedTransitionTask(this));
	}
	
	public void pauseAd() {
		getState().getAdSpaceController().pauseAds();
	}

	public void resumeAd() {
		getState().getAdSpaceController().resumeAds();
	}

	/**
	 * Ads, sound and web views are paused only when the context is an Activity; the JS request
	 * handler is paused regardless.
	 */
	public void onPause() {
		paused = true;
		if (getContext() instanceof Activity) {
			pauseAd();
			pauseSoundPlayer();
			pauseWebViews();
		}
		
		if(this.requestHandler!=null) {
			this.requestHandler.pause();
		}
	}
	
	/**
	 * Mirrors onPause, and also always records PlayerState.RESUMED in the config.
	 */
	public void onResume() {
		paused = false;
		if (getContext() instanceof Activity) {
			resumeAd();
			resumeSoundPlayer();
			resumeWebViews();
		}
		
		getState().getAdSpaceDelegate().setPlayerState(PlayerState.RESUMED);
		
		if(this.requestHandler!=null) {
			this.requestHandler.resume();
		}
	}
		
	private void pauseSoundPlayer() {
		try{
		if (soundPlayer!=null && (soundPlayer.isPaused() || soundPlayer.isPlaying())) {
			soundPlayer.pause(soundPlayer.getCurrentSource());
		}} catch (Exception e) {}
	}
	
	private void resumeSoundPlayer() {
		try{
		if (soundPlayer!=null && !soundPlayer.isPlaying()) {
			soundPlayer.resume(soundPlayer.getCurrentSource());
		}} catch (Exception e) {}
	}
	
	private void pauseWebViews() {

		if (currentAdView!=null && nextAdView!=null) {
			currentAdView.pause();
			nextAdView.pause();
		}
	}
	
	private void resumeWebViews() {

		if (currentAdView!= null && nextAdView!=null) {
			currentAdView.resume();
			nextAdView.resume();
		}
	}
	
	public boolean isPaused() {
		return paused;
	}

	public Map<String, String> getAdParams() {
		return getState().getAdSpaceController().getCustomParams();
	}

	/**
	 * The sid is stored first. A reload follows only when checkNetwork accepts it; otherwise
	 * checkNetwork reports NoSidException through handleException.
	 */
	public void setSid(String sid) {
		getState().getAdSpaceSettings().setSid(sid);

		if (checkNetwork()) {
			notifyStateChanged();
		}
	}

	/**
	 * Check all parameters that are needed for SDK to function properly.
	 */
	public boolean checkPermissions() {
		boolean success = true;

		if (!PermissionManager.hasBasicPermissions(getContext())) {
			state.addError(new PermissionException());
			success = false;
		}

		return success;
	}

	/**
	 * The pending-request flag takes the caller's value, but the effective allowance also needs
	 * fine location permission. For example, passing true without the permission leaves the
	 * request pending, clears the last location, stops tracking and sets GPS off in the config.
	 * Because notifyStateChanged runs before tracking is updated, a disallowed reload carries a
	 * null location.
	 */
	public void setLocationAllowed(boolean isLocationAllowed) {
		permissionChecker.setRequestPending(isLocationAllowed);

		isLocationAllowed = hasLocationPermission() && isLocationAllowed;

		if (!isLocationAllowed) {
			getState().setLastLocation(null);
		}

		notifyStateChanged();

		// Allowing (with the permission) starts location updates; without the permission
		// updateLocationTracking stops them and drops the listener.
		if (locationTracker != null) {
			updateLocationTracking();
			if (isLocationAllowed && locationTracker != null) {
				locationTracker.start();
			}
		}
		getState().getAdSpaceDelegate().setGpsEnabled(isLocationAllowed);
	}

	/**
	 * Reloads with the current sid and last location. Nothing happens while the controller is
	 * null.
	 */
	private void notifyStateChanged() {
		if (getState().getAdSpaceController() != null) {
			getState().getAdSpaceController().loadAdWithLocation(getState().getSid(), getState().getLastLocation());
		}
	}

	public boolean hasLocationPermission() {
		return PermissionManager.isFineLocationGranted(getContext());
	}

	private VideoAdView createAdContent() {
		return new VideoAdView(getContext(), getState().getScriptEngine());
	}
	
	private void showAdView() {
		this.setAdVisibility(View.VISIBLE);
	}

	private void hideAdView() {
		this.setAdVisibility(View.GONE);
	}

	/**
	 * Resets per-ad state for a fresh response. It sets the load state to READY, clears closing
	 * and hidden, resets flags and closability on both web views, stops the sound, restores the
	 * MRAID layout and resumes both web views.
	 */
	private void onAdReady() {

		getState().setLoadState(LoadState.READY);
		adHidden = false;
		getState().getAdSpaceDelegate().setClosing(false);
		currentAdView.getWSWebView().resetFlags();
		currentAdView.setClosable(false);
		nextAdView.getWSWebView().resetFlags();
		nextAdView.setClosable(false);
		releaseSound();

		resetLayout();
		resumeWebViews();
	}

	/**
	 * The layout (full width, wrap height, zero margins) and the close button are restored only
	 * when the current web view has left the DEFAULT MRAID state. The controller is dropped in
	 * every case, so each ad needs createMraidController again.
	 */
	private void resetLayout() {
		
		if (mraidController!=null && currentAdView.getWSWebView().getMraidState() != MraidController.ViewState.DEFAULT) {

			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
																		   ViewGroup.LayoutParams.WRAP_CONTENT);
			params.setMargins(0, 0, 0, 0);
			viewSwitcher.setLayoutParams(params);
			mraidController.removeCloseButton();
			mraidController.onPause();
		}
		mraidController = null;
	}

	/**
	 * Besides stopping the player, this switches the outer switcher back to the web ads. The
	 * player reference is kept.
	 */
	public void stopSound() {
		
		try{
		if (soundPlayer != null) {
			soundPlayer.stop();
			switchView(false);
		}}catch (Exception e) {}
	}

	/**
	 * Returns early when there is no overlay or it is neither dismissed nor showing. Otherwise it
	 * schedules a hide and forgets the overlay; dismissOverlayIfShown uses the same test but
	 * dismisses at once.
	 */
	public void closeOverlay() {
		if(overlay==null || (!overlay.isDismissed() && !overlay.isShowing()))
			return;
		overlay.scheduleHide();
		overlay = null;
	}

	public void destroy() {
		releaseResources();
	}
	
	private void stopTracking(){
		getState().getAdSpaceController().destroy();
	}
	
	private void releaseLocationTracker() {
		if (locationTracker != null) {
			locationTracker.release();
			locationTracker = null;
		}
	}
	
	private void releaseSoundPlayer() {
		if (soundPlayer != null) {
			soundPlayer.release();
			soundPlayer = null;
		}
	}

	private void releaseOverlay() {
		if (overlay != null) {
			overlay.dismissIfShowing();
			overlay = null;
		}
	}

	/**
	 * Turns MRAID off and loads an empty page into both web views, so no earlier ad content stays
	 * behind them.
	 */
	private void clearWebViews(){
		currentAdView.getWSWebView().setMraidCompliancy(false);
		nextAdView.getWSWebView().setMraidCompliancy(false);
		currentAdView.getWSWebView().loadDataWithBaseURL("about:blank", "", "text/html", "utf-8", "http://engine.example");
		nextAdView.getWSWebView().loadDataWithBaseURL("about:blank", "", "text/html", "utf-8", "http://engine.example");
	}

	private void setAdVisibility(int windowVisibility) {

		adSpace.setVisibility(windowVisibility);
	}

	/**
	 * Uses getAdType, which prefers the type saved by setResponse before the response was
	 * replaced. The exit events therefore carry the type of the outgoing ad.
	 */
	public void notifyAdOpened() {

		if (eventListeners.getSize()!=null) {
			AdResponse.AdType type = getAdType();
			eventListeners.getSize().onAdSpaceRefreshedWithSettings(adSpace,
				getState().getAdSpaceDelegate().isAnimationEnabled(), type);
		}
	}
	
	public void notifyAdClosed() {

		if (eventListeners.getSize()!=null) {
			AdResponse.AdType type = getAdType();
			eventListeners.getSize().onAdSpaceDismissed(adSpace,
				getState().getAdSpaceDelegate().isAnimationEnabled(), type);
		}
	}

	/**
	 * Reads the type from the current response without a null check, so a response must be set
	 * before the enter events fire.
	 */
	public void notifyAdShowing() {
		if (eventListeners.getSize() != null) {
			eventListeners.getSize().onAdSpaceAppearing(adSpace,
				getState().getAdSpaceDelegate().isAnimationEnabled(), getState().getAdSpaceResponse().getAdType());
		}
	}

	public void notifyAdHiding() {
		if (eventListeners.getSize() != null) {
			eventListeners.getSize().onAdSpaceAppeared(adSpace,
				getState().getAdSpaceDelegate().isAnimationEnabled(), getState().getAdSpaceResponse().getAdType());
		}
	}

	public void notifyAdStarted() {
		if (eventListeners.getSize() != null && getState().getAdSpaceResponse() != null) {
			eventListeners.getSize().onAdSpaceDisplayed(adSpace, getState().getAdSpaceResponse().getAdType());
		}
	}

	/**
	 * Besides reporting the close, this marks the ad hidden and stops location updates; onAdReady
	 * clears the mark for the next ad.
	 */
	public void notifyAdDismissed() {
		adHidden = true;
		if (eventListeners.getSize() != null && getState().getAdSpaceResponse() != null) {
			eventListeners.getSize().onAdSpaceClosed(adSpace, getState().getAdSpaceResponse().getAdType());
		}
		if (locationTracker != null) {
			locationTracker.stopUpdates();
		}
	}

	/**
	 * The listener is checked once before posting and again inside the runnable, since the slot
	 * can be cleared in between, for example by releaseResources.
	 */
	public void notifyAdReady() {
		if (eventListeners.getSize() != null) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (eventListeners.getSize() != null) {
						eventListeners.getSize().onAdSpaceLoadStarted(adSpace);
					}
				}
			});
		}
	}

	/**
	 * The load state is set to READY inside the listener check, so without a state listener it is
	 * left as it was.
	 */
	public void notifyAdFinished() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (eventListeners.getSize() != null) {
					getState().setLoadState(LoadState.READY);
					eventListeners.getSize().onAdSpaceLoadFinished(adSpace);
				}
			}
		});
	}

	public void requestLayoutAll(){
		currentAdView.requestLayout();
		nextAdView.requestLayout();
		animatedSwitcher.requestLayout();
		viewSwitcher.requestLayout();
	}

	/**
	 * Blanks and hides the ad. The overlay is dismissed only if the space was already empty. A
	 * dismissal is sent unless a modal child view is showing or the config is closing, as it is
	 * for a splash. Marking the space empty makes the next content load into the visible web view
	 * with the enter animation.
	 */
	public void resetAd() {

		clearWebViews();
		
		hideAdView();

		AdConfig config = getState().getAdSpaceDelegate();
		if(config.isSpaceEmpty())
			dismissOverlayIfShown();
		
		if (!currentAdView.getWSWebView().isModalChildViewShowing()
				&& !config.isClosing()) {
			notifyAdDismissed();
		}
		config.setSpaceEmpty(true);
	}

	private void dismissOverlayIfShown() {
		if(overlay==null || (!overlay.isDismissed() && !overlay.isShowing()))
			return;
		overlay.dismissNow();
		overlay = null;
	}

	public SplashDialog getOverlay() {return overlay;}


	public AdVideoPlayer getAdExtension() {
		return adExtension;
	}

	/**
	 * Falls back to the current response's type when no previous type has been saved, which is the
	 * case for the first ad.
	 */
	private AdResponse.AdType getAdType() {
		AdResponse.AdType ret = getState().getAdSpaceDelegate().getPreviousAdType();
		if (ret == null) {
			ret = getState().getAdSpaceResponse().getAdType();
		}
		return ret;
	}

	/**
	 * The config is captured in onModalViewShown and read in onModalViewDismissed, so dismissal
	 * relies on a show having come first. While a modal shows, ads pause and a scheduled overlay
	 * hide is cancelled; on dismissal ads resume, a pending dismissal is re-sent and the hide is
	 * scheduled again.
	 */
	public ModalViewEventListener createModalListener() {
		return new ModalViewEventListener() {
			AdConfig config;

			@Override
			public void onModalViewDismissed() {
				resumeAd();
				if (adHidden) {
					notifyAdDismissed();
				}
				if (currentAdView.getWSWebView() != null) {
					currentAdView.getWSWebView().setModalChildViewShowing(false);
				}
				if (config.isClosing() && overlay != null) {
					overlay.scheduleHide();
				}
			}

			@Override
			public void onModalViewShown() {
				clearFocus();
				pauseAd();
				config = getState().getAdSpaceDelegate();
				if (config.isClosing() && overlay != null) {
					overlay.cancelHide();
				}
			}
		};
	}

	/**
	 * A SimpleItem is played as sound by its name. A MediaResource takes its width from getHtml
	 * and its height from getUrl: "auto" uses the geometry offset, any other text is parsed. For
	 * example, "auto" with offsetX 320 and "250" gives w=320 and h=250. Text that is not a number
	 * makes Integer.valueOf throw NumberFormatException.
	 */
	public void applySizeFromConfig() {
		if (getState().hasAutoPlayItem()) {

			Item item = getState().getAutoPlayItem();
			Geometry res = getState().getGeometry();

			if (item instanceof SimpleItem) {

				playSound(item.getName());

			} else if (item instanceof MediaResource) {

				MediaResource media = (MediaResource) item;
				String width = media.getHtml();
				int w = width.equalsIgnoreCase("auto") ? res.getOffsetX() : Integer.valueOf(width);
				String height = media.getUrl();
				int h = height.equalsIgnoreCase("auto") ? res.getOffsetY() : Integer.valueOf(height);
				playVideo(media.getName(), media.getValue(), (media.isCloseable()), (media.isCached()), w, h);
			}
		}
	}

	public AdSpaceConfig getScriptEngine() {
		return getState().getScriptEngine();
	}

	public boolean isRegulatedMode(){
		return getState().getAdSpaceDelegate().isResized();
	}

	public boolean isAnimationEnabled(){
		return getState().getAdSpaceDelegate().isAnimationEnabled();
	}
	
	/**
	 * Besides storing the resized flag, this triggers a reload and passes the same value to
	 * setLocationEnabled on the script engine.
	 */
	public void setRegulatedMode(boolean enabled) {
		getState().getAdSpaceDelegate().setResized(enabled);
		notifyStateChanged();
		getState().getScriptEngine().setLocationEnabled(enabled);
	}

	public boolean isModal() {
		return getState().getAdSpaceDelegate().isClosing();
	}

	public void clearFocus() {

		adSpace.clearFocus();
	}

	public MediaPlayerController getSoundPlayer() {

		return soundPlayer;
	}

	public boolean getAdHidden() {

		return adHidden;
	}

	public ModalAdView getNextAdView() {

		return nextAdView;
	}

	public OverlayView getJsRequestHandler() {

		return requestHandler;
	}

	public boolean isShowingExpanded() {

		return getState().getAdSpaceDelegate().isAnimationEnabled();
	}

	public AdSpace getAdSpace() {

		return this.adSpace;
	}

	public MraidAdController getMraidController() {

		return mraidController;
	}

	public Handler getHandler() {

		return this.handler;
	}

	/**
	 * Registers the handler under its id with the request handler and returns the one shared
	 * RpcMethod for every caller.
	 */
	public RpcMethod registerJsHandler(AudioRpcController h, int id) {
		requestHandler.register(h, id);
		return eventDispatcher;
	}

	/**
	 * Converts both sizes from dp to pixels with FileUtils.dpToPx and posts a ResizeTask with a 1
	 * ms delay, so the resize runs behind the work already queued on the handler.
	 */
	public void updateSizeDp(final int width, final int height) {

		int widthPx = FileUtils.dpToPx(width, getContext());
		int heightPx = FileUtils.dpToPx(height, getContext());

		handler.postDelayed(new ResizeTask(this, widthPx, heightPx), 1);
	}

	public void setWebViewSize(int width, int height) {

		currentAdView.getWSWebView().setSize(width, height);
		nextAdView.getWSWebView().setSize(width, height);
	}

	private void animateAdIn() {
		AdConfig config = getState().getAdSpaceDelegate();
		// The enter animation runs only when animation is enabled and an animation holder
		// exists. With the flag set but no animation, the showing and hiding events still fire
		// back to back.
		if (config.isSpaceEmpty() && config.isAnimationEnabled() && getState().getAnimationHolder() != null) {

			new HashMap<>().put("deltaY", getState().getScriptEngine().getDeltaY());

			AnimationSet anim = getState().getAnimationHolder().getEnterSet();

			anim.setAnimationListener(new WSAnimationListener() {

				Geometry geometry = getState().getGeometry();
				ViewRect rect = getState().getAdSpaceLayout();

				@Override
				public void onAnimationEnd(Animation arg0) {

					notifyAdMoved(geometry.getOffsetX(), geometry.getOffsetY(), rect.getY(), rect.getX());
					notifyAdHiding();
					// On API 21 and later, both web views drop to LAYER_TYPE_NONE once the enter
					// animation has finished.
					if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
						currentAdView.setContentLayerType(View.LAYER_TYPE_NONE, null);
						nextAdView.setContentLayerType(View.LAYER_TYPE_NONE, null);
					}
				}

				@Override
				public void onAnimationStart(Animation arg0) {

					notifyAdShowing();
					notifyResize(geometry.getOffsetX(), geometry.getOffsetY(), rect.getY(), rect.getX());
				}
			});

			adSpace.startAnimation(anim);

		} else if (config.isSpaceEmpty()) {

			notifyAdShowing();
			notifyAdHiding();
		}
		// Clearing the flag here sends later content to the hidden web view and makes
		// setupAnimations use the switch animations.
		config.setSpaceEmpty(false);
	}

	/**
	 * Web views and MRAID are destroyed first. Listener slots are emptied before the controller is
	 * destroyed, so late callbacks find no listener. Passing null to removeCallbacksAndMessages
	 * removes every pending post, so queued tasks do not run afterwards. viewSwitcher is emptied
	 * and set to null.
	 */
	private void releaseResources() {
		if (currentAdView != null) {
			currentAdView.destroy();
		}

		if (nextAdView != null) {
			nextAdView.destroy();
		}

		if (mraidController != null) {
			mraidController.destroy();
		}

		eventListeners.clear();
		stopTracking();
		getState().setResponse(null);
		releaseLocationTracker();
		releaseSoundPlayer();
		releaseOverlay();
		PermissionManager.unregisterSpace(adSpace);
		handler.removeCallbacksAndMessages(null);
		
		if (adContent != null) {
			adContent.release();
			adContent = null;
		}
		if (animatedSwitcher != null)
			animatedSwitcher.reset();
		adSpace.clearAnimation();
		if (viewSwitcher != null)
			viewSwitcher.removeAllViews();
		viewSwitcher = null;
		if (requestHandler != null) {
			requestHandler.release();
		}

	}

	/**
	 * When animation is on, a new holder is bound from the response, but the sets used below come
	 * from the holder read before binding (callback). If the space is empty, only the exit
	 * animation is set and no switch happens, because content went into the visible view.
	 * Otherwise both in and out animations are set and refreshViews switches to the freshly loaded
	 * view.
	 */
	private void setupAnimations() {

		AdConfig config = getState().getAdSpaceDelegate();
		AnimationHolder callback = getState().getAnimationHolder();
		final Geometry geometry = getState().getGeometry();
		final ViewRect rect = getState().getAdSpaceLayout();

		if (config.isAnimationEnabled()) {
			getState().setAnimationHolder(animationManager.bind(callback, getState().getAdSpaceResponse()));
		}

		if (config.isSpaceEmpty()) {

			if (config.isAnimationEnabled() && callback != null) {

				AnimationSet anim = callback.getExitSet();

				anim.setAnimationListener(new WSAnimationListener() {

					@Override
					public void onAnimationEnd(Animation arg0) {

						notifyAdPlacement(geometry.getOffsetX(), geometry.getOffsetY(), rect.getY(), rect.getX());
						notifyAdClosed();
					}

					@Override
					public void onAnimationStart(Animation arg0) {

						notifyAdOpened();
						notifyAdLayout(geometry.getOffsetX(), geometry.getOffsetY(), rect.getY(), rect.getX());
					}
				});

				animatedSwitcher.setOutAnimation(anim);
			}

		} else {

			if (config.isAnimationEnabled() && callback != null) {

				AnimationSet anim = callback.getEnterSet();

				anim.setAnimationListener(new WSAnimationListener() {

					@Override
					public void onAnimationEnd(Animation arg0) {

						notifyAdMoved(geometry.getOffsetX(), geometry.getOffsetY(), rect.getY(), rect.getX());
						notifyAdHiding();
					}

					@Override
					public void onAnimationStart(Animation arg0) {

						notifyAdShowing();
						notifyResize(geometry.getOffsetX(), geometry.getOffsetY(), rect.getY(), rect.getX());
					}
				});

				animatedSwitcher.setInAnimation(anim);
				anim = callback.getExitSet();
				anim.setAnimationListener(new WSAnimationListener() {

					@Override
					public void onAnimationEnd(Animation arg0) {

						notifyAdPlacement(geometry.getOffsetX(), geometry.getOffsetY(), rect.getY(), rect.getX());
						notifyAdClosed();
					}

					@Override
					public void onAnimationStart(Animation arg0) {

						notifyAdOpened();
						notifyAdLayout(geometry.getOffsetX(), geometry.getOffsetY(), rect.getY(), rect.getX());
					}
				});

				animatedSwitcher.setOutAnimation(anim);
			}
			refreshViews();
		}
	}

	/**
	 * After switching, both fields are re-read from the switcher, so the view that was loaded in
	 * the background becomes currentAdView.
	 */
	private void refreshViews() {
		animatedSwitcher.switchToNext();
		currentAdView = (ModalAdView) animatedSwitcher.getCurrentView();
		nextAdView = (ModalAdView) animatedSwitcher.getNextView();
	}

	/**
	 * Stores the container's on-screen position, which is 0,0 if it has not been laid out yet. The
	 * script engine's deltaY is parsed as an int; when it is positive, half of it is compared with
	 * the layout X. For example, deltaY 800 with X 300 gives 400 > 300, so collapse is DOWN and
	 * expand is UP; with X 500, collapse is UP and expand is DOWN. When deltaY is zero or
	 * negative, positions are left unchanged.
	 */
	private void updateScreenPosition() {

		int[] location = new int[2];

		adSpace.getLocationOnScreen(location);

		if (location.length >= 2) {
			getState().getAdSpaceLayout().setPosition(location[0], location[1]);
		}

		int delta = Integer.valueOf(getState().getScriptEngine().getDeltaY());

		if (delta > 0) {

			if ((delta / 2) > getState().getAdSpaceLayout().getX()) {
				getState().getAdSpaceDelegate().setCollapsePosition(ViewPosition.DOWN);
				getState().getAdSpaceDelegate().setExpandPosition(ViewPosition.UP);
			} else {
				getState().getAdSpaceDelegate().setCollapsePosition(ViewPosition.UP);
				getState().getAdSpaceDelegate().setExpandPosition(ViewPosition.DOWN);
			}
			animationManager.setCollapsePosition(getState().getAdSpaceDelegate().getCollapsePosition());
		}
	}

	/**
	 * Saves the outgoing ad's type before replacing the response. The four steps then run in a
	 * fixed order: state reset, script injection, display, then pending errors. They run directly
	 * on the main thread, or are posted to the handler from any other thread.
	 */
	public void setResponse(AdResponse response) {

		if (getState().getAdSpaceResponse() != null) {
			getState().getAdSpaceDelegate().setPreviousAdType(getState().getAdSpaceResponse().getAdType());
		}
		getState().setResponse(response);

		if (Looper.myLooper() == Looper.getMainLooper()) {
			// Already in UI thread, no need to post.
			onAdReady();
			startRequest();
			startAdDisplay();
			flushPendingErrors();

		} else {
			handler.post(new Runnable() {

				@Override
				public void run() {

					onAdReady();
					startRequest();
					startAdDisplay();
					flushPendingErrors();
				}
			});
		}
	}

	public PlayerState getPlayerState() {
		return getState().getAdSpaceDelegate().getPlayerState();
	}

	/**
	 * Replaces the player reference without stopping or releasing the previous one.
	 */
	public void setVideoPlayer(VideoPlayerController soundPlayer) {
		this.soundPlayer = soundPlayer;
	}

	public void setAdEndAction(CloseMode visible) {

		getState().setCloseMode(visible);
	}

	public void notifyPositionChanged(ViewPosition pos, int width, int height) {
		if (eventListeners.getConfig() != null) {
			eventListeners.getConfig().onAdSpaceDirectionChanged(adSpace, pos, width, height);
		}
	}

	/**
	 * Injects the script engine's scripts through ScriptInjector before any content is loaded in
	 * startAdDisplay.
	 */
	private void startRequest() {

		new ScriptInjector(this, getState().getScriptEngine()).injectScripts();
	}

	/**
	 * Visibility tracking is paused before the legacy listener hears about the load.
	 * notifyEventDone and notifyEventStart resume it after their callbacks.
	 */
	public void notifyEventAction(MediaType type) {

		pauseVisibilityTracking();
		if (eventListeners.getPlayerState()!=null) {
			eventListeners.getPlayerState().onLegacyAdLoaded(adSpace, type);
		}
	}

	public void notifyAdEvent(final MediaCacheState state) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (eventListeners.getSize()!=null) {
					eventListeners.getSize().onAdSpaceLoaded(adSpace, state);
				}
			}
		});
	}

	/**
	 * The dialog is built on viewSwitcher, and the reference is kept so closeOverlay,
	 * dismissOverlayIfShown and releaseOverlay can act on it.
	 */
	private void showOverlay() {
		overlay = new AdViewBuilder(this, viewSwitcher).createAdDialog();
	}

	private void onAdLoaded() {
		showAdView();
		
		// Both web views are marked INLINE on every load, because either one can be visible after
		// the switch.
		currentAdView.getWSWebView().setMraidPlacementType(
				MraidController.PlacementType.INLINE);
		nextAdView.getWSWebView().setMraidPlacementType(
				MraidController.PlacementType.INLINE);
		
		requestLayoutAll();
		adSpace.bringToFront();
		// setupAnimations must run before animateAdIn: both branch on isSpaceEmpty, and
		// animateAdIn clears it.
		setupAnimations();
		animateAdIn();
		currentAdView.updateCloseButton();
		applySizeFromConfig();
		getState().setLoadState(LoadState.READY);
		// MRAID positions are set only when the web view has an MRAID object and
		// createMraidController has built a controller for this ad.
		if(currentAdView.getWSWebView().getWSMraid()!=null){
			if(mraidController!=null){
				currentAdView.getWSWebView().setMraidCurrentPosition(adSpace);
				currentAdView.getWSWebView().setMraidDefaultPosition(adSpace);
			}
		}
	}

	private void loadAdContent() {
		if(getState().getGeometry()!=null){
			applyGeometry(getState().getGeometry());
		}
		
		currentAdView = (ModalAdView) animatedSwitcher.getCurrentView();
		nextAdView = (ModalAdView) animatedSwitcher.getNextView();
		
		// While isSpaceEmpty is set (resetAd sets it, animateAdIn clears it), content goes
		// straight into the visible view. Otherwise it goes into the hidden view, which
		// refreshViews in setupAnimations brings forward once the page has loaded.
		if (getState().getAdSpaceDelegate().isSpaceEmpty()) {
			if (currentAdView == null || currentAdView.getWSWebView() == null) {
				return;
			}
			currentAdView.getWSWebView().loadDataWithBaseURL("http://engine.example", getState().getHtml(),
															 "text/html", "utf-8", "about:blank");
			
		} else {
			if (nextAdView == null || nextAdView.getWSWebView() == null) {
				return;
			}
			nextAdView.getWSWebView().loadDataWithBaseURL("http://engine.example", getState().getHtml(),
														  "text/html", "utf-8", "about:blank");
		}
	}
	
	/**
	 * A SPLASH response marks the config as closing and shows the overlay instead of loading HTML.
	 * That flag later stops resetAd from sending a dismissal and drives the overlay hide logic in
	 * the modal listener.
	 */
	private void startAdDisplay() {
		AdResponse response = getState().getAdSpaceResponse();
		
		if (response!=null && response.getAdType()==AdResponse.AdType.SPLASH) {
			getState().getAdSpaceDelegate().setClosing(true);
			showOverlay();
		} else {
			loadAdContent();
		}
	}

	/**
	 * Nothing is sized until a response exists. Non-splash responses with auto scale pass the
	 * geometry's rotation as the scale; all others get a plain width and height.
	 */
	public void applyGeometry(Geometry geometry) {

		int width = geometry.getOffsetX();
		int height = geometry.getOffsetY();
		int scale = geometry.getRotation();
		
		if (getState().getAdSpaceResponse()!=null) {
			if ((getState().getAdSpaceResponse().getAdType() != AdResponse.AdType.SPLASH)
					&& (getState().getAdSpaceResponse().isAutoScale())) {
				currentAdView.getWSWebView().setSizeWithScale(width, height, scale);
				nextAdView.getWSWebView().setSizeWithScale(width, height, scale);
			} else {
				currentAdView.getWSWebView().setSize(width, height);
				nextAdView.getWSWebView().setSize(width, height);
			}
		}
	}

	public void setAdExtension(AdVideoPlayer ext) {

		adExtension = ext;
	}

	/**
	 * Any previous player is stopped and dropped first, so only one audio player is active at a
	 * time.
	 */
	public void playSound(String url) {

		releaseSound();
		soundPlayer = new AudioPlayerController(this);
		soundPlayer.play(url);
	}

	/**
	 * If requestCalendarPermission returns true, the connection task is posted at once. Otherwise
	 * the callback posts it when the permission result is granted.
	 */
	public void addCalendarEvents(final String url, final String body) {

		ResultListener callback = new ResultListener() {

			@Override
			public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

				// 3 is the calendar permission request; an interrupted dialog brings no result
				if (requestCode == 3 && grantResults.length > 0) {
					int result = grantResults[0];
					getContext().getPackageManager();
					if (result == PackageManager.PERMISSION_GRANTED) {
						handler.post(new OpenConnectionTask(AdSpaceView.this, url, body));
					}
				}
			}
		};

		if (PermissionManager.requestCalendarPermission(getContext(), callback, true)) {
			handler.post(new OpenConnectionTask(this, url, body));
		}
	}

	/**
	 * The work is queued on the handler. applySizeFromConfig passes the item's cached flag as the
	 * scrollable argument.
	 */
	public void playVideo(final String id, final String body, final boolean closable, final boolean scrollable,
			final int width, final int height) {

		ShowWebPageTask runnable = new ShowWebPageTask(this, id, body, closable, scrollable, width, height);
		handler.post(runnable);
	}

	/**
	 * Shows the view after the animated switcher when true, otherwise shows the animated switcher.
	 */
	public void switchView(boolean b) {
		// The outer switcher has exactly two children, so showNext toggles between them. The
		// current-view checks make repeated calls with the same argument do nothing.
		if (b) {
			if (viewSwitcher.getCurrentView() == animatedSwitcher) {
				viewSwitcher.showNext();
			}
		} else {
			if (viewSwitcher.getCurrentView() != animatedSwitcher) {
				viewSwitcher.showNext();
			}
		}
		requestLayoutAll();
	}

	public void startAnimation(AnimationSet set) {
		adSpace.startAnimation(set);
	}

	public void removeSwitcher(ViewSwitcher switcher) {
		adSpace.removeView(switcher);
	}

	public AdResponse getNextAd() {
		return getState().getAdSpaceController().getCachedAd();
	}

	public void pauseVisibilityTracking() {
		viewObserver.attach();
	}

	public void resumeVisibilityTracking() {
		viewObserver.detach();
	}

	public AdQueue getAdQueue() {
		return adQueue;
	}

	public AdSpaceState getState() {
		return state;
	}

	public ViewSwitcher getViewSwitcher() {
		return viewSwitcher;
	}

	public String getSid() {
		return getState().getSid();
	}

	public void notifyEventDone(MediaType type) {
		if (eventListeners.getPlayerState()!=null) {
			eventListeners.getPlayerState().onLegacyAdFailed(adSpace, type);
		}
		resumeVisibilityTracking();
	}

	public void notifyEventStart(MediaType type) {
		if (eventListeners.getPlayerState() != null) {
			eventListeners.getPlayerState().onLegacyAdClosed(adSpace, type);
		}
		resumeVisibilityTracking();
	}

	/**
	 * Tells the sounds listener, if any, before returning the end action kept in state by
	 * setAdEndAction.
	 */
	public CloseMode performAdEndAction() {

		if (eventListeners.getSoundsListener() != null) {
			eventListeners.getSoundsListener().onPerformAdEndAction(adSpace);
		}
		return getState().getEndAction();
	}

	/**
	 * Pauses the given source only while the player is playing; otherwise the command is dropped.
	 */
	public void sendSoundCommand(String cmdUrl) {

		if (soundPlayer != null && soundPlayer.isPlaying()) {
			soundPlayer.pause(cmdUrl);
		}
	}

	public void setAutoStart(boolean isEnabled) {
		getState().getAdSpaceDelegate().setAutoStart(isEnabled);
	}

	/**
	 * Disabling cancels the refresh timer. Enabling only sets the flag and does not restart a
	 * timer here.
	 */
	public void setAutoUpdate(boolean enabled) {
		getState().getAdSpaceDelegate().setAutoUpdate(enabled);
		if (!enabled) {
			getState().getAdSpaceController().cancelRefreshTimer();
		}
	}

	/**
	 * Dropping the holder makes animateAdIn skip its enter animation and fire both events back to
	 * back.
	 */
	public void setAnimationEnabled(boolean enabled) {
		getState().getAdSpaceDelegate().setAnimationEnabled(enabled);
		if (!enabled) {
			getState().setAnimationHolder(null);
		}
	}

	public void notifyAdDirection(ViewPosition pos, int b, int c) {
		if (eventListeners.getConfig()!=null) {
			eventListeners.getConfig().onAdSpaceReady(adSpace, pos, b, c);
		}
	}

	public void notifyDimensions(int width, int height) {
		if (eventListeners.getConfig()!=null){
			eventListeners.getConfig().onAdSpaceSizeChanged(adSpace, width, height);
		}
	}

	public void notifyResize(int width, int height, int width1, int height1) {
		if (eventListeners.getConfig() != null) {
			eventListeners.getConfig().onAdSpaceResized(adSpace, width, height, width1, height1);
		}
	}

	public void notifyAdMoved(int width, int height, int width1, int height1) {
		if (eventListeners.getConfig() != null) {
			eventListeners.getConfig().onAdSpaceMoved(adSpace, width, height, width1, height1);
		}
	}

	public void notifyAdLayout(int width, int height, int width1, int height1) {
		if (eventListeners.getConfig()!=null) {
			eventListeners.getConfig().onAdSpacePositionChanged(adSpace, width, height, width1, height1);
		}
	}

	public void notifyAdPlacement(int width, int height, int width1, int height1) {
		if (eventListeners.getConfig()!=null) {
			eventListeners.getConfig().onAdSpaceCollapsed(adSpace, width, height, width1, height1);
		}
	}

	/**
	 * The load state returns to READY at once, even without an error listener. A null or empty
	 * message becomes a default text, and delivery is posted with the listener checked again
	 * inside the runnable.
	 */
	public void reportError(final ErrorType errorType, String message, final Exception e) {
		getState().setLoadState(LoadState.READY);
		if (eventListeners.getMedia()!=null) {
			final String errMessage = (message == null || message.length() < 1) ? "Unknown SDK error occured." : message;
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (eventListeners.getMedia()!=null) {
						eventListeners.getMedia().onRequestFailed(adSpace, errorType, errMessage, e);
					}
				}
			});
		}
	}

	public void notifyAdType(final AdResponse.AdType type) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (eventListeners.getSize()!=null) {
					eventListeners.getSize().onAdSpaceRefreshed(adSpace, type);
				}
			}
		});
	}

	/**
	 * A sid that StringUtils.isBlank rejects is reported as NoSidException and makes the check
	 * return false.
	 */
	public boolean checkNetwork() {
		boolean success = true;

		if (StringUtils.isBlank(getState().getAdSpaceSettings().getSid())) {

			handleException(new NoSidException());
			success = false;
		}

		return success;
	}

	/**
	 * Each queued error is delivered through handleException, and the list is cleared after the
	 * loop.
	 */
	public void flushPendingErrors() {
		for (SdkException err : getState().getPendingErrors()) {
			handleException(err);
		}
		getState().getPendingErrors().clear();
	}

	/**
	 * Each setter fills one AdMediaHolder slot that the notify methods read: config for geometry
	 * and animation events, media for request errors, size for state events, playerState for
	 * legacy events, position for visibility and soundsListener for end actions.
	 */
	public void setAnimationEventListener(AdSpaceEventListener listener) {
		eventListeners.setConfig(listener);
	}

	public void setErrorListener(RequestErrorListener listener) {
		eventListeners.setMedia(listener);
	}

	public void setStateListener(AdSpaceStateListener listener) {
		eventListeners.setSize(listener);
	}

	public void setMediaListener(LegacyAdListener listener) {
		eventListeners.setPlayerState(listener);
		// The legacy listener is also handed to the shared RpcMethod, so JS-side events reach it
		// too.
		eventDispatcher.setLegacyListener(listener);
	}

	public void setMediaSessionListener(AdSpaceVisibilityListener listener) {
		eventListeners.setPosition(listener);
	}

	public void setSoundsListener(AdSoundsEventListener listener) {
		eventListeners.setSoundsListener(listener);
	}

	/**
	 * Only dp is used: it is divided by the script engine's density and rounded to the width sent
	 * to the controller. For example, 640 at density 2.0 gives 320.
	 */
	public void applyDensityScale(int dp, int originW, int rectW, int rectH) {

		final int css = Math.round(dp / getState().getScriptEngine().getDensity());
		getState().getAdSpaceController().setWidth(css);
	}

	public void handleException(SdkException e) {
		reportError(e.getErrorType(), e.getMessage(), e);
	}

	/**
	 * The current web view gets an MRAID event with the message and the type's name first; then
	 * the error goes to the error listener the usual way.
	 */
	public void handleWebError(ErrorType type, String messageJson,
			Exception e) {
		
		getCurrentAdView().getWSWebView()
			.fireMraidEvent(messageJson, type.toString());

		reportError(type, messageJson, e);
	}

	public void setAdHidden(boolean b) {
		adHidden = b;
	}

	/**
	 * A fully loaded page is the signal that completes the display started in loadAdContent.
	 */
	private WSWebViewEventListener createWebViewListener() {
		return new WSWebViewEventListener() {

			@Override
			public void onCalendarAdClicked(String url, String content) {
				addCalendarEvents(url, content);
			}

			@Override
			public void onUrlFullyLoaded() {
				onAdLoaded();
			}
		};
	}

	/**
	 * Queues a ShowAdTask with a 1 ms delay, behind the handler's current work.
	 */
	public void scheduleCollapse() {

		handler.postDelayed(new ShowAdTask(this), 1);
	}

	/**
	 * Queues a HideAdTask with a 1 ms delay, behind the handler's current work.
	 */
	public void scheduleExpand() {

		handler.postDelayed(new HideAdTask(this), 1);
	}

	/**
	 * Picks the web view by isSpaceEmpty, the same rule loadAdContent uses, so the controller
	 * wraps the view holding the new ad. MRAID is enabled on it, and the controller gets a fresh
	 * modal listener and an action handler. resetLayout clears this controller when the next ad
	 * arrives.
	 */
	public void createMraidController() {
		MraidWebView wv = null;
		if (getState().getAdSpaceDelegate().isSpaceEmpty()) {
			wv = currentAdView.getWSWebView();
		} else {
			wv = nextAdView.getWSWebView();
		}
		wv.setMraidCompliancy(true);
		mraidController = new MraidAdController(getContext(), adSpace, getState()
				.getScriptEngine(), viewSwitcher, wv, getState().getGeometry(),
				getState().getAdSpaceController());
		mraidController.setModalViewListener(createModalListener());
		mraidController.setActionListener(new MraidActionHandler(this));
	}

}
