/*
 * Callbacks for the start, stop and end of media playback, each given the media type.
 */
package com.bellemex.internal.interfaces;

import com.bellemex.adspace.model.MediaType;

public interface AvPlayerStateListener {
	public void onMediaStarting(MediaType type);
	public void onMediaStopped(MediaType type);
	public void onMediaCompleted(MediaType type);
}
