/*
 * Tests the client_credentials grant for the example's "web" client: the token lists the paths its
 * scope allows, passes on those paths, and is refused elsewhere. The last test compares a client
 * that keeps past tokens with a copy that does not.
 */
package com.garnedor.hussar.support.security.integration.authentication;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.garnedor.hussar.platform.core.support.service.dto.ClientModelDetails;
import com.garnedor.hussar.support.cache.util.HussarFixedCacheUtil;
import com.garnedor.hussar.support.security.integration.authentication.constants.SecurityConstants;

import java.util.Collections;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.http.HttpHeaders;
import org.springframework.http.ResponseEntity;

/**
 * Client tokens, their scopes and permissions, and past client tokens.
 */
@SuppressWarnings("rawtypes")
class ClientTokenTest extends ExampleHttpTestSupport {

    private String clientToken(String clientId) {
        // Issues a client token for the given client id with the shared secret and scope all,
        // failing the test if the grant is refused.
        return (String) token("grant_type=client_credentials", "client_id=" + clientId, "client_secret=web-secret", "scope=all").get("clientToken");
    }

    @Test
    void clientCredentialsIssueATokenWithTheScopePaths() {
        Map<String, Object> token = token("grant_type=client_credentials", "client_id=web", "client_secret=web-secret", "scope=all");
        // Scope all maps to the single path /example/user in the token's permissions.
        assertEquals(Collections.singletonList("/example/user"), token.get("permissions"));
    }

    @Test
    void clientTokenPassesOnItsPaths() {
        assertEquals(true, get("/example/user", clientToken("web")).getBody().get("success"));
    }

    @Test
    void clientTokenIsRefusedOutsideItsScopeAndPaths() {
        // An unknown scope and a wrong secret are each refused at the token endpoint, before any
        // token is issued.
        assertRefused(call("/oauth2/token", new HttpHeaders(), "grant_type=client_credentials", "client_id=web", "client_secret=web-secret", "scope=admin"), "不存在scope=[admin]");
        assertRefused(call("/oauth2/token", new HttpHeaders(), "grant_type=client_credentials", "client_id=web", "client_secret=wrong", "scope=all"), "无效client_secret");
        // /test/open is not among the client token's paths, so it is refused by URL even though
        // the token itself is valid.
        assertRefused(get("/test/open", clientToken("web")), "无权访问url=[/test/open]");
    }

    @Test
    void pastClientTokenPassesAndHandsOnTheNewOne() {
        String old = clientToken("web");
        // A second grant for the same client makes the first token a past one.
        String current = clientToken("web");
        ResponseEntity<Map> response = get("/example/user", old);
        assertEquals(true, response.getBody().get("success"));
        // The old token still passes, and the response hands on the current one in the
        // client_token header.
        assertEquals(current, response.getHeaders().getFirst("client_token"));
        // Reads the cached web client, renames it to "plain" without past tokens, and stores it
        // under its own key, so the two clients share secret and scope.
        ClientModelDetails plain = HussarFixedCacheUtil.get(SecurityConstants.SECURITY_CLIENT_CACHE_NAME, SecurityConstants.SECURITY_CLIENT_CACHE_KEY + ":web");
        plain.setClientId("plain");
        plain.setSavePastClientToken(false);
        HussarFixedCacheUtil.put(SecurityConstants.SECURITY_CLIENT_CACHE_NAME, SecurityConstants.SECURITY_CLIENT_CACHE_KEY + ":plain", plain);
        old = clientToken("plain");
        clientToken("plain");
        // Without saved past tokens, the older plain token is invalid once a newer one exists.
        assertRefused(get("/example/user", old), "token无效");
    }
}
