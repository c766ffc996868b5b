// Stand-in for the security core module: the default login type.
package com.garnedor.hussar.support.security.core.stp;

import com.garnedor.hussar.support.security.core.session.SecuritySession;
import com.garnedor.hussar.support.security.core.session.TokenSession;

public final class SecurityUtil {

    public static final SecurityLogic securityLogic = new SecurityLogic("login");

    private SecurityUtil() {
    }

    public static String getLoginType() {
        return securityLogic.getLoginType();
    }

    public static SecuritySession getSessionByLoginId(Object loginId) {
        return securityLogic.getSessionByLoginId(loginId);
    }

    public static TokenSession getTokenSession(String loginTicket) {
        return securityLogic.getTokenSession(loginTicket);
    }

    public static void updateTokenSession(String loginTicket, TokenSession tokenSession) {
        securityLogic.updateTokenSession(loginTicket, tokenSession);
    }

    public static void updateAllLoginTokenTimeout(String loginTicket, long timeout) {
        securityLogic.updateAllLoginTokenTimeout(loginTicket, timeout);
    }
}
