/*
 * Static helpers that turn a token into the user details stored in its token session. Both public
 * methods end in getUserDetails, which yields null when there is no login ticket or no session.
 */
package com.garnedor.hussar.support.security.integration.authentication.support.utils;

import com.garnedor.hussar.platform.core.support.service.dto.UserDetails;
import com.garnedor.hussar.support.security.core.SecurityManager;
import com.garnedor.hussar.support.security.core.session.TokenSession;
import com.garnedor.hussar.support.security.core.stp.SecurityLogic;
import com.garnedor.hussar.support.security.core.stp.SecurityUtil;
import com.garnedor.hussar.support.security.plugin.oauth2.SecurityOAuth2Manager;
import com.garnedor.hussar.support.security.plugin.oauth2.model.AccessTokenModel;

/**
 * 从令牌会话中读取登录用户信息
 */
public final class HussarSecurityUtils {

    private HussarSecurityUtils() {
    }

    /**
     * 获取当前请求登录用户信息，未登录时为 null
     */
    public static UserDetails getLoginUserDetails() {
        // Uses the default logic and the token value that logic reads for the current request.
        return getUserDetails(SecurityUtil.securityLogic, SecurityUtil.securityLogic.getTokenValue());
    }

    /**
     * 获取 accessToken 所属登录的用户信息，无此令牌时为 null
     */
    public static UserDetails getLoginUserDetails(String accessToken) {
        // The access token model names both the login type, which selects the logic, and the login
        // ticket whose session holds the user.
        AccessTokenModel accessTokenModel = SecurityOAuth2Manager.getTemplate().getAccessToken(accessToken);
        return accessTokenModel == null ? null
                : getUserDetails(SecurityManager.getStpLogic(accessTokenModel.loginType), accessTokenModel.loginTicket);
    }

    private static UserDetails getUserDetails(SecurityLogic logic, String loginTicket) {
        // A null ticket skips the session lookup, so the logic is not asked for a null key.
        TokenSession tokenSession = loginTicket == null ? null : logic.getTokenSession(loginTicket);
        return tokenSession == null ? null : tokenSession.getUserDetails();
    }
}
