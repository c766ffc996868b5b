/*
 * Provides a default user detail lookup in which both the username-based lookup and the
 * social-code lookup return null for every input, so callers receive no user details from this
 * class.
 */
package com.garnedor.hussar.support.security.integration.authentication.support.service;

import com.garnedor.hussar.platform.core.support.service.AuthSecurityUserDetailService;
import com.garnedor.hussar.platform.core.support.service.dto.LoginUser;
import com.garnedor.hussar.platform.core.support.service.dto.UserDetails;

/**
 * <p>
 * 默认实现
 * </p>
 *
 */
public class DefaultAuthSecurityUserDetailService implements AuthSecurityUserDetailService {


    @Override
    public UserDetails loadUserByUsername(LoginUser loginUser) {
        return null;
    }

    public UserDetails loadUserBySocial(String code) {
        return null;
    }

}
