/*
 * Registers a data-permission prefetch interceptor for every path, but only when the cache
 * properties' daoPrefetch flag is TRUE. The whole configuration is skipped when
 * hussar.security.enable is set to anything other than true; a missing property counts as enabled.
 * The interceptor is built from the token context, the cache properties and the OAuth2 template,
 * then handed the optional Redis template. It is ordered ahead of the other security interceptors.
 */
package com.garnedor.hussar.support.security.integration.authentication.config;

import com.garnedor.hussar.support.cache.support.redis.HussarRedisTemplate;
import com.garnedor.hussar.support.security.core.context.SecurityTokenContext;
import com.garnedor.hussar.support.security.integration.authentication.interceptors.SecurityDaoPrefetchInterceptor;
import com.garnedor.hussar.support.security.plugin.dao.cache.properties.SecurityCacheProperties;
import com.garnedor.hussar.support.security.plugin.oauth2.logic.SecurityOAuth2Template;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Lazy;
import org.springframework.lang.NonNull;
import org.springframework.web.servlet.config.annotation.InterceptorRegistry;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurer;

/**
 * 提前预查数据权限的拦截器配置，
 * 仅在开启预查（daoPrefetch）时注册
 *
 */
@Configuration
@ConditionalOnProperty(prefix = "hussar.security",name = "enable",havingValue = "true",matchIfMissing = true)
public class AuthenticationDaoPrefetchInterceptorConfiguration implements WebMvcConfigurer {

    @Autowired
    private SecurityTokenContext tokenContext;

    @Autowired
    private SecurityCacheProperties cacheProperties;

    @Autowired
    @Lazy
    private SecurityOAuth2Template oauth2Template;

    /**
     * Optional dependency: without a matching bean the field stays null, and that null is what
     * setRedisTemplate receives.
     */
    @Autowired(required = false)
    private HussarRedisTemplate<Object,Object> hussarRedisTemplate;

    @Override
    public void addInterceptors(@NonNull InterceptorRegistry registry) {
        // Boolean.TRUE.equals treats a null flag as disabled, so nothing is registered unless the
        // property is explicitly true.
        if (Boolean.TRUE.equals(cacheProperties.getDaoPrefetch())){
            SecurityDaoPrefetchInterceptor prefetchInterceptor = new SecurityDaoPrefetchInterceptor(tokenContext,cacheProperties,oauth2Template);
            //设置redis模板实体
            prefetchInterceptor.setRedisTemplate(hussarRedisTemplate);
            // Order -101 is lower than the default 0 used by registrations that set no order, so
            // Spring MVC calls this interceptor's preHandle before those.
            registry.addInterceptor(prefetchInterceptor)
                    .addPathPatterns("/**")
                    // 需要在安全拦截器之前
                    .order(-101);
        }
    }
}
