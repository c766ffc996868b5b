// Stand-in for the security core module: the id token that the gateway sends to the sub-services, shared through Redis.
package com.garnedor.hussar.support.security.core.id;

import com.garnedor.hussar.support.security.core.SecurityManager;
import com.garnedor.hussar.support.security.plugin.dao.cache.SecurityDaoForRedis;

import java.util.UUID;

public final class SecurityIdUtil {

    private static final String ID_TOKEN_KEY = "var:id-token";

    private SecurityIdUtil() {
    }

    /**
     * Reads the id token, and makes it when there is none yet.
     */
    public static String getToken() {
        SecurityDaoForRedis dao = SecurityManager.getDao();
        String token = (String) dao.get(ID_TOKEN_KEY);
        if (token == null) {
            token = UUID.randomUUID().toString();
            dao.set(ID_TOKEN_KEY, token, -1);
        }
        return token;
    }

    public static boolean isValid(String token) {
        return token != null && token.equals(getToken());
    }
}
