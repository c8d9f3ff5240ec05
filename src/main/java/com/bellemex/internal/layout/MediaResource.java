/*
 * Adds four fields to Item that are fixed at construction through private setters. The inherited
 * name, value and enabled fields stay changeable through Item's public setters.
 */
package com.bellemex.internal.layout;

/**
 * 
 * Represents a resource object
 * 
 *         <pre>
 *         Used to store information about a given resource, such as: html, url,
 *         etc
 *         </pre>
 */
public class MediaResource extends Item {

	private boolean cached;

	private boolean closeable;

	private String html;

	private String url;

	/**
	 * Argument order matters: _canClose becomes closeable and _text is stored as the inherited
	 * value, so swapping the two booleans or two of the strings silently mixes up fields.
	 */
	public MediaResource(String _name, boolean _cached, String _html,
			String _url, boolean _canClose, boolean _enabled, String _text) {
		setName(_name);
		setCached(_cached);
		setHtml(_html);
		setUrl(_url);
		setCloseable(_canClose);
		setEnabled(_enabled);
		setValue(_text);
	}

	private void setCached(boolean _cached) {
		cached = _cached;
	}

	private void setHtml(String _html) {
		html = _html;
	}

	private void setUrl(String _url) {
		url = _url;
	}

	private void setCloseable(boolean _canClose) {
		closeable = _canClose;
	}

	public boolean isCached() {
		return cached;
	}

	public String getHtml() {
		return html;
	}

	public String getUrl() {
		return url;
	}

	public boolean isCloseable() {
		return closeable;
	}
}
