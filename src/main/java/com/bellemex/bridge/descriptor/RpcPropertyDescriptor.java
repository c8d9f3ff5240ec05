package com.bellemex.bridge.descriptor;

/**
 * A property of a bridged class: its script name, access, the Java setter that receives values
 * set by scripts, and the value's type.
 */
public class RpcPropertyDescriptor {

    private final String name;
    private final Access access;
    private final String setterName;
    private final BridgeType type;

    public RpcPropertyDescriptor(String name, Access access, String setterName, BridgeType type) {
        this.name = name;
        this.access = access;
        this.setterName = setterName;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public Access getAccess() {
        return access;
    }

    public String getSetterName() {
        return setterName;
    }

    public BridgeType getType() {
        return type;
    }
}
