/*
 * Resolves client model details by reading them from a fixed cache named by CLIENT_CACHE. Each
 * entry is stored under a key made by prefixing the client id with CLIENT_KEY.
 */
package com.garnedor.hussar.support.security.integration.authentication.support.service;

import com.garnedor.hussar.platform.core.support.service.AuthSecurityClientModelDetailService;
import com.garnedor.hussar.platform.core.support.service.dto.ClientModelDetails;
import com.garnedor.hussar.support.cache.util.HussarFixedCacheUtil;

/**
 * <p>
 * 默认实现
 * </p>
 *
 */
public class DefaultAuthSecurityClientModelDetailService implements AuthSecurityClientModelDetailService {

    private static final String CLIENT_CACHE = "security_client_cache";

    private static final String CLIENT_KEY = "security_client_key:";


    @Override
    public ClientModelDetails loadClientModelByClientId(String clientId,String clientPassword,String tenantCode) {
        // The key is the prefix followed by the client id, so client id abc gives
        // security_client_key:abc; the result on a cache miss depends on HussarFixedCacheUtil.
        return HussarFixedCacheUtil.get(CLIENT_CACHE, CLIENT_KEY +clientId );
    }
}
