package com.bellemex.bridge2;

import com.bellemex.bridge.context.BridgeValue;

/**
 * Implemented by BridgeCallbackBase, which stores the channel for subclasses.
 */
public interface BridgeCallback {

    public void onRegistered(BridgeValue channel);

    public void onCompleted();
}
