// Stand-in for the OAuth2 plugin: holds the OAuth2 config and the template bean.
package com.garnedor.hussar.support.security.plugin.oauth2;

import com.garnedor.hussar.support.security.plugin.oauth2.config.SecurityOAuth2Config;
import com.garnedor.hussar.support.security.plugin.oauth2.logic.SecurityOAuth2Template;

import org.springframework.stereotype.Component;

@Component
public class SecurityOAuth2Manager {

    private static SecurityOAuth2Config config;

    private static SecurityOAuth2Template template;

    public SecurityOAuth2Manager(SecurityOAuth2Config oauth2Config, SecurityOAuth2Template oauth2Template) {
        config = oauth2Config;
        template = oauth2Template;
    }

    public static SecurityOAuth2Config getConfig() {
        return config;
    }

    public static SecurityOAuth2Template getTemplate() {
        return template;
    }
}
