package com.bellemex.bridge2;

import com.bellemex.bridge.context.RpcChannel;

/**
 * onCompleted does nothing unless a subclass overrides it.
 */
public abstract class BridgeCallbackBase implements BridgeCallback {

    protected RpcChannel channel;

    @Override
    public void onRegistered(RpcChannel channel)
    {
        // Each call overwrites any earlier channel.
        this.channel = channel;
    }

    @Override
    public void onCompleted(){

    }
}
