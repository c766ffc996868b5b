// Stand-in for the OAuth2 plugin: what the tokens of a user login have.
package com.garnedor.hussar.support.security.plugin.oauth2.model.support;

public class LoginTokenModel extends TokenModel {

    public String accessToken;

    public Object loginId;

    public String loginType;

    public String loginTicket;

    public String getLoginType() {
        return loginType;
    }
}
