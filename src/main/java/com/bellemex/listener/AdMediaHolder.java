/*
 * Keeps one reference to each of six listener types, set and read through paired setters and
 * getters, and clear drops all six at once. Each getter and setter uses its field's name rather
 * than its type, so setSize, for example, takes an AdSpaceStateListener. Getters return null for
 * any listener not yet set or set again after clear.
 */
package com.bellemex.listener;

import com.bellemex.internal.interfaces.AdSoundsEventListener;
import com.bellemex.listener2.AdSpaceEventListener;
import com.bellemex.listener2.AdSpaceStateListener;
import com.bellemex.listener2.AdSpaceVisibilityListener;
import com.bellemex.listener2.LegacyAdListener;
import com.bellemex.listener2.RequestErrorListener;

public class AdMediaHolder {
    private AdSoundsEventListener soundsListener;
    private LegacyAdListener playerState;
    private RequestErrorListener media;
    private AdSpaceEventListener config;
    private AdSpaceStateListener size;
    private AdSpaceVisibilityListener position;

    public AdSpaceStateListener getSize() {
        return size;
    }

    public void setSoundsListener(AdSoundsEventListener soundsListener) {
        this.soundsListener = soundsListener;
    }

    public void setConfig(AdSpaceEventListener config) {
        this.config = config;
    }

    public void setMedia(RequestErrorListener media) {
        this.media = media;
    }

    public void setSize(AdSpaceStateListener size) {
        this.size = size;
    }

    public void setPlayerState(LegacyAdListener playerState) {
        this.playerState = playerState;
    }

    public void setPosition(AdSpaceVisibilityListener position) {
        this.position = position;
    }

    public AdSpaceEventListener getConfig() {
        return config;
    }

    public RequestErrorListener getMedia() {
        return media;
    }

    public LegacyAdListener getPlayerState() {
        return playerState;
    }

    public AdSoundsEventListener getSoundsListener() {
        return soundsListener;
    }

    public AdSpaceVisibilityListener getPosition() {
        return position;
    }

    /**
     * Sets every field to null; the setters work as before afterwards.
     */
    public void clear() {
        this.soundsListener = null;
        this.playerState = null;
        this.media = null;
        this.config = null;
        this.size = null;
        this.position = null;
    }
}
