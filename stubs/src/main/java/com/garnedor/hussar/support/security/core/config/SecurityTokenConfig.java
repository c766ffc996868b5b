// Stand-in for the security core module: the token settings, bound from hussar.security.
package com.garnedor.hussar.support.security.core.config;

import com.garnedor.hussar.support.security.integration.authentication.constants.SecurityConstants;

import java.util.List;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;

@Component
@ConfigurationProperties(prefix = "hussar.security")
public class SecurityTokenConfig {

    /**
     * Prefix of every key that the security modules keep in Redis.
     */
    private String tokenName = "hussar-token";

    private List<String> renewIgnoreUrls = SecurityConstants.SECURITY_NO_RENEW_URL;

    /**
     * Seconds that a login lasts.
     */
    private long timeout = 86400;

    /**
     * Whether one account may be logged in more than once at a time.
     */
    private boolean concurrent = true;

    public String getTokenName() {
        return tokenName;
    }

    public void setTokenName(String tokenName) {
        this.tokenName = tokenName;
    }

    public List<String> getRenewIgnoreUrls() {
        return renewIgnoreUrls;
    }

    public void setRenewIgnoreUrls(List<String> renewIgnoreUrls) {
        this.renewIgnoreUrls = renewIgnoreUrls;
    }

    public long getTimeout() {
        return timeout;
    }

    public void setTimeout(long timeout) {
        this.timeout = timeout;
    }

    public boolean isConcurrent() {
        return concurrent;
    }

    public void setConcurrent(boolean concurrent) {
        this.concurrent = concurrent;
    }
}
