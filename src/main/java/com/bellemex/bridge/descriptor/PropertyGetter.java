package com.bellemex.bridge.descriptor;

import com.bellemex.bridge.context.BridgeValue;
import com.bellemex.message.Request;

/**
 * Native handler of a bridged method. It answers the request itself, through
 * request.getSession(), at once or later. callContext is the called instance, or null for a static
 * call.
 */
public interface PropertyGetter {
    void handle(BridgeValue bridge, CallContext callContext, MethodDescriptor method, Request request);
}
