package com.bellemex.bridge2;

import com.bellemex.bridge.context.BridgeValue;

/**
 * Implemented by BridgeCallbackBase, which stores the result for subclasses.
 */
public interface BridgeCallback {

    public void setResult(BridgeValue result);

    public void onCompleted();
}
