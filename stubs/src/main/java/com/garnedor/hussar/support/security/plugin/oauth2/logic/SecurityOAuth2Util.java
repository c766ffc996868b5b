// Stand-in for the OAuth2 plugin: refresh, revoke and timeout updates of access tokens.
package com.garnedor.hussar.support.security.plugin.oauth2.logic;

import com.garnedor.hussar.support.security.core.SecurityManager;
import com.garnedor.hussar.support.security.plugin.oauth2.SecurityOAuth2Manager;
import com.garnedor.hussar.support.security.plugin.oauth2.exception.SecurityOAuth2Exception;
import com.garnedor.hussar.support.security.plugin.oauth2.model.AccessTokenModel;
import com.garnedor.hussar.support.security.plugin.oauth2.model.PastAccessTokenModel;

public final class SecurityOAuth2Util {

    private SecurityOAuth2Util() {
    }

    /**
     * Issues a new access token for the same login; the old one stays a past access token for
     * the grace time, and the old refresh token is gone.
     */
    public static AccessTokenModel refreshAccessToken(String refreshToken) {
        SecurityOAuth2Template template = SecurityOAuth2Manager.getTemplate();
        AccessTokenModel old = template.getRefreshToken(refreshToken);
        SecurityOAuth2Exception.throwBy(old == null, "无效refresh_token：" + refreshToken);
        PastAccessTokenModel past = new PastAccessTokenModel();
        past.accessToken = old.accessToken;
        past.clientId = old.clientId;
        past.scope = old.scope;
        past.loginId = old.loginId;
        past.loginType = old.loginType;
        past.loginTicket = old.loginTicket;
        past.expiresTime = System.currentTimeMillis() + SecurityOAuth2Manager.getConfig().getPastAccessTokenTimeout() * 1000L;
        template.savePastAccessToken(past);
        revokeAccessTokenNotLoginOutAndRefreshToken(old.clientId, String.valueOf(old.loginId), old.accessToken);
        SecurityManager.getDao().delete(template.splicingRefreshTokenSaveKey(refreshToken));
        return template.generateAccessToken(old.clientId, old.loginId, old.scope, old.loginTicket, old.loginType);
    }

    /**
     * Revokes the access token and its refresh token, and leaves the login as it is.
     */
    public static void revokeAccessTokenNotLoginOutAndRefreshToken(String clientId, String loginId, String accessToken) {
        SecurityOAuth2Template template = SecurityOAuth2Manager.getTemplate();
        AccessTokenModel at = template.getAccessToken(accessToken);
        template.deleteTokenAndIndex(template.splicingAccessTokenSaveKey(accessToken), template.splicingAccessTokenIndexKey(clientId, loginId), accessToken);
        if (at != null) {
            template.deleteTokenAndIndex(template.splicingRefreshTokenSaveKey(at.refreshToken),
                    template.splicingRefreshTokenIndexKey(clientId, loginId), at.refreshToken);
        }
    }

    public static void revokeSpecialAccessTokenNotLoginOut(String clientId, String loginId, String accessToken) {
        SecurityManager.getDao().delete(SecurityOAuth2Manager.getTemplate().splicingSpecialTokenSaveKey(accessToken));
    }

    /**
     * Renews the access token and its refresh token from now on.
     */
    public static void updateAllAccessTokenTimeout(String accessToken, long accessTokenValidTime, long refreshTokenValidTime) {
        SecurityOAuth2Template template = SecurityOAuth2Manager.getTemplate();
        AccessTokenModel at = template.getAccessToken(accessToken);
        if (at != null) {
            at.expiresTime = System.currentTimeMillis() + accessTokenValidTime * 1000L;
            at.refreshExpiresTime = System.currentTimeMillis() + refreshTokenValidTime * 1000L;
            template.saveAccessToken(at);
            template.saveRefreshToken(at);
        }
    }
}
