/*
 * Tests, over real HTTP against the example application, that the security beans start and that a
 * password grant yields a token carrying the user id. They also check that the token check accepts
 * valid tokens and refuses missing, unknown and expired ones, and that renewal and refresh follow
 * the config. Some tests change shared beans, the ignore-URL list and the refresh threshold, and
 * restore them in finally blocks, because the Spring test context with these beans is reused
 * across the test classes.
 */
package com.garnedor.hussar.support.security.integration.authentication;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garnedor.hussar.support.security.integration.authentication.endpoint.HussarOAuth2ServerEndpoint;
import com.garnedor.hussar.support.security.integration.authentication.filter.SecurityOAuth2ServletFilter;
import com.garnedor.hussar.support.security.integration.authentication.interceptors.SecurityDaoPrefetchInterceptor;
import com.garnedor.hussar.support.security.integration.authentication.interceptors.SecurityIsoloateInternetInterceptor;
import com.garnedor.hussar.support.security.integration.authentication.interceptors.SecurityOAuth2Interceptor;
import com.garnedor.hussar.support.security.integration.authentication.listener.SecurityPrivateListenerImpl;
import com.garnedor.hussar.support.security.integration.authentication.support.HussarSecurityOAuth2Template;
import com.garnedor.hussar.support.security.plugin.oauth2.config.SecurityOAuth2Config;
import com.garnedor.hussar.support.security.plugin.oauth2.model.AccessTokenModel;

import java.time.Duration;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.http.HttpHeaders;
import org.springframework.http.ResponseEntity;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.web.servlet.mvc.method.annotation.RequestMappingHandlerMapping;

/**
 * The start, password login and the access-token check.
 */
@SuppressWarnings("rawtypes")
class AccessTokenTest extends ExampleHttpTestSupport {

    @Autowired
    private ApplicationContext context;

    @Autowired
    private HussarSecurityOAuth2Template template;

    @Autowired
    private SecurityOAuth2Config oauth2Config;

    @Test
    void startsWithEveryPartInPlace() throws Exception {
        for (Class<?> type : new Class<?>[]{SecurityOAuth2ServletFilter.class, HussarOAuth2ServerEndpoint.class,
                HussarSecurityOAuth2Template.class, SecurityPrivateListenerImpl.class}) {
            assertNotNull(context.getBean(type));
        }
        RequestMappingHandlerMapping mapping = context.getBean("requestMappingHandlerMapping", RequestMappingHandlerMapping.class);
        // Resolves the handler chain for /example/user as the application built it, and joins the
        // interceptors' simple class names with commas.
        String interceptors = mapping.getHandler(new MockHttpServletRequest("GET", "/example/user")).getInterceptorList().stream()
                .map(interceptor -> interceptor.getClass().getSimpleName()).collect(Collectors.joining(","));
        // The regex checks relative order, not adjacency: prefetch, then isolation, then OAuth2,
        // with anything allowed between them.
        assertTrue(interceptors.matches(".*" + SecurityDaoPrefetchInterceptor.class.getSimpleName() + ".*"
                + SecurityIsoloateInternetInterceptor.class.getSimpleName() + ".*" + SecurityOAuth2Interceptor.class.getSimpleName() + ".*"), interceptors);
    }

    @Test
    void passwordLoginReturnsAnAccessToken() {
        Map<String, Object> token = login("admin", "admin123");
        assertNotNull(token.get("accessToken"));
        // admin is the first entry in the example user list, so its login id is 1.
        assertEquals(1, token.get("loginId"));
    }

    @Test
    void accessTokenReachesTheControllerAsItsUser() {
        ResponseEntity<Map> response = get("/example/user", accessToken("user", "user123"));
        // user/user123 maps to id 2, so the token reaches the controller as that user and not as
        // admin.
        assertEquals(2, data(response).get("userId"));
    }

    @Test
    void refusedWithoutAValidToken() {
        // An unknown user and a wrong password both get the same message, since the user store
        // answers null in both cases.
        assertRefused(call("/oauth2/token", new HttpHeaders(), "grant_type=password", "username=nobody", "password=x", "client_id=web"), "用户名或密码错误");
        assertRefused(call("/oauth2/token", new HttpHeaders(), "grant_type=password", "username=admin", "password=x", "client_id=web"), "用户名或密码错误");
        assertRefused(get("/example/user", null), "未提供token");
        // A bearer value that was never issued is refused as invalid, with a different message
        // than a missing header.
        assertRefused(get("/example/user", "made-up"), "token无效");
        String token = accessToken("admin", "admin123");
        AccessTokenModel model = template.getAccessToken(token);
        // Sets the expiry one second in the past and saves the model back, so the next request
        // finds an expired token without waiting.
        model.expiresTime = System.currentTimeMillis() - 1000;
        template.saveAccessToken(model);
        assertRefused(get("/example/user", token), "过期");
    }

    @Test
    void innerAndIgnoredPathsPassWithoutAToken() {
        // These two test paths answer without any token, unlike /test/open just below.
        assertEquals("inner-class", rest.getForObject("/test/inner-class", String.class));
        assertEquals("inner-method", rest.getForObject("/test/inner-method", String.class));
        assertRefused(get("/test/open", null), "未提供token");
        // Adding the path to the live ignore list takes effect on the next request; the finally
        // block removes it so that other tests still see /test/open refused.
        oauth2Config.getIgnoreUrls().add("/test/open");
        try {
            assertEquals("open", rest.getForObject("/test/open", String.class));
        } finally {
            oauth2Config.getIgnoreUrls().remove("/test/open");
        }
    }

    @Test
    void renewalAndRefreshFollowTheConfig() {
        String token = accessToken("admin", "admin123");
        // The Redis key is the template's save key for this token, behind the hussar-token:
        // prefix.
        String key = "hussar-token:" + template.splicingAccessTokenSaveKey(token);
        // Cutting the key's life to 100 seconds makes renewal visible: after one authenticated
        // call, the expiry must exceed 7000, close to the client's 7200.
        redisTemplate.expire(key, Duration.ofSeconds(100));
        assertEquals(1, data(get("/example/user", token)).get("userId"));
        assertTrue(redisTemplate.getExpire(key) > 7000, "renewed");
        long threshold = oauth2Config.getRefreshTokenThreshold();
        // A threshold of 100000, far above the 7200 valid time, makes the next call answer with a
        // new token in the access_token header.
        oauth2Config.setRefreshTokenThreshold(100000);
        try {
            String refreshed = get("/example/user", token).getHeaders().getFirst("access_token");
            assertNotNull(refreshed);
            assertNotEquals(token, refreshed);
            // The refreshed token serves the same user, id 1.
            assertEquals(1, data(get("/example/user", refreshed)).get("userId"));
            HttpHeaders headers = new HttpHeaders();
            headers.setBearerAuth(refreshed);
            // Logout with the refreshed token sets no access_token header, so it hands out no new
            // token.
            assertNull(call("/oauth2/logout", headers, "a=b").getHeaders().getFirst("access_token"));
        } finally {
            // Restores the threshold read before the change.
            oauth2Config.setRefreshTokenThreshold(threshold);
        }
    }
}
