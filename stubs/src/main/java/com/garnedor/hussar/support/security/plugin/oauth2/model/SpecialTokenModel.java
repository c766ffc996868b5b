// Stand-in for the OAuth2 plugin: a token of the special login type.
package com.garnedor.hussar.support.security.plugin.oauth2.model;

import com.garnedor.hussar.support.security.plugin.oauth2.model.support.LoginTokenModel;

public class SpecialTokenModel extends LoginTokenModel {
}
