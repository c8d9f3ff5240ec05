/*
 * Applies a requested width and height to the ad's web view, then requests layout on everything so
 * the new size takes effect.
 */
package com.bellemex.adspace.tasks;

import com.bellemex.adcontrol.AdSpaceView;

public class ResizeTask implements Runnable {

    private int width;
    private int height;
    private AdSpaceView adSpace;

    public ResizeTask(AdSpaceView adSpace, int width, int height) {
        this.adSpace = adSpace;
        this.width = width;
        this.height = height;
    }

    @Override
    public void run() {
            adSpace.setWebViewSize(width, height);

            adSpace.requestLayoutAll();
        }
}
