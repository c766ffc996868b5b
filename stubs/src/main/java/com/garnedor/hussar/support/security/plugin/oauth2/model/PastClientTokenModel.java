// Stand-in for the OAuth2 plugin: a replaced client token, which still passes and points to its successor.
package com.garnedor.hussar.support.security.plugin.oauth2.model;

public class PastClientTokenModel extends ClientTokenModel {

    private String newClientToken;

    public String getNewClientToken() {
        return newClientToken;
    }

    public void setNewClientToken(String newClientToken) {
        this.newClientToken = newClientToken;
    }
}
