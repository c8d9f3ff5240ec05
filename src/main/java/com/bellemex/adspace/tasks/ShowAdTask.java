package com.bellemex.adspace.tasks;

import com.bellemex.adcontrol.AdSpaceView;
import com.bellemex.internal.layout.AnimationHolder;
import com.bellemex.internal.layout.Geometry;

/**
 * Starts the exit animation on the view switcher, applies geometry, reports the collapse position and
 * offsets, then resumes the ad.
 */
public class ShowAdTask implements Runnable {

    private AdSpaceView adSpace;

    public ShowAdTask(AdSpaceView adSpace){
        this.adSpace = adSpace;
    }

    @Override
    public void run() {
        final AnimationHolder holder = adSpace.getState().getAnimationHolder();
        final Geometry geometry = adSpace.getState().getGeometry();

        // The animation is optional, and layout and notification still run without it.
        if (holder != null && holder.getExitAnimation() != null) {
            adSpace.getViewSwitcher().startAnimation(holder.getExitAnimation());
        }

        adSpace.applyGeometry(geometry);
        adSpace.requestLayoutAll();
        adSpace.notifyPositionChanged(adSpace.getState().getAdSpaceDelegate().getCollapsePosition(), geometry.getOffsetX(),
                geometry.getOffsetY());
        adSpace.resumeAd();
    }
}
