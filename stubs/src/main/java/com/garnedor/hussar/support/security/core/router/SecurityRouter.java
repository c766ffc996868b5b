// Stand-in for the security core module: matches request paths against Ant patterns.
package com.garnedor.hussar.support.security.core.router;

import com.garnedor.hussar.support.security.core.context.SecurityHolder;

import java.util.Arrays;
import java.util.List;

import org.springframework.util.AntPathMatcher;

public final class SecurityRouter {

    private static final AntPathMatcher MATCHER = new AntPathMatcher();

    private SecurityRouter() {
    }

    public static boolean isMatch(String pattern, String path) {
        return MATCHER.match(pattern, path);
    }

    public static boolean isMatchCurrURI(List<String> patterns) {
        String path = SecurityHolder.getRequest().getRequestPath();
        return patterns.stream().anyMatch(pattern -> isMatch(pattern, path));
    }

    /**
     * Runs the check given to the result only when the current path matches a pattern.
     */
    public static Check match(String[] patterns) {
        boolean matched = isMatchCurrURI(Arrays.asList(patterns));
        return action -> {
            if (matched) {
                action.run();
            }
        };
    }

    public interface Check {
        void check(Runnable action);
    }
}
