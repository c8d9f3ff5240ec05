/*
 * Forwards the four view-switch callbacks to the controller one to one: dismissed to
 * notifyAdClosed, dismissing to notifyAdOpened, presented to notifyAdHiding, and presenting to
 * notifyAdShowing.
 */
package com.bellemex.listener;

import com.bellemex.adcontrol.AdSpaceView;
import com.bellemex.internal.interfaces.NoneAnimatedAdViewSwitchListener;

public class AdViewSwitchHandler implements NoneAnimatedAdViewSwitchListener {

    private AdSpaceView controller;

    public AdViewSwitchHandler(AdSpaceView controller) {
        this.controller = controller;
    }

    @Override
    public void onAdDismissed() {
        controller.notifyAdClosed();
    }

    @Override
    public void onAdDismissing() {
        controller.notifyAdOpened();
    }

    @Override
    public void onAdPresented() {
        controller.notifyAdHiding();
    }

    @Override
    public void onAdPresenting() {
        controller.notifyAdShowing();
    }
}
