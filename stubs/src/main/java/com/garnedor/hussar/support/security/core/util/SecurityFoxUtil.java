// Stand-in for the security core module: string helpers.
package com.garnedor.hussar.support.security.core.util;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

public final class SecurityFoxUtil {

    private SecurityFoxUtil() {
    }

    /**
     * Splits a comma-separated text into its trimmed, non-empty parts.
     */
    public static List<String> convertStringToList(String text) {
        return Arrays.stream((text == null ? "" : text).split(",")).map(String::trim).filter(part -> !part.isEmpty()).collect(Collectors.toList());
    }
}
