/*
 * Holds what the bridge knows of one bridged class: the Java class, its mapping name, and three
 * name-keyed tables that BridgeValue consults when it dispatches static calls, instance calls and
 * property sets. Each add method keys its entry by the entry's own name, so a later entry with the
 * same name replaces the earlier one. Lookups return null for unknown names.
 */
package com.bellemex.bridge.descriptor;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A bridged class: the Java class, the name scripts know it by (its mapping name), and its static
 * methods, instance methods and properties. addMethod makes a method callable both ways.
 */
public class ClassDescriptor {

    private final Class<?> describedClass;
    private final String mappingName;
    /**
     * Static and instance methods are kept in separate tables, so the same script name can mean
     * different descriptors for static and instance calls.
     */
    private final Map<String, MethodDescriptor> staticMethods = new HashMap<>();
    private final Map<String, MethodDescriptor> instanceMethods = new HashMap<>();
    private final Map<String, RpcPropertyDescriptor> properties = new LinkedHashMap<>();

    public ClassDescriptor(Class<?> describedClass, String mappingName) {
        this.describedClass = describedClass;
        this.mappingName = mappingName;
    }

    /**
     * The same MethodDescriptor object is placed in both tables, so a handler set on it later
     * applies to static and instance calls alike.
     */
    public void addMethod(MethodDescriptor method) {
        addStaticMethod(method);
        addInstanceMethod(method);
    }

    public void addStaticMethod(MethodDescriptor method) {
        staticMethods.put(method.getName(), method);
    }

    public void addInstanceMethod(MethodDescriptor method) {
        instanceMethods.put(method.getName(), method);
    }

    public void addProperty(RpcPropertyDescriptor property) {
        properties.put(property.getName(), property);
    }

    public String getMappingName() {
        return mappingName;
    }

    public Class<?> getDescribedClass() {
        return describedClass;
    }

    public MethodDescriptor getStaticMethod(String name) {
        return staticMethods.get(name);
    }

    public MethodDescriptor getInstanceMethod(String name) {
        return instanceMethods.get(name);
    }

    public RpcPropertyDescriptor getProperty(String name) {
        return properties.get(name);
    }
}
