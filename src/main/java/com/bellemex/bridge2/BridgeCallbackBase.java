package com.bellemex.bridge2;

import com.bellemex.bridge.context.BridgeValue;

/**
 * onCompleted does nothing unless a subclass overrides it.
 */
public abstract class BridgeCallbackBase implements BridgeCallback {

    protected BridgeValue result;

    @Override
    public void setResult(BridgeValue result)
    {
        // Each call overwrites any earlier result.
        this.result = result;
    }

    @Override
    public void onCompleted(){

    }
}
