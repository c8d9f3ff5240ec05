/*
 * Passes MRAID expand, collapse and resize callbacks to the controller, forwarding position and
 * size unchanged.
 */
package com.bellemex.listener;

import com.bellemex.adcontrol.AdSpaceView;
import com.bellemex.adspace.model.ViewPosition;
import com.bellemex.internal.interfaces.WSMraidActionListener;

public class MraidActionHandler implements WSMraidActionListener {

    private AdSpaceView controller;

    public MraidActionHandler(AdSpaceView controller) {
        this.controller = controller;
    }

    @Override
    public void onExpanded(ViewPosition position, int width, int height) {
        controller.notifyAdDirection(position, width, height);
    }

    @Override
    public void onCollapsed(ViewPosition position, int width, int height) {
        // A collapse is forwarded only while the controller reports the ad as not hidden;
        // otherwise it is dropped.
        if (!controller.getAdHidden()) {
            controller.notifyPositionChanged(position, width, height);
        }
    }

    @Override
    public void onResized(int newWidth, int newHeight) {
        controller.notifyDimensions(newWidth, newHeight);
    }
}
