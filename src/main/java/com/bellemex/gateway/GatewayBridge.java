package com.bellemex.gateway;

import com.bellemex.bridge.descriptor.BridgeType;
import com.bellemex.bridge.descriptor.ClassDescriptor;
import com.bellemex.bridge.descriptor.MethodDescriptor;
import com.bellemex.listener3.AbstractChannelListener;

/**
 * "wisper.Gateway": a nested channel over the controller channel. Text the script passes to
 * message() is handled by the gateway's own channel, and that channel's answers come back to the
 * script as "message" events of the gateway instance.
 */
public class GatewayBridge extends AbstractChannelListener {

    public static ClassDescriptor describe() {
        ClassDescriptor c = new ClassDescriptor(GatewayBridge.class, "wisper.Gateway");
        c.addInstanceMethod(new MethodDescriptor("message", "message", BridgeType.STRING));
        return c;
    }

    public void message(String text) {
        if (getChannel() != null) {
            getChannel().handleMessage(text);
        }
    }

    @Override
    protected void handleText(String text) {
        if (getParent() != null) {
            getParent().sendEvent(this, "message", text);
        }
    }
}
