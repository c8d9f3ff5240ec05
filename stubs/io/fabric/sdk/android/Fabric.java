/*
 * Stand-in for the Fabric SDK (io.fabric.sdk.android), which is not served from Maven Central.
 * The app only starts its crash-reporting kits here; nothing is collected or sent.
 */
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

    private Fabric() {
    }

    /**
     * Starts the given kits; the stand-in kits have nothing to start.
     */
    public static Fabric with(Context context, Kit... kits) {
        return new Fabric();
    }
}
