// Stand-in for the OAuth2 plugin: the listener that an application may give the OAuth2 server; this stand-in tells it nothing.
package com.garnedor.hussar.support.security.plugin.oauth2.listener;

public interface HussarSecurityOauthListener {
}
