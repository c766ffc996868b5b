// Stand-in for the OAuth2 plugin: an access token with its refresh token.
package com.garnedor.hussar.support.security.plugin.oauth2.model;

import com.garnedor.hussar.support.security.plugin.oauth2.model.support.LoginTokenModel;

public class AccessTokenModel extends LoginTokenModel {

    public String refreshToken;

    public String openid;

    public long refreshExpiresTime;

    public long getRefreshExpiresIn() {
        return secondsUntil(refreshExpiresTime);
    }
}
