// Stand-in for the OAuth2 plugin: the OAuth2 settings, bound from hussar.security.oauth2.
package com.garnedor.hussar.support.security.plugin.oauth2.config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;

@Component
@ConfigurationProperties(prefix = "hussar.security.oauth2")
public class SecurityOAuth2Config {

    /**
     * Paths that pass without a token.
     */
    private List<String> ignoreUrls = new ArrayList<>(Collections.singletonList("/oauth2/token"));

    /**
     * Header, and its value, that mark a call from another service of the platform.
     */
    private String feignKey = "hussar-feign-key";

    private String feignSign = "";

    /**
     * Whether the feign sign is refused as a way past the token check.
     */
    private boolean enableIsolateFeign;

    /**
     * Whether sub-services take only requests that carry the gateway's id token.
     */
    private boolean enableIsoloate;

    private String isolatedKey = "hussar-id-token";

    /**
     * Seconds: below this remaining life an access token is refreshed; 0 turns renewal off.
     */
    private long refreshTokenThreshold;

    /**
     * Whether every request renews the token, whatever its remaining life.
     */
    private Boolean enableRenewal = false;

    /**
     * Seconds that a refreshed access token still passes.
     */
    private long pastAccessTokenTimeout = 60;

    public List<String> getIgnoreUrls() {
        return ignoreUrls;
    }

    public void setIgnoreUrls(List<String> ignoreUrls) {
        this.ignoreUrls = ignoreUrls;
    }

    public String getFeignKey() {
        return feignKey;
    }

    public void setFeignKey(String feignKey) {
        this.feignKey = feignKey;
    }

    public String getFeignSign() {
        return feignSign;
    }

    public void setFeignSign(String feignSign) {
        this.feignSign = feignSign;
    }

    public boolean isEnableIsolateFeign() {
        return enableIsolateFeign;
    }

    public void setEnableIsolateFeign(boolean enableIsolateFeign) {
        this.enableIsolateFeign = enableIsolateFeign;
    }

    public boolean isEnableIsoloate() {
        return enableIsoloate;
    }

    public void setEnableIsoloate(boolean enableIsoloate) {
        this.enableIsoloate = enableIsoloate;
    }

    public String getIsolatedKey() {
        return isolatedKey;
    }

    public void setIsolatedKey(String isolatedKey) {
        this.isolatedKey = isolatedKey;
    }

    public long getRefreshTokenThreshold() {
        return refreshTokenThreshold;
    }

    public void setRefreshTokenThreshold(long refreshTokenThreshold) {
        this.refreshTokenThreshold = refreshTokenThreshold;
    }

    public Boolean getEnableRenewal() {
        return enableRenewal;
    }

    public void setEnableRenewal(Boolean enableRenewal) {
        this.enableRenewal = enableRenewal;
    }

    public long getPastAccessTokenTimeout() {
        return pastAccessTokenTimeout;
    }

    public void setPastAccessTokenTimeout(long pastAccessTokenTimeout) {
        this.pastAccessTokenTimeout = pastAccessTokenTimeout;
    }
}
