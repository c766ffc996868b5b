package com.garnedor.hussar.support.security.integration.authentication.constants;

import com.garnedor.hussar.platform.core.utils.CollectionUtil;

import java.util.List;

/**
 * 安全认证相关常量
 *
 */
public interface SecurityConstants {

    /**
     * 登录方式：PC端
     */
    String SECURITY_LOGIN_TYPE = "pc";

    /**
     * 客户端缓存名称
     *
     */
    String SECURITY_CLIENT_CACHE_NAME ="security_client_cache";

    /**
     * 客户端缓存键
     *
     */
    String SECURITY_CLIENT_CACHE_KEY ="security_client_key";

    /**
     * 不续期过期时间的URL
     *
     */
    List<String> SECURITY_NO_RENEW_URL = CollectionUtil.ofImmutableList("/oauth2/logout/**","/oauth2/refresh/**");

}
