// Stand-in for the OAuth2 plugin: an access token that was refreshed and still passes for a grace time.
package com.garnedor.hussar.support.security.plugin.oauth2.model;

import com.garnedor.hussar.support.security.plugin.oauth2.model.support.LoginTokenModel;

public class PastAccessTokenModel extends LoginTokenModel {
}
