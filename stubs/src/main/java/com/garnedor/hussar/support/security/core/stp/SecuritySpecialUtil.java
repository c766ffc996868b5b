// Stand-in for the security core module: the special login type, with its own logic.
package com.garnedor.hussar.support.security.core.stp;

public final class SecuritySpecialUtil {

    public static final SecurityLogic securityLogic = new SecurityLogic("special");

    private SecuritySpecialUtil() {
    }

    public static String getLoginType() {
        return securityLogic.getLoginType();
    }
}
