// Stand-in for the security core module: logins of one login type: tickets, account sessions and token sessions.
package com.garnedor.hussar.support.security.core.stp;

import com.garnedor.hussar.platform.core.support.service.dto.UserDetails;
import com.garnedor.hussar.platform.core.utils.SpringContextUtil;
import com.garnedor.hussar.support.security.core.SecurityManager;
import com.garnedor.hussar.support.security.core.context.SecurityHolder;
import com.garnedor.hussar.support.security.core.context.model.SecurityStorage;
import com.garnedor.hussar.support.security.core.listener.SecurityPrivateListener;
import com.garnedor.hussar.support.security.core.session.SecuritySession;
import com.garnedor.hussar.support.security.core.session.TokenSession;
import com.garnedor.hussar.support.security.core.session.TokenSign;
import com.garnedor.hussar.support.security.plugin.dao.cache.SecurityDaoForRedis;
import com.garnedor.hussar.support.security.plugin.oauth2.exception.SecurityOAuth2Exception;

import java.util.ArrayList;
import java.util.UUID;

public class SecurityLogic {

    private final String loginType;

    public SecurityLogic(String loginType) {
        this.loginType = loginType;
    }

    public String getLoginType() {
        return loginType;
    }

    /**
     * Key of the login id that a ticket belongs to.
     */
    public String splicingKeyTokenValue(String loginTicket) {
        return loginType + ":login:token:" + loginTicket;
    }

    public String splicingKeyTokenSession(String loginTicket) {
        return loginType + ":login:token-session:" + loginTicket;
    }

    public String splicingKeySession(Object loginId) {
        return loginType + ":login:session:" + loginId;
    }

    public static String splicingUserPermissions(String loginType, Object userId) {
        return loginType + ":login:permissions:" + userId + ":";
    }

    private static SecurityDaoForRedis dao() {
        return SecurityManager.getDao();
    }

    /**
     * Logs the account in with a new random ticket. Signs whose ticket has expired are dropped
     * and reported; with concurrent login off, the other logins are displaced and reported.
     */
    public String login(Object loginId, String clientId, UserDetails userDetails) {
        SecurityPrivateListener listener = SpringContextUtil.getBean(SecurityPrivateListener.class);
        SecuritySession session = getSessionByLoginId(loginId);
        if (session == null) {
            session = new SecuritySession();
        }
        for (TokenSign sign : new ArrayList<>(session.getTokenSignList())) {
            String ticket = sign.getValue();
            if (dao().get(splicingKeyTokenValue(ticket)) == null) {
                session.getTokenSignList().remove(sign);
                listener.expireToken(sign.getClientId(), String.valueOf(loginId), ticket, sign.getAccessToken(), loginType);
            } else if (!SecurityManager.getConfig().isConcurrent()) {
                session.getTokenSignList().remove(sign);
                removeTicket(ticket);
                listener.displacement(sign.getClientId(), String.valueOf(loginId), ticket, sign.getAccessToken(), loginType);
            }
        }
        String ticket = UUID.randomUUID().toString().replace("-", "");
        TokenSign sign = new TokenSign();
        sign.setValue(ticket);
        sign.setClientId(clientId);
        session.getTokenSignList().add(sign);
        TokenSession tokenSession = new TokenSession();
        tokenSession.setUserDetails(userDetails);
        long timeout = SecurityManager.getConfig().getTimeout();
        dao().set(splicingKeyTokenValue(ticket), loginId, timeout);
        dao().set(splicingKeyTokenSession(ticket), tokenSession, timeout);
        dao().set(splicingKeySession(loginId), session, timeout);
        return ticket;
    }

    /**
     * Records the access token issued for a ticket in its sign and in its user.
     */
    public void bindAccessToken(String loginTicket, String accessToken) {
        Object loginId = dao().get(splicingKeyTokenValue(loginTicket));
        SecuritySession session = getSessionByLoginId(loginId);
        session.getTokenSignList().stream().filter(sign -> loginTicket.equals(sign.getValue()))
                .forEach(sign -> sign.setAccessToken(accessToken));
        dao().update(splicingKeySession(loginId), session);
        TokenSession tokenSession = getTokenSession(loginTicket);
        tokenSession.getUserDetails().setAccessToken(accessToken);
        updateTokenSession(loginTicket, tokenSession);
    }

    public void logout(String loginTicket) {
        Object loginId = dao().get(splicingKeyTokenValue(loginTicket));
        removeTicket(loginTicket);
        SecuritySession session = getSessionByLoginId(loginId);
        if (session != null) {
            session.getTokenSignList().removeIf(sign -> loginTicket.equals(sign.getValue()));
            dao().update(splicingKeySession(loginId), session);
        }
    }

    private void removeTicket(String loginTicket) {
        dao().delete(splicingKeyTokenValue(loginTicket));
        dao().delete(splicingKeyTokenSession(loginTicket));
    }

    /**
     * Makes the ticket the current one of this login type for the rest of the request.
     */
    public void setTokenValue(String tokenValue, int cookieTimeout) {
        SecurityHolder.getStorage().set("security_token_value:" + loginType, tokenValue);
    }

    public String getTokenValue() {
        SecurityStorage storage = SecurityHolder.getStorage();
        return storage == null ? null : (String) storage.get("security_token_value:" + loginType);
    }

    public void checkLogin() {
        String ticket = getTokenValue();
        SecurityOAuth2Exception.throwBy(ticket == null || dao().get(splicingKeyTokenValue(ticket)) == null, "未登录或登录已失效");
    }

    public SecuritySession getSessionByLoginId(Object loginId) {
        return (SecuritySession) dao().get(splicingKeySession(loginId));
    }

    public TokenSession getTokenSession(String loginTicket) {
        return (TokenSession) dao().get(splicingKeyTokenSession(loginTicket));
    }

    public void updateTokenSession(String loginTicket, TokenSession tokenSession) {
        dao().update(splicingKeyTokenSession(loginTicket), tokenSession);
    }

    public void updateAllLoginTokenTimeout(String loginTicket, long timeout) {
        Object loginId = dao().get(splicingKeyTokenValue(loginTicket));
        dao().updateTimeout(splicingKeyTokenValue(loginTicket), timeout);
        dao().updateTimeout(splicingKeyTokenSession(loginTicket), timeout);
        dao().updateTimeout(splicingKeySession(loginId), timeout);
    }
}
