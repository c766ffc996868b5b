/*
 * Tests the servlet filter on paths no handler maps, the isolation interceptor that refuses direct
 * calls to a sub-service, and the customizers that add interceptors and may pass requests. Config
 * switches are flipped on the shared config bean and reset in finally blocks.
 */
package com.garnedor.hussar.support.security.integration.authentication;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.garnedor.hussar.support.security.core.id.SecurityIdUtil;
import com.garnedor.hussar.support.security.plugin.oauth2.config.SecurityOAuth2Config;

import java.util.Arrays;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;

/**
 * The filter on unmapped paths, the isolation interceptor and the customizers.
 */
@SuppressWarnings("rawtypes")
class FilterIsolationCustomizersTest extends ExampleHttpTestSupport {

    @Autowired
    private SecurityOAuth2Config config;

    private static HttpHeaders headers(String... pairs) {
        HttpHeaders headers = new HttpHeaders();
        for (String pair : pairs) {
            // Each pair is "Name: value", split on ": ".
            headers.add(pair.split(": ")[0], pair.split(": ")[1]);
        }
        return headers;
    }

    private ResponseEntity<String> text(String path, HttpHeaders headers) {
        // Reads the body as plain text, for handlers that return a string.
        return rest.exchange(path, HttpMethod.GET, new HttpEntity<>(headers), String.class);
    }

    @Test
    void filterChecksUnmappedPaths() {
        ResponseEntity<Map> refused = get("/nothing", null);
        // An unmapped path without a token is refused by the filter with HTTP 200 and code 401 in
        // the body.
        assertEquals(200, refused.getStatusCodeValue());
        assertEquals(401, refused.getBody().get("code"));
        // With a valid token the filter lets the request through, and the 404 comes from the
        // missing handler.
        assertEquals(404, get("/nothing", accessToken("admin", "admin123")).getStatusCodeValue());
        // While feign isolation is off, the feign key header alone also gets past the filter.
        assertEquals(404, call("/nothing", headers("hussar-feign-key: example-feign-sign")).getStatusCodeValue());
        config.setEnableIsolateFeign(true);
        config.getIgnoreUrls().add("/ignored/**");
        try {
            // With feign isolation on, the same header no longer passes, so the body carries 401.
            assertEquals(401, call("/nothing", headers("hussar-feign-key: example-feign-sign")).getBody().get("code"));
            // An ignore pattern ending in ** lets a deeper path through without a token, and that
            // path then gets 404.
            assertEquals(404, get("/ignored/path", null).getStatusCodeValue());
        } finally {
            config.setEnableIsolateFeign(false);
            config.getIgnoreUrls().remove("/ignored/**");
        }
        ResponseEntity<Map> failed = get("/test/fail", null);
        // An exception thrown by a handler comes back as HTTP 500 with its message in msg.
        assertEquals(500, failed.getStatusCodeValue());
        assertEquals("boom", failed.getBody().get("msg"));
    }

    @Test
    void isolationRefusesRequestsThatDidNotComeThroughTheGateway() {
        String token = "Bearer " + accessToken("admin", "admin123");
        config.setEnableIsoloate(true);
        try {
            // With isolation on, a valid token alone is refused.
            assertRefused(call("/example/user", headers("Authorization: " + token)), "无法直接访问子服务");
            assertRefused(call("/example/user", headers("Authorization: " + token, "hussar-id-token: forged")), "无法直接访问子服务");
            // The current token from SecurityIdUtil passes when sent as hussar-id-token; a forged
            // value does not.
            assertEquals(1, data(call("/example/user", headers("Authorization: " + token, "hussar-id-token: " + SecurityIdUtil.getToken()))).get("userId"));
            assertRefused(call("/example/user", headers("Authorization: " + token, "swagger: 1")), "无法直接访问子服务");
            // The swagger header works the same way: any other value is refused, and the current
            // id token passes.
            assertEquals(1, data(call("/example/user", headers("Authorization: " + token, "swagger: " + SecurityIdUtil.getToken()))).get("userId"));
            // The inner-method path passes with no headers even under isolation.
            assertEquals("inner-method", text("/test/inner-method", headers()).getBody());
            // The feign key header passes /test/open, which otherwise needs a token.
            assertEquals("open", text("/test/open", headers("hussar-feign-key: example-feign-sign")).getBody());
            // Isolation leaves unmapped paths alone: with a token they still reach 404.
            assertEquals(404, call("/nothing", headers("Authorization: " + token)).getStatusCodeValue());
        } finally {
            config.setEnableIsoloate(false);
        }
    }

    @Test
    void customizersAddInterceptorsInOrderAndMayLetRequestsPass() {
        // The two customizer interceptors each add an X-Customizer value, in order 1 then 2.
        assertEquals(Arrays.asList("1", "2"), text("/test/inner-method", headers()).getHeaders().get("X-Customizer"));
        assertRefused(get("/test/open", null), "未提供token");
        // The X-Test-Pass header makes a customizer pass /test/open without a token, though the
        // path is refused without the header.
        assertEquals("open", text("/test/open", headers("X-Test-Pass: yes")).getBody());
    }
}
