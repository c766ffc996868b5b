// Stand-in for the OAuth2 plugin: a bean that may let a request pass the OAuth2 check without a token.
package com.garnedor.hussar.support.security.plugin.oauth2.customizers;

import com.garnedor.hussar.support.security.core.context.model.SecurityRequest;
import com.garnedor.hussar.support.security.core.context.model.SecurityResponse;

public interface HussarSecurityOAuth2InterceptorCustomizers {

    /**
     * Lower orders are asked first.
     */
    int order();

    /**
     * True lets the request pass without a token.
     */
    boolean extendPreHandler(SecurityRequest securityRequest, SecurityResponse securityResponse, Object handler);
}
