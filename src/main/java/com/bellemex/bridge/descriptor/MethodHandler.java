package com.bellemex.bridge.descriptor;

import com.bellemex.bridge.context.RpcChannel;
import com.bellemex.message.Request;

/**
 * Native handler of a bridged method. It answers the request itself, through
 * request.getSession(), at once or later. callContext is the called instance, or null for a static
 * call.
 */
public interface MethodHandler {
    void handle(RpcChannel bridge, CallContext callContext, MethodDescriptor method, Request request);
}
