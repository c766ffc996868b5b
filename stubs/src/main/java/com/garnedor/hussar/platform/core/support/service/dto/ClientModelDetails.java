// Stand-in for the platform core module: an OAuth2 client as the application registers it.
package com.garnedor.hussar.platform.core.support.service.dto;

public class ClientModelDetails {

    public String clientId;

    private String clientSecret;

    private String[] contractScope;

    private Long accessTokenValidTime;

    private Long refreshTokenValidTime;

    /**
     * Whether a new client token keeps the old one as a past client token.
     */
    private boolean savePastClientToken;

    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public String getClientSecret() {
        return clientSecret;
    }

    public void setClientSecret(String clientSecret) {
        this.clientSecret = clientSecret;
    }

    public String[] getContractScope() {
        return contractScope;
    }

    public void setContractScope(String[] contractScope) {
        this.contractScope = contractScope;
    }

    public Long getAccessTokenValidTime() {
        return accessTokenValidTime;
    }

    public void setAccessTokenValidTime(Long accessTokenValidTime) {
        this.accessTokenValidTime = accessTokenValidTime;
    }

    public Long getRefreshTokenValidTime() {
        return refreshTokenValidTime;
    }

    public void setRefreshTokenValidTime(Long refreshTokenValidTime) {
        this.refreshTokenValidTime = refreshTokenValidTime;
    }

    public boolean isSavePastClientToken() {
        return savePastClientToken;
    }

    public void setSavePastClientToken(boolean savePastClientToken) {
        this.savePastClientToken = savePastClientToken;
    }
}
