/*
 * Title, URL, tracking ID and description are set once through private setters in the constructor,
 * while setEnabled stays public so only the flag can change later.
 */
package com.bellemex.internal.layout;

public class Link {

	private String title;

	private String url;

	private String description;
	
	private String trackingId;

	/**
	 * This false default is always overwritten by the constructor's _enabled argument.
	 */
	private boolean enabled = false;

	public Link(String _title, String _url, String _trackingId, String _description, boolean _enabled) {
		setTitle(_title);
		setUrl(_url);
		setTrackingId(_trackingId);
		setDescription(_description);
		setEnabled(_enabled);
	}

	private void setTitle(String _title) {
		title = _title;
	}

	private void setUrl(String _url) {
		url = _url;
	}

	private void setTrackingId(String _trackingId) {
		trackingId = _trackingId;
	}
	
	private void setDescription(String _description) {
		description = _description;
	}

	public String getTitle() {
		return title;
	}

	public void setEnabled(boolean _enabled) {
		enabled = _enabled;
	}

	public String getUrl() {
		return url;
	}

	public boolean isEnabled() {
		return enabled;
	}

}
