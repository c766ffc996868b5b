/*
 * Base for the HTTP tests. It starts the example application on a random port and gives helpers
 * that send GET or form POST requests through TestRestTemplate, read the data part of the response
 * body, and log in through /oauth2/token. Each response body is read as a raw Map, so fields such
 * as success, msg and data are checked by key. The Redis template is exposed so that subclasses
 * can read and change token expiries.
 */
package com.garnedor.hussar.support.security.integration.authentication;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garnedor.hussar.example.ExampleApplication;
import com.garnedor.hussar.support.cache.support.redis.HussarRedisTemplate;

import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;

/**
 * Starts the example application on a random port, against Redis, and calls it over HTTP.
 */
@SpringBootTest(classes = ExampleApplication.class, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
@SuppressWarnings({"rawtypes", "unchecked"})
public abstract class ExampleHttpTestSupport {

    @Autowired
    protected TestRestTemplate rest;

    @Autowired
    protected HussarRedisTemplate<Object, Object> redisTemplate;

    /**
     * GET without form fields, POST with them ("name=value").
     */
    protected ResponseEntity<Map> call(String path, HttpHeaders headers, String... form) {
        MultiValueMap<String, String> body = new LinkedMultiValueMap<>();
        for (String field : form) {
            // Splits each field at the first "=" only, so a value may itself contain "=". A field
            // without "=" throws ArrayIndexOutOfBoundsException.
            body.add(field.split("=", 2)[0], field.split("=", 2)[1]);
        }
        // No form fields means a GET with no body; any field makes it a POST of the form map,
        // which RestTemplate sends as form-urlencoded.
        return rest.exchange(path, form.length == 0 ? HttpMethod.GET : HttpMethod.POST, new HttpEntity<>(form.length == 0 ? null : body, headers), Map.class);
    }

    protected ResponseEntity<Map> get(String path, String token) {
        HttpHeaders headers = new HttpHeaders();
        // A null token sends no Authorization header at all, which the tests use for the
        // missing-token case.
        if (token != null) {
            headers.setBearerAuth(token);
        }
        return call(path, headers);
    }

    protected static Map<String, Object> data(ResponseEntity<Map> response) {
        // Unchecked cast: data is assumed to be a JSON object, and a null body throws
        // NullPointerException.
        return (Map<String, Object>) response.getBody().get("data");
    }

    protected Map<String, Object> token(String... form) {
        ResponseEntity<Map> response = call("/oauth2/token", new HttpHeaders(), form);
        // When the grant is refused, the assertion fails with the whole body as its message.
        assertEquals(true, response.getBody().get("success"), String.valueOf(response.getBody()));
        return data(response);
    }

    protected Map<String, Object> login(String username, String password) {
        // Password grant for client web with scope all, the client registered by the example
        // application.
        return token("grant_type=password", "username=" + username, "password=" + password, "client_id=web", "scope=all");
    }

    protected String accessToken(String username, String password) {
        return (String) login(username, password).get("accessToken");
    }

    protected static void assertRefused(ResponseEntity<Map> response, String message) {
        // A refusal has success false and a msg containing the expected text. The HTTP status is
        // not checked, since refusals can come back as 200.
        assertEquals(false, response.getBody().get("success"), String.valueOf(response.getBody()));
        assertTrue(((String) response.getBody().get("msg")).contains(message), String.valueOf(response.getBody()));
    }
}
