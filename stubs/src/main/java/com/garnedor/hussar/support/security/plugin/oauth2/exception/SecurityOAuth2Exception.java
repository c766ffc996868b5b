// Stand-in for the OAuth2 plugin: an authentication failure.
package com.garnedor.hussar.support.security.plugin.oauth2.exception;

public class SecurityOAuth2Exception extends RuntimeException {

    public SecurityOAuth2Exception(String message) {
        super(message);
    }

    public static void throwBy(boolean condition, String message) {
        if (condition) {
            throw new SecurityOAuth2Exception(message);
        }
    }
}
