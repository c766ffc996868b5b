/*
 * Drives the example application over HTTP to check the token lifecycle. A refresh issues a new
 * access token while the old one keeps passing until its stored expiry. A special-grant token is
 * refused once its expiry lies in the past, and logout accepts only an ordinary token. No test
 * waits for expiry: it moves the stored expiresTime one second into the past and writes the model
 * back.
 */
package com.garnedor.hussar.support.security.integration.authentication;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import com.garnedor.hussar.support.security.core.SecurityManager;
import com.garnedor.hussar.support.security.integration.authentication.support.HussarSecurityOAuth2Template;
import com.garnedor.hussar.support.security.plugin.oauth2.model.PastAccessTokenModel;
import com.garnedor.hussar.support.security.plugin.oauth2.model.SpecialTokenModel;

import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpHeaders;
import org.springframework.http.ResponseEntity;

/**
 * Refresh and past access tokens, special tokens, and logout.
 */
@SuppressWarnings("rawtypes")
class RefreshSpecialLogoutTest extends ExampleHttpTestSupport {

    @Autowired
    private HussarSecurityOAuth2Template template;

    /**
     * Wraps the inherited call so the refresh and logout requests carry token as an Authorization:
     * Bearer header next to the form fields.
     */
    private ResponseEntity<Map> post(String path, String token, String... form) {
        HttpHeaders headers = new HttpHeaders();
        headers.setBearerAuth(token);
        return call(path, headers, form);
    }

    @Test
    void refreshGivesANewTokenAndTheOldOnePassesUntilItsGraceEnds() {
        Map<String, Object> old = login("admin", "admin123");
        String oldToken = (String) old.get("accessToken");
        // The old access token goes in as bearer and the refresh token from the same login as a
        // form field; the new access token is read from the response data.
        String newToken = (String) data(post("/oauth2/refresh", oldToken, "refresh_token=" + old.get("refreshToken"))).get("accessToken");
        assertNotEquals(oldToken, newToken);
        assertEquals(1, data(get("/example/user", newToken)).get("userId"));
        // The replaced token still passes, so a refresh does not revoke the old token at once.
        assertEquals(true, get("/example/user", oldToken).getBody().get("success"));
        PastAccessTokenModel past = template.getPastAccessToken(oldToken);
        // One second before now ends the grace period without waiting; saving makes the change
        // visible to the next request.
        past.expiresTime = System.currentTimeMillis() - 1000;
        template.savePastAccessToken(past);
        assertRefused(get("/example/user", oldToken), "已经过期");
        // The refresh token was already spent above, so presenting it again, even alongside the
        // new access token, must be refused.
        assertRefused(post("/oauth2/refresh", newToken, "refresh_token=" + old.get("refreshToken")), "无效refresh_token");
    }

    @Test
    void specialTokenPassesTheSpecialChecks() {
        String special = (String) token("grant_type=special", "username=user", "password=user123", "client_id=web").get("accessToken");
        assertEquals(true, get("/example/user", special).getBody().get("success"));
        SpecialTokenModel model = template.getSpecialToken(special);
        model.expiresTime = System.currentTimeMillis() - 1000;
        // The expired model is written straight through the DAO under the key the template splices
        // for this token, so the next request sees the past expiry.
        SecurityManager.getDao().set(template.splicingSpecialTokenSaveKey(special), model, -1);
        assertRefused(get("/example/user", special), "过期");
    }

    @Test
    void logoutRevokesTheTokenAndItsLogin() {
        String token = accessToken("user", "user123");
        assertEquals(true, post("/oauth2/logout", token, "a=b").getBody().get("success"));
        assertRefused(get("/example/user", token), "token无效");
        String special = (String) token("grant_type=special", "username=user", "password=user123", "client_id=web").get("accessToken");
        // A special-grant token is refused by logout, unlike the ordinary token above.
        assertRefused(post("/oauth2/logout", special, "a=b"), "无效access_token");
    }
}
