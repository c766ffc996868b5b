/*
 * Checks how login tickets govern their access tokens. Without concurrent logins, a second login
 * of the same account makes the first token refused. With them on, deleting the first ticket's
 * Redis key and logging in again leaves the first access token unstored. Listener calls for
 * another type leave an ordinary token in place. The concurrent flag lives on static shared
 * config, so a test that turns it on resets it in finally.
 */
package com.garnedor.hussar.support.security.integration.authentication;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.garnedor.hussar.support.security.core.SecurityManager;
import com.garnedor.hussar.support.security.core.stp.SecurityUtil;
import com.garnedor.hussar.support.security.integration.authentication.listener.SecurityPrivateListenerImpl;
import com.garnedor.hussar.support.security.integration.authentication.support.HussarSecurityOAuth2Template;

import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Displaced and expired logins revoke their access tokens.
 */
class SessionListenerTest extends ExampleHttpTestSupport {

    @Autowired
    private HussarSecurityOAuth2Template template;

    @Autowired
    private SecurityPrivateListenerImpl listener;

    @Test
    void secondLoginDisplacesTheFirst() {
        String first = accessToken("admin", "admin123");
        String second = accessToken("admin", "admin123");
        assertRefused(get("/example/user", first), "token无效");
        assertEquals(1, data(get("/example/user", second)).get("userId"));
    }

    @Test
    void expiredLoginTicketRevokesItsAccessToken() {
        // Concurrent logins keep the first session alive past the second login, so only the
        // deleted ticket can account for the first token disappearing.
        SecurityManager.getConfig().setConcurrent(true);
        try {
            Map<String, Object> first = login("user", "user123");
            // Removes the first ticket's key, spliced by the default security logic under the
            // hussar-token: prefix, as if the ticket had expired.
            redisTemplate.delete("hussar-token:" + SecurityUtil.securityLogic.splicingKeyTokenValue((String) first.get("loginTicket")));
            String second = accessToken("user", "user123");
            assertNull(template.getAccessToken((String) first.get("accessToken")));
            assertNotNull(template.getAccessToken(second));
        } finally {
            SecurityManager.getConfig().setConcurrent(false);
        }
    }

    @Test
    void specialLoginsRevokeSpecialTokensAndOtherTypesOnlyLog() {
        String first = (String) token("grant_type=special", "username=user", "password=user123", "client_id=web").get("accessToken");
        // A second special login of the same user displaces the first special token.
        token("grant_type=special", "username=user", "password=user123", "client_id=web");
        assertRefused(get("/example/user", first), "token无效");
        String token = accessToken("user", "user123");
        // Both events are raised by hand for this ordinary token with other as the last argument;
        // the token must still be stored afterwards.
        listener.displacement("web", "2", "ticket", token, "other");
        listener.expireToken("web", "2", "ticket", token, "other");
        assertNotNull(template.getAccessToken(token));
    }
}
