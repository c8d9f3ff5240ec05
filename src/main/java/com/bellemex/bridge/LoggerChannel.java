package com.bellemex.bridge;

import com.bellemex.bridge.descriptor.BridgeType;
import com.bellemex.bridge.descriptor.ClassDescriptor;
import com.bellemex.bridge.descriptor.MethodDescriptor;
import com.bellemex.bridge2.BridgeCallbackBase;

public class LoggerChannel extends BridgeCallbackBase {

    public static ClassDescriptor createChannelInfo() {
        ClassDescriptor c = new ClassDescriptor(LoggerChannel.class, "Logger");
        MethodDescriptor m = new MethodDescriptor("log", "log", BridgeType.STRING);
        c.addStaticMethod(m);
        return c;
    }

}
