// Stand-in for the OAuth2 plugin: a bean that adds its own interceptors to the security ones.
package com.garnedor.hussar.support.security.plugin.oauth2.customizers;

import org.springframework.web.servlet.config.annotation.InterceptorRegistry;

public interface HussarSecurityInterceptorCustomizers {

    /**
     * Lower orders add their interceptors first.
     */
    int order();

    void customize(InterceptorRegistry registry);
}
