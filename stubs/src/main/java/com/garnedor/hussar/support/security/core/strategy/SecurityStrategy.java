// Stand-in for the security core module: hooks that an application may replace.
package com.garnedor.hussar.support.security.core.strategy;

import java.lang.reflect.Method;
import java.util.function.Consumer;

public final class SecurityStrategy {

    public static final SecurityStrategy me = new SecurityStrategy();

    /**
     * Checks the authentication annotations of a handler method; by default there are none to check.
     */
    public Consumer<Method> checkMethodAuthenticatonAnnotation = method -> { };

    private SecurityStrategy() {
    }
}
