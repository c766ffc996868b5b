/*
 * Exercises both halves of authorization reload against the running example. The reporter writes a
 * mark key for each reported user who is logged in. The reloader, given a token, rewrites that
 * user's sessions from the latest authorization and reports the touched tokens through its
 * callback. Both are anonymous subclasses kept as plain fields, so each test first has the context
 * autowire them. The reloader always returns the shared latest DTO, which the test edits between
 * calls.
 */
package com.garnedor.hussar.support.security.integration.authentication;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garnedor.hussar.support.security.core.SecurityManager;
import com.garnedor.hussar.support.security.core.dto.LoginUserAuthorizationDTO;
import com.garnedor.hussar.support.security.core.properties.HussarReloadUserAuthorizationProperties;
import com.garnedor.hussar.support.security.core.stp.SecurityLogic;
import com.garnedor.hussar.support.security.integration.authentication.support.AbstractUserAuthorizationChangeReporter;
import com.garnedor.hussar.support.security.integration.authentication.support.AbstractUserAuthorizationReloader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;

/**
 * Marking users whose authorization changed, and reloading their sessions.
 */
class UserAuthorizationReloadTest extends ExampleHttpTestSupport {

    /**
     * Prefix of the Redis mark key; the user id is appended, as in MARK + 1.
     */
    private static final String MARK = "hussar_user_authorization_change:";

    @Autowired
    private ApplicationContext context;

    @Autowired
    private HussarReloadUserAuthorizationProperties properties;

    /**
     * Returned for every user id, so editing its roles between reload calls changes the latest
     * authorization the reloader sees.
     */
    private final LoginUserAuthorizationDTO latest = new LoginUserAuthorizationDTO();

    /**
     * Each callback adds two entries, the user id and then its tokens as a set, so comparisons
     * ignore token order.
     */
    private final List<Object> callbacks = new ArrayList<>();

    private final AbstractUserAuthorizationChangeReporter reporter = new AbstractUserAuthorizationChangeReporter() {
        @Override
        public List<Long> getUserIds(Object... args) {
            // Each argument is cast to Long, so report(1L, 999L) gives ids 1 and 999; an argument
            // of any other type throws ClassCastException.
            return Arrays.stream(args).map(Long.class::cast).collect(Collectors.toList());
        }
    };

    private final AbstractUserAuthorizationReloader reloader = new AbstractUserAuthorizationReloader() {
        @Override
        public LoginUserAuthorizationDTO generateUserLatestAuthorization(Long userId) {
            return latest;
        }

        @Override
        public void callback(Long userId, List<String> tokens) {
            callbacks.add(userId);
            callbacks.add(new HashSet<>(tokens));
        }
    };

    @Test
    void reportMarksTheUsersThatAreLoggedIn() {
        context.getAutowireCapableBeanFactory().autowireBean(reporter);
        accessToken("admin", "admin123");
        // Clears marks from earlier runs so the assertions see only this test's reports.
        redisTemplate.delete(Arrays.asList(MARK + 1, MARK + 999));
        properties.setEnable(false);
        reporter.report(1L);
        assertFalse(redisTemplate.hasKey(MARK + 1));
        properties.setEnable(true);
        reporter.report(1L, 999L);
        // getExpire answers in seconds, so the mark for user 1 must live longer than 80000
        // seconds; user 999 never logged in and gets no mark.
        assertTrue(redisTemplate.getExpire(MARK + 1) > 80000);
        assertFalse(redisTemplate.hasKey(MARK + 999));
    }

    @Test
    void reloadRewritesEverySessionOfAMarkedUser() {
        context.getAutowireCapableBeanFactory().autowireBean(reporter);
        context.getAutowireCapableBeanFactory().autowireBean(reloader);
        String first = accessToken("user", "user123");
        // With concurrent logins on, the second login keeps the first session, so user 2 has two
        // tokens to rewrite.
        SecurityManager.getConfig().setConcurrent(true);
        try {
            String second = accessToken("user", "user123");
            // Seeds a cached menu entry under user 2's login permission key so its removal can be
            // checked.
            String permissions = "hussar-token:" + SecurityLogic.splicingUserPermissions("login", 2L) + "menu";
            redisTemplate.opsForValue().set(permissions, "cached");
            redisTemplate.delete(MARK + 2);
            latest.setRoleIds(Collections.singletonList(2L));
            latest.setPermissions(Collections.singletonList("example:user"));
            // User 2 is unmarked here, so the reload makes no callback.
            reloader.reload(first);
            assertTrue(callbacks.isEmpty());
            reporter.report(2L);
            // Once marked, the reload calls back for user 2, but with an empty token set while the
            // latest roles are still [2].
            reloader.reload(first);
            assertEquals(Arrays.asList(2L, new HashSet<>()), callbacks);
            latest.setRoleIds(Collections.singletonList(7L));
            callbacks.clear();
            // With the latest roles changed to [7], the reload names both tokens in the callback.
            reloader.reload(first);
            assertEquals(Arrays.asList(2L, new HashSet<>(Arrays.asList(first, second))), callbacks);
            // The second session, not the token passed to reload, now reports role 7, so every
            // session of the user was rewritten.
            assertEquals(Collections.singletonList(7), ((Map<?, ?>) data(get("/example/user", second)).get("extendUserMap")).get("rolesList"));
            assertFalse(redisTemplate.hasKey(MARK + 2));
            assertFalse(redisTemplate.hasKey(permissions));
        } finally {
            // The concurrent flag is static shared config, so it is turned off again even when an
            // assertion fails.
            SecurityManager.getConfig().setConcurrent(false);
        }
    }
}
