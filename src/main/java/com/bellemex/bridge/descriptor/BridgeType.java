package com.bellemex.bridge.descriptor;

/**
 * Script-side type of a method parameter or property value; BridgeTypeMapper gives the Java class
 * each one arrives as. INSTANCE values travel as bridge references and are handed to Java as the
 * referenced instance.
 */
public enum BridgeType {
    STRING, NUMBER, ARRAY, HASHMAP, BOOLEAN, INSTANCE
}
