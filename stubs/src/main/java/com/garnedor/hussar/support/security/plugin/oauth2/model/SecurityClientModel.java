// Stand-in for the OAuth2 plugin: an OAuth2 client, copied from what the application registers.
package com.garnedor.hussar.support.security.plugin.oauth2.model;

import com.garnedor.hussar.platform.core.support.service.dto.ClientModelDetails;

public class SecurityClientModel extends ClientModelDetails {
}
