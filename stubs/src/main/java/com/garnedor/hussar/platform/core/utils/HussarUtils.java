// Stand-in for the platform core module: null and emptiness checks, equality and bean copy.
package com.garnedor.hussar.platform.core.utils;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Map;
import java.util.Objects;

import org.springframework.beans.BeanUtils;

public final class HussarUtils {

    private HussarUtils() {
    }

    public static boolean isEmpty(Object value) {
        if (value == null) {
            return true;
        }
        if (value instanceof CharSequence) {
            return ((CharSequence) value).length() == 0;
        }
        if (value instanceof Collection) {
            return ((Collection<?>) value).isEmpty();
        }
        if (value instanceof Map) {
            return ((Map<?, ?>) value).isEmpty();
        }
        return value.getClass().isArray() && Array.getLength(value) == 0;
    }

    public static boolean isNotEmpty(Object value) {
        return !isEmpty(value);
    }

    public static boolean equals(Object first, Object second) {
        return Objects.equals(first, second);
    }

    /**
     * Copies the bean properties of source onto target; a null source leaves target as it is.
     */
    public static void copy(Object source, Object target) {
        if (source != null) {
            BeanUtils.copyProperties(source, target);
        }
    }
}
