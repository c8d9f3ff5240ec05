package com.bellemex.adspace.tasks;

import com.bellemex.adcontrol.AdSpaceView;
import com.bellemex.internal.layout.AnimationHolder;
import com.bellemex.internal.layout.Geometry;

/**
 * Starts the enter animation, applies the expanded size (the geometry's width and height rather
 * than its offsets), reports the expand position with that size, and pauses the ad.
 */
public class HideAdTask implements Runnable {

    private AdSpaceView adSpace;

    public HideAdTask(AdSpaceView adSpace){
        this.adSpace = adSpace;
    }

    @Override
    public void run() {

        final AnimationHolder holder = adSpace.getState().getAnimationHolder();

        if (holder != null && holder.getEnterAnimation() != null) {
            adSpace.getAdSpace().startAnimation(holder.getEnterAnimation());
        }

        final Geometry geometry = adSpace.getState().getGeometry();
        final Geometry expanded = new Geometry();
        expanded.setOffsetX(geometry.getWidth());
        expanded.setOffsetY(geometry.getHeight());
        expanded.setRotation(geometry.getRotation());
        adSpace.applyGeometry(expanded);
        adSpace.requestLayoutAll();
        adSpace.notifyAdDirection(adSpace.getState().getAdSpaceDelegate().getExpandPosition(), geometry.getWidth(),
                geometry.getHeight());
        adSpace.pauseAd();
    }
}
