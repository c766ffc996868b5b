// Stand-in for the platform core module: the application's user store; null means no such user or a wrong password.
package com.garnedor.hussar.platform.core.support.service;

import com.garnedor.hussar.platform.core.support.service.dto.LoginUser;
import com.garnedor.hussar.platform.core.support.service.dto.UserDetails;

public interface AuthSecurityUserDetailService {

    UserDetails loadUserByUsername(LoginUser loginUser);
}
