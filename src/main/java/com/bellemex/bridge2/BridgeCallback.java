package com.bellemex.bridge2;

import com.bellemex.bridge.context.RpcChannel;

/**
 * Implemented by BridgeCallbackBase, which stores the channel for subclasses.
 */
public interface BridgeCallback {

    public void onRegistered(RpcChannel channel);

    public void onCompleted();
}
