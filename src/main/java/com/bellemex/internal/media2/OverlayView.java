package com.bellemex.internal.media2;

import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The script media objects (wisp.ai.Audio / wisp.ai.Video) of one ad space, so that the ad space
 * can pause, resume, stop and release their playback together.
 */
public class OverlayView {

    private final Map<AudioRpcController, Integer> controllers = new LinkedHashMap<AudioRpcController, Integer>();

    public void register(AudioRpcController controller, int id) {
        Log.d("OverlayView", "Registered media object " + id);
        controllers.put(controller, id);
    }

    public void pause() {
        for (AudioRpcController controller : controllers.keySet()) {
            controller.onAdSpacePaused();
        }
    }

    public void resume() {
        for (AudioRpcController controller : controllers.keySet()) {
            controller.onAdSpaceResumed();
        }
    }

    public void stopPlayback() {
        for (AudioRpcController controller : controllers.keySet()) {
            controller.stop();
        }
    }

    /**
     * Ends every registered object's engine and forgets them.
     */
    public void release() {
        for (AudioRpcController controller : controllers.keySet()) {
            controller.onCompleted();
        }
        controllers.clear();
    }
}
