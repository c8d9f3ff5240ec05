package com.bellemex.bridge2;

import com.bellemex.bridge.context.BridgeValue;
import com.bellemex.bridge.descriptor.CallContext;
import com.bellemex.bridge.descriptor.ClassDescriptor;
import com.bellemex.bridge.descriptor.MethodDescriptor;
import com.bellemex.bridge.descriptor.PropertyGetter;
import com.bellemex.message.Request;
import com.bellemex.message.Response;

/**
 * The unnamed class of an ad web view's channel: answers the page's ".handshake" request with an
 * empty result, as RpcManager does on the controller channel.
 */
public class Defaults extends BridgeCallbackBase {

    public static ClassDescriptor getBridgeDefinition() {
        ClassDescriptor defaults = new ClassDescriptor(Defaults.class, "");
        defaults.addStaticMethod(new MethodDescriptor("handshake", new PropertyGetter() {
            @Override
            public void handle(BridgeValue bridge, CallContext callContext, MethodDescriptor method, Request request) {
                Response response = request.toResponse();
                response.setResult("");
                request.getSession().send(response, null);
            }
        }));
        return defaults;
    }
}
