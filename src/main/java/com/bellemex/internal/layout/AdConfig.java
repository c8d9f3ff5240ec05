/*
 * Holds client settings as plain mutable fields filled in through setters. Nothing here validates
 * or combines them, so the strings stay null, timeoutSeconds stays 0 and debug stays false until a
 * setter runs.
 */
package com.bellemex.internal.layout;

/**
 * Represents a configuration object
 */
public class AdConfig {

	private String clientId;

	private String appName;

	private boolean debug = false;

	private String sdkVersion;

	private String appVersion;

	private String platform;

	private String userAgent;

	/**
	 * Stored exactly as given with no range check, so zero or negative values pass through
	 * unchanged.
	 */
	private int timeoutSeconds;

	public AdConfig() {
	}

	public void setTimeoutSeconds(int _timeoutSeconds) {
		timeoutSeconds = _timeoutSeconds;
	}

	public void setPlatform(String _platform) {
		platform = _platform;
	}

	public void setDebug(boolean _debug) {
		debug = _debug;
	}

	public void setAppVersion(String _appVersion) {
		appVersion = _appVersion;
	}

	public void setSdkVersion(String _sdkVersion) {
		sdkVersion = _sdkVersion;
	}

	public void setUserAgent(String _userAgent) {
		userAgent = _userAgent;
	}

	public void setAppName(String _appName) {
		appName = _appName;
	}

	public void setClientId(String _clientId) {
		clientId = _clientId;
	}
}
