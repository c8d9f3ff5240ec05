/*
 * Playback states whose toString returns a lowercase label, so BUFFERING prints as "buffering"
 * rather than its constant name.
 */
package com.bellemex.internal.media2;

public enum PlayerState {
	WAITING("waiting"), BUFFERING("buffering"), PLAYING("playing"), PAUSED("paused"), SEEKING("seeking"), FINISHED("finished"), CLOSED("closed"), STOPPED("stopped"), PREPARED("prepared"), ERROR(
			"error");

	private String label;

	private PlayerState(String label) {
		this.label = label;
	}

	@Override
	public String toString() {
		return this.label;
	}
}
