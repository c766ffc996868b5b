// Stand-in for the platform core module: exception helpers.
package com.garnedor.hussar.platform.core.utils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.UndeclaredThrowableException;

import javax.servlet.ServletException;

public final class ExceptionUtil {

    private ExceptionUtil() {
    }

    /**
     * Returns the exception that wrapper exceptions (reflection, proxies, servlets) carry inside.
     */
    public static Throwable unwrap(Throwable throwable) {
        Throwable unwrapped = throwable;
        while ((unwrapped instanceof InvocationTargetException || unwrapped instanceof UndeclaredThrowableException
                || unwrapped instanceof ServletException) && unwrapped.getCause() != null) {
            unwrapped = unwrapped.getCause();
        }
        return unwrapped;
    }
}
