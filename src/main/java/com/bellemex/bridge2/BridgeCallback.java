package com.bellemex.bridge2;

import com.bellemex.bridge.context.RpcChannel;

/**
 * Implemented by BridgeCallbackBase, which stores the result for subclasses.
 */
public interface BridgeCallback {

    public void setResult(RpcChannel result);

    public void onCompleted();
}
