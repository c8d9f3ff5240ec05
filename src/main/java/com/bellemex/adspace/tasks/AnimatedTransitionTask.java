/*
 * Tears down the showing ad only once. It marks the ad hidden, stops sound, web view loading and
 * overlay playback, then either plays the stored exit animation or resets the ad at once. When the
 * animation runs, an inner listener reports open and layout at its start, and placement, close and
 * a reset at its end. On both paths resetAd is the final step.
 */
package com.bellemex.adspace.tasks;

import android.view.animation.Animation;
import android.view.animation.AnimationSet;

import com.bellemex.adcontrol.AdSpaceView;
import com.bellemex.adspace.model.ViewRect;
import com.bellemex.internal.interfaces.WSAnimationListener;
import com.bellemex.internal.layout.AnimationHolder;
import com.bellemex.internal.layout.Geometry;
import com.bellemex.internal.media2.OverlayView;
import com.bellemex.internal.view.ModalAdView;

public class AnimatedTransitionTask implements Runnable {

    private AdSpaceView adSpace;

    public AnimatedTransitionTask(AdSpaceView adSpace){
        this.adSpace = adSpace;
    }

    @Override
    public void run() {
        // The hidden flag is the once-only guard: a second run returns here without touching
        // sound, views or animation.
        if (adSpace.getAdHidden()) {
            return;
        }

        try {
            // The flag is set before any other step, so a later step that throws cannot let a
            // repeated run start the teardown again.
            adSpace.setAdHidden(true);

            // Only a non-modal ad space sends the started notification at this point.
            if(adSpace.isModal() == false) {
                adSpace.notifyAdStarted();
            }

            adSpace.stopSound();

            ModalAdView curBanner = adSpace.getCurrentAdView();
            ModalAdView nextBanner = adSpace.getNextAdView();

            OverlayView view = adSpace.getJsRequestHandler();

            if (curBanner.getWSWebView() != null) {
                curBanner.getWSWebView().stopLoading();
            }

            if (nextBanner.getWSWebView() != null) {
                nextBanner.getWSWebView().stopLoading();
            }

            if (view != null) {
                view.stopPlayback();
                view.release();
            }

            final AnimationHolder holder = adSpace.getState().getAnimationHolder();

            // The exit animation plays only when the ad is expanded, an exit set exists and the
            // current web view is present and not destroyed. If any check fails, the ad is reset
            // at once and the listener's notifications are not sent.
            if (adSpace.isShowingExpanded()
                    && holder != null
                    && holder.getExitSet() != null
                    && curBanner.getWSWebView() != null
                    && curBanner.getWSWebView().isDestroyed() == false) {
                AnimationSet set = holder.getExitSet();
                set.setAnimationListener(new TransitionListener());
                adSpace.startAnimation(set);
            } else {
                adSpace.resetAd();
            }
        } catch (Exception e) {
        }
    }

    private class TransitionListener extends WSAnimationListener {

        /**
         * This field is read once, when the listener is created in run, and both callbacks use it.
         */
        ViewRect viewSize = adSpace.getState().getAdSpaceLayout();

        @Override
        public void onAnimationEnd(Animation animation) {
            Geometry geometry = adSpace.getState().getGeometry();
            adSpace.notifyAdPlacement(geometry.getOffsetX(), geometry.getOffsetY(), viewSize.getY(), viewSize.getX());
            adSpace.notifyAdClosed();
            adSpace.resetAd();
        }

        @Override
        public void onAnimationStart(Animation animation) {
            Geometry geometry = adSpace.getState().getGeometry();
            adSpace.notifyAdOpened();
            adSpace.notifyAdLayout(geometry.getOffsetX(), geometry.getOffsetY(), viewSize.getY(), viewSize.getX());
        }

    }
}
