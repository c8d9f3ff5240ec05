/*
 * Holds the mutable state of one ad view: configuration, the current response, built HTML and
 * geometry, the load state, location, the chosen auto-play item and errors waiting to be reported.
 * The scheduler, the script injector and the media controllers read and change it through its
 * getters and setters, so every caller sees the same objects. The loader, script engine, layout
 * rect and error list exist only after initialize, so their getters return null before that call.
 */
package com.bellemex.adcontrol;

import android.content.Context;
import android.location.Location;

import com.bellemex.AdResponse;
import com.bellemex.adspace.model.AdConfig;
import com.bellemex.adspace.model.CloseMode;
import com.bellemex.adspace.model.LoadState;
import com.bellemex.adspace.model.ViewRect;
import com.bellemex.view2.AdSidHolder;
import com.bellemex.error.SdkException;
import com.bellemex.internal.ad.AdLoader;
import com.bellemex.internal.config.AdSpaceConfig;
import com.bellemex.internal.layout.AnimationHolder;
import com.bellemex.internal.layout.Geometry;
import com.bellemex.internal.layout.Item;

import java.util.ArrayList;
import java.util.List;

/**
 * The data holder for the AdSpaceView class.
 */
public class AdSpaceState {

	private AdLoader adSpaceController;
	private String html = "";
	private List<SdkException> pendingErrors;
	/**
	 * Public and mutable, so other code can read or replace this view id directly.
	 */
	public int viewSwitcherId = 150001;
	private Item autoPlayItem;
	private AdSpaceConfig scriptEngine;
	private ViewRect adSpaceLayout;
	private Geometry adSpaceResult;
	private AdResponse adRequest;
	private AdConfig adSpaceDelegate;
	private Location lastLocation;
	private AdSidHolder adSpaceSettings;
	private AnimationHolder animationHolder = null;
	/**
	 * A new state starts with the DESTROY close mode and the READY load state; AdLoadScheduler
	 * only starts a load while the state is READY.
	 */
	private CloseMode adSpaceEndAction = CloseMode.DESTROY;
	private LoadState adSpaceStatus = LoadState.READY;

	protected AdSpaceState() {

	}

	public AdLoader getAdSpaceController() {
		return adSpaceController;
	}

	/**
	 * Must run after setAdConfig, because the resize flag is read from the delegate and a
	 * null delegate throws here. It also creates the error list that addError needs.
	 */
	public void initialize(Context context, AdSpaceView controller) {
		scriptEngine = new AdSpaceConfig(context);
		scriptEngine.setResized(adSpaceDelegate.isResized());
		// The layout rect starts at zero size; ScriptInjector later resizes this same object in
		// place through setSize.
		adSpaceLayout = new ViewRect(0, 0, 0, 0);
		adSpaceController = new AdLoader(context, controller);
		pendingErrors = new ArrayList<SdkException>();
	}

	/**
	 * Unlike updateLastLocation, this accepts null and so can clear the stored location.
	 */
	public void setLastLocation(Location lastLocation) {
		this.lastLocation = lastLocation;
	}

	public void setResponse(AdResponse adRequest) {
		this.adRequest = adRequest;
	}

	public void setSidHolder(AdSidHolder adSpaceSettings) {
		this.adSpaceSettings = adSpaceSettings;
	}

	public void setAdConfig(AdConfig adSpaceDelegate) {
		this.adSpaceDelegate = adSpaceDelegate;
	}

	public void setCloseMode(CloseMode adSpaceEndAction) {
		this.adSpaceEndAction = adSpaceEndAction;
	}

	public void setLoadState(LoadState status) {
		this.adSpaceStatus = status;
	}

	public void addError(SdkException error) {
		this.pendingErrors.add(error);
	}

	public void setAutoPlayItem(Item autoPlayItem) {
		this.autoPlayItem = autoPlayItem;
	}

	public void setAnimationHolder(AnimationHolder animationHolder) {
		this.animationHolder = animationHolder;
	}

	public void setAdSpaceResult(Geometry adSpaceResult) {
		this.adSpaceResult = adSpaceResult;
	}

	public void setHtml(String html) {
		this.html = html;
	}

	/**
	 * Returns the response stored by setResponse, or null before one is set.
	 */
	public AdResponse getAdSpaceResponse() {
		return adRequest;
	}

	/**
	 * Keeps the previous location when given null, so a missing fix does not erase the last known
	 * one; ScriptInjector uses empty coordinates only when no location is stored at all.
	 */
	public void updateLastLocation(Location lastLocation) {
		if (lastLocation != null) {
			this.lastLocation = lastLocation;
		}
	}

	public AdSpaceConfig getScriptEngine() {
		return scriptEngine;
	}

	public AnimationHolder getAnimationHolder() {
		return animationHolder;
	}

	public AdSidHolder getAdSpaceSettings() {
		return adSpaceSettings;
	}

	public String getHtml() {
		return html;
	}

	public ViewRect getAdSpaceLayout() {
		return adSpaceLayout;
	}

	public AdConfig getAdSpaceDelegate() {
		return adSpaceDelegate;
	}

	public Item getAutoPlayItem() {
		return autoPlayItem;
	}

	public Location getLastLocation() {
		return lastLocation;
	}

	public CloseMode getEndAction() {
		return adSpaceEndAction;
	}

	public LoadState getStatus() {
		return adSpaceStatus;
	}

	public Geometry getGeometry() {
		return adSpaceResult;
	}

	/**
	 * Returns the live list rather than a copy, so changes made through it are seen by later
	 * addError calls; it is null before initialize.
	 */
	public List<SdkException> getPendingErrors() {
		return pendingErrors;
	}

	/**
	 * Throws if no settings holder has been set.
	 */
	public String getSid() {
		return adSpaceSettings.getSid();
	}

	/**
	 * ScriptInjector.injectScripts clears the item before each page build, so this turns false
	 * again until the next build picks one.
	 */
	public boolean hasAutoPlayItem() {
		return getAutoPlayItem() != null;
	}
}
