/*
 * Maps bridge type descriptors to the Java classes that stand for them, keeping input order, and
 * returns the result as a Class array.
 */
package com.bellemex.bridge2;

import com.bellemex.bridge.descriptor.BridgeType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BridgeTypeMapper {
    /**
     * Wraps the single type in a one-element list and reuses the list overload.
     */
    static public Class[] toClassArray(BridgeType type) {
        List<BridgeType> list = new ArrayList<BridgeType>();
        list.add(type);
        return toClassArray(list);
    }

    static public Class[] toClassArray(List<BridgeType> bridgeTypes) {
        List<Class> types = new ArrayList<>();
        // A value that matches no case below adds nothing, so the array can be shorter than the
        // input. An empty list gives an empty array.
        for(BridgeType bridgeType : bridgeTypes) {
            switch (bridgeType) {
                case STRING:
                    types.add(String.class);
                    break;
                case NUMBER:
                    types.add(Number.class);
                    break;
                case ARRAY:
                    types.add(Object[].class);
                    break;
                case HASHMAP:
                    types.add(HashMap.class);
                    break;
                case BOOLEAN:
                    types.add(Boolean.class);
                    break;
                case INSTANCE:
                    // Adds the runtime class of the INSTANCE constant itself, not a value type
                    // such as String or Number.
                    types.add(BridgeType.INSTANCE.getClass());
                    break;
            }
        }

        Class[] classArray = new Class[types.size()];
        return types.toArray(classArray);
    }

}
