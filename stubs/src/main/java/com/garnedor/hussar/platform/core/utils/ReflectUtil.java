// Stand-in for the platform core module: reflection helpers.
package com.garnedor.hussar.platform.core.utils;

import java.lang.reflect.Method;

public final class ReflectUtil {

    private ReflectUtil() {
    }

    /**
     * Finds a declared method of the class or of its superclasses, or null.
     */
    public static Method getMethod(Class<?> type, String name, Class<?>... parameterTypes) {
        for (Class<?> current = type; current != null; current = current.getSuperclass()) {
            try {
                return current.getDeclaredMethod(name, parameterTypes);
            } catch (NoSuchMethodException e) {
                // look in the superclass
            }
        }
        return null;
    }
}
