package com.garnedor.hussar.support.security.integration.authentication.support.service;

import com.garnedor.hussar.platform.core.support.service.GetLoginUserService;
import com.garnedor.hussar.platform.core.support.service.dto.UserDetails;
import com.garnedor.hussar.support.security.integration.authentication.support.utils.HussarSecurityUtils;

/**
 * <p>
 * 默认实现
 * </p>
 *
 */
public class DefaultGetLoginUserService implements GetLoginUserService {

    /**
     * 获取当前登录用户信息
     *
     * @return 当前登录用户信息
     */
    public UserDetails getCurrentUserDetail() {
        // 从上下文获取详情并返回
        // Passes through whatever HussarSecurityUtils returns, with no null check or copy made
        // here.
        return HussarSecurityUtils.getLoginUserDetails();
    }

}
