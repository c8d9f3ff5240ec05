/*
 * Exposes a static log method to the script bridge under the name "Logger", sending controller
 * script output to the SDK debug log; RpcManager registers the descriptor built here.
 */
package com.bellemex.bridge;

import com.bellemex.bridge.descriptor.BridgeType;
import com.bellemex.bridge.descriptor.ClassDescriptor;
import com.bellemex.bridge.descriptor.MethodDescriptor;
import com.bellemex.bridge2.BridgeCallbackBase;
import com.bellemex.internal.logging.Logger;
import com.bellemex.internal.logging.LoggerFactory;

public class LoggerChannel extends BridgeCallbackBase {

    private static final Logger logger = LoggerFactory.getLogger(LoggerChannel.class);

    /**
     * Maps the script-side name "log" to the Java method of the same name, declared with the
     * STRING bridge type.
     */
    public static ClassDescriptor createChannelInfo() {
        ClassDescriptor c = new ClassDescriptor(LoggerChannel.class, "Logger");
        MethodDescriptor m = new MethodDescriptor("log", "log", BridgeType.STRING);
        c.addStaticMethod(m);
        return c;
    }

    /**
     * Writes a line of the controller script to the SDK log.
     */
    public static void log(String message) {
        logger.debug(message);
    }

}
