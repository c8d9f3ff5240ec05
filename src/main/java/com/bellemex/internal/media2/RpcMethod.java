package com.bellemex.internal.media2;

import com.bellemex.AdSpace;
import com.bellemex.adspace.bridge.MediaSessionBridge;
import com.bellemex.adspace.model.MediaType;
import com.bellemex.internal.interfaces.AvPlayerStateListener;
import com.bellemex.listener2.LegacyAdListener;

/**
 * Tells the ad space about playback of the script media objects, the way the legacy players do:
 * a start claims the media session (visibility tracking pauses) and reports the ad as loaded to
 * the legacy listener; a stop or completion releases the session and reports failed or closed.
 * One instance serves every script media object of an ad space.
 */
public class RpcMethod implements AvPlayerStateListener {

    private final AdSpace adSpace;
    private final MediaSessionBridge mediaSession;
    private LegacyAdListener legacyListener;

    public RpcMethod(AdSpace adSpace, MediaSessionBridge mediaSession) {
        this.adSpace = adSpace;
        this.mediaSession = mediaSession;
    }

    public void setLegacyListener(LegacyAdListener legacyListener) {
        this.legacyListener = legacyListener;
    }

    @Override
    public void onMediaStarting(MediaType type) {
        if (legacyListener != null) {
            legacyListener.onLegacyAdLoaded(adSpace, type);
        }
        mediaSession.attach();
    }

    @Override
    public void onMediaStopped(MediaType type) {
        if (legacyListener != null) {
            legacyListener.onLegacyAdFailed(adSpace, type);
        }
        mediaSession.detach();
    }

    @Override
    public void onMediaCompleted(MediaType type) {
        if (legacyListener != null) {
            legacyListener.onLegacyAdClosed(adSpace, type);
        }
        mediaSession.detach();
    }
}
