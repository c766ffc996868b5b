// Stand-in for the OAuth2 plugin: what every kind of token has.
package com.garnedor.hussar.support.security.plugin.oauth2.model.support;

public class TokenModel {

    public String clientId;

    public String scope;

    /**
     * Epoch milliseconds at which the token expires.
     */
    public long expiresTime;

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public void setScope(String scope) {
        this.scope = scope;
    }

    public void setExpiresTime(long expiresTime) {
        this.expiresTime = expiresTime;
    }

    /**
     * Seconds left; zero or less once expired.
     */
    public long getExpiresIn() {
        return secondsUntil(expiresTime);
    }

    protected static long secondsUntil(long time) {
        return (time - System.currentTimeMillis()) / 1000;
    }
}
