/*
 * Boots a Spring application that scans the whole com.garnedor.hussar package tree, so the
 * security integration's filters, interceptors and endpoints are picked up alongside this class.
 * At startup an ApplicationRunner puts one client record into the fixed client cache, and the
 * token endpoint later finds it by client_id. The one controller method returns whatever user
 * details the login-user service resolves for the current request.
 */
package com.garnedor.hussar.example;

import com.garnedor.hussar.platform.core.base.apiresult.ApiResponse;
import com.garnedor.hussar.platform.core.support.service.GetLoginUserService;
import com.garnedor.hussar.platform.core.support.service.dto.ClientModelDetails;
import com.garnedor.hussar.platform.core.support.service.dto.UserDetails;
import com.garnedor.hussar.support.cache.util.HussarFixedCacheUtil;
import com.garnedor.hussar.support.security.integration.authentication.constants.SecurityConstants;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.ApplicationRunner;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.annotation.Bean;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * The host application of the example: one client, and one protected controller; the user store is
 * {@link ExampleUserDetailService}.
 */
@SpringBootApplication(scanBasePackages = "com.garnedor.hussar")
@RestController
public class ExampleApplication {

    @Autowired
    private GetLoginUserService getLoginUserService;

    public static void main(String[] args) {
        SpringApplication.run(ExampleApplication.class, args);
    }

    /**
     * Registers client "web" (secret web-secret, scope all) in the fixed client cache.
     */
    @Bean
    public ApplicationRunner registerExampleClient() {
        return args -> {
            ClientModelDetails client = new ClientModelDetails();
            client.setClientId("web");
            client.setClientSecret("web-secret");
            client.setContractScope(new String[]{"all"});
            // Valid times of 7200 for access tokens and 86400 for refresh tokens; the renewal test
            // reads them as seconds, expecting a renewed key to expire in more than 7000.
            client.setAccessTokenValidTime(7200L);
            client.setRefreshTokenValidTime(86400L);
            // With past client tokens kept, an older client token still passes, and the response
            // hands on the newer one in a client_token header.
            client.setSavePastClientToken(true);
            // The key is the client cache key joined with ":web"; ClientTokenTest stores a second
            // client under ":plain" the same way.
            HussarFixedCacheUtil.put(SecurityConstants.SECURITY_CLIENT_CACHE_NAME, SecurityConstants.SECURITY_CLIENT_CACHE_KEY + ":web", client);
        };
    }

    @GetMapping("/example/user")
    public ApiResponse<UserDetails> currentUser() {
        // For a password login, the data holds the userId that ExampleUserDetailService set.
        return ApiResponse.success(getLoginUserService.getCurrentUserDetail());
    }
}
