package com.bellemex.bridge.descriptor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A bridged method: the script name and either the Java method (found by reflection, its
 * parameters typed by paramTypes) or a handler that answers the call itself.
 */
public class MethodDescriptor {

    private final String name;
    private final String javaName;
    private final List<BridgeType> paramTypes;
    private PropertyGetter handler;

    public MethodDescriptor(String name, String javaName, BridgeType... paramTypes) {
        this.name = name;
        this.javaName = javaName;
        this.paramTypes = new ArrayList<>(Arrays.asList(paramTypes));
    }

    public MethodDescriptor(String name, PropertyGetter handler) {
        this(name, name);
        this.handler = handler;
    }

    public void setHandler(PropertyGetter handler) {
        this.handler = handler;
    }

    public PropertyGetter getHandler() {
        return handler;
    }

    public String getName() {
        return name;
    }

    public String getJavaName() {
        return javaName;
    }

    public List<BridgeType> getParamTypes() {
        return paramTypes;
    }
}
