package com.bellemex.internal.linking;

import org.json.JSONObject;

/**
 * An interface to an object that can be used to be notified about a link result.
 */
public interface LinkCallback {

    /**
     * Called when a link request has been handled and returned a result.
     * @param result the parsed response, or null if the request failed
     */
    void onLinkResult(JSONObject result);
}
