/*
 * Holds the mutable state of one ad space as plain fields with getters and setters, with no checks
 * or side effects. The constructor fixes the starting values, and every later change goes through
 * a setter.
 */
package com.bellemex.adspace.model;

import com.bellemex.AdResponse;

/**
 * Mutable per-ad settings. The only getter that can return null is getPreviousAdType, before
 * setPreviousAdType is called.
 */
public class AdConfig {
    private AdResponse.AdType previousAdType;

    private boolean gpsEnabled;
    private boolean autoStart;
    private boolean autoUpdate;
    private boolean animationEnabled;
    /**
     * The closing flag starts false and changes only through setClosing.
     */
    private boolean closing;
    private boolean spaceEmpty;
    private PlayerState playerState;
    private ViewPosition collapsePosition;
    private ViewPosition expandPosition;
    /**
     * The resized flag starts false, and isResized reports the last value given to setResized.
     */
    private boolean resized;


    /**
     * Other fields start as: not closing, animation enabled, space empty, player state UNDEFINED,
     * collapse DOWN, expand UP, and not resized.
     */
    public AdConfig(boolean autoStart, boolean autoUpdate, boolean gpsEnabled) {
        // Callers must pass autoStart, autoUpdate and gpsEnabled in that order; since all three
        // are boolean, swapped arguments still compile.
        this.autoStart = autoStart;
        this.autoUpdate = autoUpdate;
        this.gpsEnabled = gpsEnabled;
        closing =false;
        animationEnabled = true;
        spaceEmpty = true;
        playerState = PlayerState.UNDEFINED;
        collapsePosition = ViewPosition.DOWN;
        expandPosition = ViewPosition.UP;
        resized = false;
    }

    public void setPreviousAdType(AdResponse.AdType previousAdType) {
        this.previousAdType = previousAdType;
    }

    public void setPlayerState(PlayerState playerState) {
        // No transition rule is enforced, so any PlayerState value can follow any other.
        this.playerState = playerState;
    }

    public void setCollapsePosition(ViewPosition collapsePosition) {
        this.collapsePosition = collapsePosition;
    }

    public void setResized(boolean resized) {
        this.resized = resized;
    }

    public boolean isResized() {
        return resized;
    }

    public void setExpandPosition(ViewPosition expandPosition) {
        this.expandPosition = expandPosition;
    }

    public void setAutoStart(boolean autoStart) {
        this.autoStart = autoStart;
    }

    public boolean isAutoStart() {
        return autoStart;
    }

    public void setAutoUpdate(boolean autoUpdate) {
        this.autoUpdate = autoUpdate;
    }

    public boolean isAutoUpdate() {
        return autoUpdate;
    }

    public ViewPosition getCollapsePosition() {
        return collapsePosition;
    }

    public void setGpsEnabled(boolean gpsEnabled) {
        this.gpsEnabled = gpsEnabled;
    }

    public boolean isSpaceEmpty() {
        return spaceEmpty;
    }

    public void setSpaceEmpty(boolean spaceEmpty) {
        this.spaceEmpty = spaceEmpty;
    }

    public ViewPosition getExpandPosition() {
        return expandPosition;
    }

    public void setAnimationEnabled(boolean animationEnabled) {
        this.animationEnabled = animationEnabled;
    }

    public AdResponse.AdType getPreviousAdType() {
        return previousAdType;
    }

    public void setClosing(boolean closing) {
        this.closing = closing;
    }

    public PlayerState getPlayerState() {
        return playerState;
    }

    public boolean isAnimationEnabled() {
        return animationEnabled;
    }

    public boolean isClosing() {
        return closing;
    }
}
