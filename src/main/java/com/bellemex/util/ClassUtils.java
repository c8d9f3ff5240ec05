package com.bellemex.util;

/**
 * Class checks for the wire-message conversion.
 */
public class ClassUtils {

    /**
     * True for the primitive classes and their wrappers (int and Integer, boolean and Boolean, ...).
     */
    public static boolean isPrimitiveType(Class<?> cls) {
        return cls.isPrimitive()
                || cls == Boolean.class || cls == Character.class || cls == Byte.class
                || cls == Short.class || cls == Integer.class || cls == Long.class
                || cls == Float.class || cls == Double.class;
    }
}
