package com.bellemex.bridge2;

import com.bellemex.bridge.context.RpcChannel;

/**
 * onCompleted does nothing unless a subclass overrides it.
 */
public abstract class BridgeCallbackBase implements BridgeCallback {

    protected RpcChannel result;

    @Override
    public void setResult(RpcChannel result)
    {
        // Each call overwrites any earlier result.
        this.result = result;
    }

    @Override
    public void onCompleted(){

    }
}
