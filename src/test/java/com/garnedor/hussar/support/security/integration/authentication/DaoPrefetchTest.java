/*
 * Drives the prefetch interceptor directly, outside the servlet chain. It checks that the
 * interceptor fills a per-request cache before the handler and flushes deferred writes after
 * completion. The request helper binds each mock request to RequestContextHolder as the current
 * request, and the reset after each test clears that binding and turns prefetch back on. The
 * interceptor is taken from the handler mapping, so the tests use the application's registered
 * instance.
 */
package com.garnedor.hussar.support.security.integration.authentication;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garnedor.hussar.support.security.core.context.SecurityTokenContext;
import com.garnedor.hussar.support.security.core.prefetch.SecurityDaoPrefetchCache;
import com.garnedor.hussar.support.security.core.stp.SecurityLogic;
import com.garnedor.hussar.support.security.core.stp.SecurityUtil;
import com.garnedor.hussar.support.security.integration.authentication.interceptors.SecurityDaoPrefetchInterceptor;
import com.garnedor.hussar.support.security.plugin.dao.cache.properties.SecurityCacheProperties;
import com.garnedor.hussar.support.security.plugin.oauth2.logic.SecurityOAuth2Template;

import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;
import org.springframework.web.servlet.mvc.method.annotation.RequestMappingHandlerMapping;

/**
 * The token data of a request is read in one pipeline before the check, and its writes run
 * in one pipeline after the handler.
 */
class DaoPrefetchTest extends ExampleHttpTestSupport {

    @Autowired
    private RequestMappingHandlerMapping requestMappingHandlerMapping;

    @Autowired
    private SecurityCacheProperties cacheProperties;

    @Autowired
    private SecurityTokenContext tokenContext;

    @Autowired
    private SecurityOAuth2Template template;

    /**
     * One response object serves all calls in a test; none of the checks read it.
     */
    private final MockHttpServletResponse response = new MockHttpServletResponse();

    @AfterEach
    void reset() {
        RequestContextHolder.resetRequestAttributes();
        // Undoes the switch to prefetch off in the second test, so the next test sees the default.
        cacheProperties.setDaoPrefetch(true);
    }

    private MockHttpServletRequest request(String path, String token) {
        MockHttpServletRequest request = new MockHttpServletRequest("GET", path);
        request.addHeader("Authorization", "Bearer " + token);
        // Binds the request as the current one, so code that reads the request from the context
        // sees this mock.
        RequestContextHolder.setRequestAttributes(new ServletRequestAttributes(request));
        return request;
    }

    private SecurityDaoPrefetchInterceptor interceptor() throws Exception {
        // Takes the prefetch interceptor from the chain the mapping builds for /example/user, the
        // registered bean and not a new instance.
        return (SecurityDaoPrefetchInterceptor) requestMappingHandlerMapping.getHandler(new MockHttpServletRequest("GET", "/example/user"))
                .getInterceptorList().stream().filter(SecurityDaoPrefetchInterceptor.class::isInstance).findFirst().get();
    }

    @Test
    void readsAheadAndWritesAfterTheHandler() throws Exception {
        Map<String, Object> login = login("admin", "admin123");
        // The login ticket in the grant data is the key under which the token and session data are
        // stored.
        String ticket = (String) login.get("loginTicket");
        MockHttpServletRequest request = request("/example/user", (String) login.get("accessToken"));
        // A null handler is passed; the interceptor leaves its cache on the request as the
        // attribute dao_prefetch_cache.
        interceptor().preHandle(request, response, null);
        SecurityDaoPrefetchCache cache = (SecurityDaoPrefetchCache) request.getAttribute("dao_prefetch_cache");
        SecurityLogic logic = SecurityUtil.securityLogic;
        // The cache already holds the token-value key of the login ticket, mapped to login id 1.
        assertEquals(1L, cache.get(logic.splicingKeyTokenValue(ticket)));
        // The session key of login id 1 is cached with a positive timeout.
        assertTrue(cache.getTimeout(logic.splicingKeySession(1L)) > 0);
        // The refresh-token index for client web and id 1 was read ahead too.
        assertTrue(cache.contains(template.splicingRefreshTokenIndexKey("web", 1L)));
        String ticketKey = "hussar-token:" + logic.splicingKeyTokenValue(ticket);
        // Sets the ticket's timeout to 500 during the request; the Redis key keeps its longer
        // expiry, so the write is held back.
        SecurityUtil.updateAllLoginTokenTimeout(ticket, 500);
        assertTrue(redisTemplate.getExpire(ticketKey) > 500);
        interceptor().afterCompletion(request, response, null, null);
        // After completion the deferred write reaches Redis, and the expiry drops to 500 or less.
        assertTrue(redisTemplate.getExpire(ticketKey) <= 500);
        // Both request attributes are removed, so none of the request's cache outlives it.
        assertNull(request.getAttribute("dao_prefetch_cache"));
        assertNull(request.getAttribute("dao_deferred_queue"));
    }

    @Test
    void authEndpointPresetsEmptySessionsAndPrefetchCanBeOff() throws Exception {
        // The token endpoint is given a made-up token.
        MockHttpServletRequest request = request("/oauth2/token", "none");
        interceptor().preHandle(request, response, null);
        SecurityDaoPrefetchCache cache = (SecurityDaoPrefetchCache) request.getAttribute("dao_prefetch_cache");
        // The no-token session key is present with a null value, so that lookup is answered from
        // the cache and not from Redis.
        assertTrue(cache.contains(SecurityUtil.securityLogic.splicingKeyTokenSession("no-token")) && cache.get(SecurityUtil.securityLogic.splicingKeyTokenSession("no-token")) == null);
        request = request("/example/user", accessToken("admin", "admin123"));
        // An interceptor built by hand, outside the handler mapping, leaves no cache on the
        // request.
        new SecurityDaoPrefetchInterceptor(tokenContext, cacheProperties, template).preHandle(request, response, null);
        assertNull(request.getAttribute("dao_prefetch_cache"));
        // With prefetch off in the properties, the registered interceptor adds no cache either.
        cacheProperties.setDaoPrefetch(false);
        interceptor().preHandle(request, response, null);
        assertNull(request.getAttribute("dao_prefetch_cache"));
        // A real call still serves the user with prefetch off.
        assertEquals(1, data(get("/example/user", accessToken("admin", "admin123"))).get("userId"));
    }
}
