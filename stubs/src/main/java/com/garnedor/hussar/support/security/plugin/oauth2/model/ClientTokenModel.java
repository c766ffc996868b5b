// Stand-in for the OAuth2 plugin: a client-credentials token with the API paths that it may call.
package com.garnedor.hussar.support.security.plugin.oauth2.model;

import com.garnedor.hussar.support.security.plugin.oauth2.model.support.TokenModel;

import java.util.List;

public class ClientTokenModel extends TokenModel {

    public String clientToken;

    public List<String> permissions;

    public String tenantCode;

    public ClientTokenModel() {
    }

    public ClientTokenModel(String clientToken, String clientId, String scope) {
        this.clientToken = clientToken;
        this.clientId = clientId;
        this.scope = scope;
    }

    public void setClientToken(String clientToken) {
        this.clientToken = clientToken;
    }

    public void setPermissions(List<String> permissions) {
        this.permissions = permissions;
    }

    public String getTenantCode() {
        return tenantCode;
    }

    public void setTenantCode(String tenantCode) {
        this.tenantCode = tenantCode;
    }
}
