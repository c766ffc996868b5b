// Stand-in for the DAO cache plugin: the DAO settings, bound from hussar.security.
package com.garnedor.hussar.support.security.plugin.dao.cache.properties;

import com.garnedor.hussar.support.security.core.SecurityManager;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;

@Component
@ConfigurationProperties(prefix = "hussar.security")
public class SecurityCacheProperties {

    /**
     * Whether the token data of a request is read from Redis in one pipeline before the check.
     */
    private Boolean daoPrefetch;

    public Boolean getDaoPrefetch() {
        return daoPrefetch;
    }

    public void setDaoPrefetch(Boolean daoPrefetch) {
        this.daoPrefetch = daoPrefetch;
    }

    public String getTokenName() {
        return SecurityManager.getConfig().getTokenName();
    }
}
