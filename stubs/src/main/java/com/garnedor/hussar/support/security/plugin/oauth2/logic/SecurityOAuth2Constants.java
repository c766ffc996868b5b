// Stand-in for the OAuth2 plugin: names of the OAuth2 parameters and headers.
package com.garnedor.hussar.support.security.plugin.oauth2.logic;

public final class SecurityOAuth2Constants {

    private SecurityOAuth2Constants() {
    }

    public static final class Param {

        public static final String grant_type = "grant_type";
        public static final String username = "username";
        public static final String password = "password";
        public static final String client_id = "client_id";
        public static final String client_secret = "client_secret";
        public static final String scope = "scope";
        public static final String access_token = "access_token";
        public static final String refresh_token = "refresh_token";
        public static final String client_token = "client_token";
        public static final String expires_in = "expires_in";
        public static final String refresh_expires_in = "refresh_expires_in";
        public static final String openid = "openid";
        public static final String login_ticket = "login_ticket";
        public static final String permissions = "permissions";
        public static final String tenant_code = "tenant_code";
        public static final String swagger = "swagger";

        private Param() {
        }
    }
}
