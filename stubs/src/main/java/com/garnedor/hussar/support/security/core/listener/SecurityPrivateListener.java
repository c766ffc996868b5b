// Stand-in for the security core module: told when a login is displaced by a newer one, or when a login ticket has expired.
package com.garnedor.hussar.support.security.core.listener;

public interface SecurityPrivateListener {

    void displacement(String clientId, String loginId, String loginToken, String accessToken, String loginType);

    void expireToken(String clientId, String loginId, String loginToken, String accessToken, String loginType);
}
