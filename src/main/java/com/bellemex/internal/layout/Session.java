/*
 * Mutable record of one session. Each setter overwrites a single field with no validation or
 * cross-field checks, and each getter returns the stored reference unchanged, including the
 * ItemBundle, Link and AdConfig objects, which callers share. Several fields use enum types from
 * AdResponse, and the three time fields are plain longs whose unit this class does not fix.
 * Nothing here compares expiryTime to the clock or derives a duration from the load times.
 */
package com.bellemex.internal.layout;

import com.bellemex.AdResponse;

/**
 * 
 * Holds the properties of a session, such as its
 * {@link ItemBundle ItemBundle}, {@link AdConfig AdConfig}
 * and {@link Link Link}
 */
public class Session {

	private AdResponse.Status animations;

	private int priority;

	private AdResponse.AdType bundle;

	private ItemBundle itemBundle;

	/**
	 * Both load times default to 0 and are recorded as given; the class never checks that the end
	 * comes after the start.
	 */
	private long loadStartTime;

	private long loadEndTime;

	private long expiryTime;

	private String type;

	private String id;

	private String name;

	private String format;

	private String html;

	private String userAgent;

	private Link link;

	/**
	 * slot and priority are plain ints with no range enforced here.
	 */
	private int slot;

	private AdConfig config;

	private AdResponse.AnimationType impressionTracker;

	private AdResponse.AnimationType clickTracker;

	/**
	 * The three flags start false and change only through their setters. loaded and closed are
	 * independent, so a session can report both at once.
	 */
	private boolean loaded = false;

	private boolean closed = false;

	private boolean visible = false;

	/**
	 * config stays null until setConfig runs, so getConfig callers must handle null.
	 */
	public Session() {
		config = null;
	}

	public AdResponse.Status getAnimations() {
		return animations;
	}

	public void setPriority(int _priority) {
		priority = _priority;
	}

	public void setLoadStartTime(long _loadStartTime) {
		loadStartTime = _loadStartTime;
	}

	public void setImpressionTracker(AdResponse.AnimationType _impressionTracker) {
		impressionTracker = _impressionTracker;
	}

	public void setAnimations(AdResponse.Status _animations) {
		animations = _animations;
	}

	public void setBundle(AdResponse.AdType _bundle) {
		bundle = _bundle;
	}

	public void setItemBundle(ItemBundle _itemBundle) {
		itemBundle = _itemBundle;
	}

	public void setLink(Link _link) {
		link = _link;
	}

	public void setConfig(AdConfig _config) {
		config = _config;
	}

	public void setId(String _id) {
		id = _id;
	}

	public void setLoaded(boolean _loaded) {
		loaded = _loaded;
	}

	public AdResponse.AdType getBundle() {
		return bundle;
	}

	public void setSlot(int _slot) {
		slot = _slot;
	}

	public void setExpiryTime(long expiryTime) {
		this.expiryTime = expiryTime;
	}

	public void setClickTracker(AdResponse.AnimationType clickTracker) {
		this.clickTracker = clickTracker;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setClosed(boolean _closed) {
		closed = _closed;
	}

	public String getId() {
		return id;
	}

	public void setLoadEndTime(long loadEndTime) {
		this.loadEndTime = loadEndTime;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setVisible(boolean _visible) {
		visible = _visible;
	}

	public String getName() {
		return name;
	}

	public void setFormat(String format) {
		this.format = format;
	}

	public String getType() {
		return type;
	}

	public void setHtml(String html) {
		this.html = html;
	}

	public String getFormat() {
		return format;
	}

	public void setUserAgent(String userAgent) {
		this.userAgent = userAgent;
	}

	public int getPriority() {
		return priority;
	}

	public long getExpiryTime() {
		return expiryTime;
	}

	public long getLoadEndTime() {
		return loadEndTime;
	}

	public Link getLink() {
		return link;
	}

	public ItemBundle getItemBundle() {
		return itemBundle;
	}

	public AdConfig getConfig() {
		return config;
	}

	public AdResponse.AnimationType getImpressionTracker() {
		return impressionTracker;
	}

	public AdResponse.AnimationType getClickTracker() {
		return clickTracker;
	}

	public boolean isLoaded() {
		return loaded;
	}

	public boolean isClosed() {
		return closed;
	}
}
