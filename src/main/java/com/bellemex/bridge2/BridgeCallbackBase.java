/*
 * Base for bridge callbacks: it keeps the channel passed at registration in a protected field for
 * subclasses and gives onCompleted an empty default.
 */
package com.bellemex.bridge2;

import com.bellemex.bridge.context.BridgeValue;

public abstract class BridgeCallbackBase implements BridgeCallback {

    /**
     * Null until onRegistered runs.
     */
    protected BridgeValue channel;

    @Override
    public void onRegistered(BridgeValue channel)
    {
        // Each call overwrites any earlier channel.
        this.channel = channel;
    }

    @Override
    public void onCompleted(){

    }
}
