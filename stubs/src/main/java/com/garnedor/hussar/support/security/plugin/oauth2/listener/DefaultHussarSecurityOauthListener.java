// Stand-in for the OAuth2 plugin: the listener used when the application gives none.
package com.garnedor.hussar.support.security.plugin.oauth2.listener;

public class DefaultHussarSecurityOauthListener implements HussarSecurityOauthListener {
}
