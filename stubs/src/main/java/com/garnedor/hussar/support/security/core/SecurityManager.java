// Stand-in for the security core module: holds the token config and the DAO, and gives the logic of each login type.
package com.garnedor.hussar.support.security.core;

import com.garnedor.hussar.support.security.core.config.SecurityTokenConfig;
import com.garnedor.hussar.support.security.core.stp.SecurityLogic;
import com.garnedor.hussar.support.security.core.stp.SecuritySpecialUtil;
import com.garnedor.hussar.support.security.core.stp.SecurityUtil;
import com.garnedor.hussar.support.security.plugin.dao.cache.SecurityDaoForRedis;

import org.springframework.stereotype.Component;

@Component
public class SecurityManager {

    private static SecurityTokenConfig config;

    private static SecurityDaoForRedis dao;

    public SecurityManager(SecurityTokenConfig tokenConfig, SecurityDaoForRedis securityDao) {
        config = tokenConfig;
        dao = securityDao;
    }

    public static SecurityTokenConfig getConfig() {
        return config;
    }

    public static SecurityDaoForRedis getDao() {
        return dao;
    }

    /**
     * The special login type has its own logic; every other type is the default one.
     */
    public static SecurityLogic getStpLogic(String loginType) {
        return SecuritySpecialUtil.getLoginType().equals(loginType) ? SecuritySpecialUtil.securityLogic : SecurityUtil.securityLogic;
    }
}
