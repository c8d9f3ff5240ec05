package com.bellemex.bridge.descriptor;

/**
 * A registered instance: the reference scripts address it by, the Java object and its class
 * descriptor.
 */
public class CallContext {

    private final String reference;
    private final Object instance;
    private final ClassDescriptor descriptor;

    public CallContext(String reference, Object instance, ClassDescriptor descriptor) {
        this.reference = reference;
        this.instance = instance;
        this.descriptor = descriptor;
    }

    public String getReference() {
        return reference;
    }

    public Object getInstance() {
        return instance;
    }

    public ClassDescriptor getDescriptor() {
        return descriptor;
    }
}
