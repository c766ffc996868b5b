/*
 * Revokes OAuth2 access tokens when the security core reports that a login was kicked out or that
 * its token expired. Both callbacks log the event and then choose a revocation call by login type.
 * An empty type or the type from SecurityUtil goes to the revoke call that also covers the refresh
 * token. The type from SecuritySpecialUtil goes to the special-token revoke call. Any other login
 * type is only logged.
 */
package com.garnedor.hussar.support.security.integration.authentication.listener;

import com.garnedor.hussar.platform.core.utils.HussarUtils;
import com.garnedor.hussar.support.security.core.listener.SecurityPrivateListener;
import com.garnedor.hussar.support.security.core.stp.SecuritySpecialUtil;
import com.garnedor.hussar.support.security.core.stp.SecurityUtil;
import com.garnedor.hussar.support.security.plugin.oauth2.logic.SecurityOAuth2Util;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * h-security 本地会话监听器 实现
 *
 *
 */
@Service
public class SecurityPrivateListenerImpl implements SecurityPrivateListener {
    private static final Logger logger = LoggerFactory.getLogger(SecurityPrivateListenerImpl.class);

    @Override
    public void displacement(String clientId, String loginId, String loginToken, String accessToken, String loginType) {
        logger.info("登录方式[" + loginType + "]的loginId -->【" + loginId + "】已经被踢。");
        // An empty loginType is handled as the standard login type, so callers that pass no type
        // still get their token revoked.
        if(HussarUtils.isEmpty(loginType) || HussarUtils.equals(loginType, SecurityUtil.getLoginType())) {
            SecurityOAuth2Util.revokeAccessTokenNotLoginOutAndRefreshToken(clientId, loginId, accessToken);
        } else if(HussarUtils.equals(loginType, SecuritySpecialUtil.getLoginType())) {
            // This branch is reached only when the type is not empty and does not match the
            // standard type.
            SecurityOAuth2Util.revokeSpecialAccessTokenNotLoginOut(clientId, loginId, accessToken);
        }
    }

    @Override
    public void expireToken(String clientId, String loginId, String loginToken, String accessToken, String loginType) {
        logger.info("登录方式[" + loginType + "]的过期的token -->【" + loginToken + "】已经被清除。");
        // The type dispatch is the same as in displacement; only the log message differs, and it
        // names the expired login token rather than the loginId.
        if(HussarUtils.isEmpty(loginType) || HussarUtils.equals(loginType, SecurityUtil.getLoginType())) {
            SecurityOAuth2Util.revokeAccessTokenNotLoginOutAndRefreshToken(clientId, loginId, accessToken);
        } else if(HussarUtils.equals(loginType, SecuritySpecialUtil.getLoginType())) {
            SecurityOAuth2Util.revokeSpecialAccessTokenNotLoginOut(clientId, loginId, accessToken);
        }
    }
}
