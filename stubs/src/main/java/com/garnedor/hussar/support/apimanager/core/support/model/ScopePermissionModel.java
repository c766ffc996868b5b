// Stand-in for the API manager module: the scope whose API paths a client token gets.
package com.garnedor.hussar.support.apimanager.core.support.model;

/**
 * The client and tenant do not change the paths here.
 */
public class ScopePermissionModel {

    private final String scope;

    public ScopePermissionModel(String scope, String clientId, String tenantCode) {
        this.scope = scope;
    }

    public String getScope() {
        return scope;
    }
}
