/*
 * Stores the provisioner's session key index in the script engine when one exists. It also saves
 * the current location if tracking is available and permitted, and then flushes pending errors.
 */
package com.bellemex.adspace.tasks;

import com.bellemex.adcontrol.AdSpaceView;
import com.bellemex.internal.ad.Provisioner;

public class SessionSaveTask implements Runnable {

    private AdSpaceView adSpace;

    public SessionSaveTask(AdSpaceView adSpace){
        this.adSpace = adSpace;
    }

    @Override
    public void run() {
        final String sessionKeyIndex = Provisioner.getInstance(
                adSpace.getState().getScriptEngine()).getSessionKeyIndex();

        // When the index is null, nothing is put and the engine is left unchanged.
        if (sessionKeyIndex != null) {
            adSpace.getState().getScriptEngine().put("sessionKeyIndex", sessionKeyIndex);
        }

        // Location is saved only when a tracker exists and the permission check passes.
        if (adSpace.getLocationTracker() != null && adSpace.hasLocationPermission()) {
            adSpace.getLocationTracker().saveLocation();
        }

        // Pending errors are flushed on every run, whatever the earlier checks found.
        adSpace.flushPendingErrors();
    }
}
