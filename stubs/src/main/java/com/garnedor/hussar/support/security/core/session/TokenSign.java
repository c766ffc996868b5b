// Stand-in for the security core module: one login of an account: its ticket, client and access token.
package com.garnedor.hussar.support.security.core.session;

public class TokenSign {

    private String value;

    private String clientId;

    private String accessToken;

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }
}
