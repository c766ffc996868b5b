// Stand-in for the OAuth2 plugin: what the token checks of the interceptors and the filter share.
package com.garnedor.hussar.support.security.plugin.oauth2.handler;

import com.garnedor.hussar.platform.core.utils.HussarUtils;
import com.garnedor.hussar.support.security.core.context.model.SecurityRequest;
import com.garnedor.hussar.support.security.core.context.model.SecurityResponse;
import com.garnedor.hussar.support.security.core.router.SecurityRouter;
import com.garnedor.hussar.support.security.integration.authentication.support.InnerHandler;
import com.garnedor.hussar.support.security.plugin.oauth2.SecurityOAuth2Manager;
import com.garnedor.hussar.support.security.plugin.oauth2.config.SecurityOAuth2Config;
import com.garnedor.hussar.support.security.plugin.oauth2.exception.SecurityOAuth2Exception;
import com.garnedor.hussar.support.security.plugin.oauth2.logic.SecurityOAuth2Constants;
import com.garnedor.hussar.support.security.plugin.oauth2.logic.SecurityOAuth2Template;
import com.garnedor.hussar.support.security.plugin.oauth2.model.support.TokenModel;

import java.util.Objects;
import java.util.function.Supplier;
import java.util.stream.Stream;

public abstract class AbstractOauth2HandlerInterceptor {

    /**
     * Whether the request passes without a token: an ignore URL or @Inner, the feign sign while
     * feign isolation is off, or extendPreHandler.
     */
    public boolean isPrehandler(SecurityRequest securityRequest, SecurityResponse securityResponse, Object handler) {
        SecurityOAuth2Config config = SecurityOAuth2Manager.getConfig();
        String feignSign = securityRequest.getHeader(config.getFeignKey());
        return SecurityRouter.isMatchCurrURI(InnerHandler.getIgnoreList(securityRequest, handler))
                || !config.isEnableIsolateFeign() && HussarUtils.isNotEmpty(feignSign) && config.getFeignSign().equals(feignSign)
                || extendPreHandler(securityRequest, securityResponse, handler);
    }

    public abstract boolean extendPreHandler(SecurityRequest securityRequest, SecurityResponse securityResponse, Object handler);

    /**
     * The token of the Authorization header (with or without "Bearer "), else of the access_token parameter.
     */
    public static String getOauth2Token(SecurityRequest securityRequest) {
        String authorization = securityRequest.getHeader("Authorization");
        if (HussarUtils.isNotEmpty(authorization)) {
            return authorization.startsWith("Bearer ") ? authorization.substring(7) : authorization;
        }
        return securityRequest.getParam(SecurityOAuth2Constants.Param.access_token);
    }

    /**
     * The token's model, trying each kind of token in turn, or null.
     */
    public TokenModel getTokenModel(String token, String tenantCode) {
        SecurityOAuth2Template template = SecurityOAuth2Manager.getTemplate();
        return Stream.<Supplier<TokenModel>>of(() -> template.getAccessToken(token), () -> template.getPastAccessToken(token),
                        () -> template.getClientToken(token, tenantCode), () -> template.getPastClientToken(token, tenantCode),
                        () -> template.getSpecialToken(token))
                .map(Supplier::get).filter(Objects::nonNull).findFirst().orElse(null);
    }

    public void validateTokenModel(SecurityRequest securityRequest, SecurityResponse securityResponse, Object handler) {
        String token = getOauth2Token(securityRequest);
        SecurityOAuth2Exception.throwBy(HussarUtils.isEmpty(token), "请求失败，未提供token");
        TokenModel tokenModel = getTokenModel(token, securityRequest.getHeader(SecurityOAuth2Constants.Param.tenant_code));
        SecurityOAuth2Manager.getTemplate().checkOauthToken(tokenModel, securityRequest, securityResponse, handler);
    }
}
