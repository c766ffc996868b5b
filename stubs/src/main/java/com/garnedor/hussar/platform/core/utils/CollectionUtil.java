// Stand-in for the platform core module: collection helpers.
package com.garnedor.hussar.platform.core.utils;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public final class CollectionUtil {

    private CollectionUtil() {
    }

    @SafeVarargs
    public static <T> List<T> ofImmutableList(T... items) {
        return Collections.unmodifiableList(Arrays.asList(items));
    }
}
