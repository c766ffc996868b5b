// Stand-in for the platform core module: gives the user of the current request.
package com.garnedor.hussar.platform.core.support.service;

import com.garnedor.hussar.platform.core.support.service.dto.UserDetails;

public interface GetLoginUserService {

    UserDetails getCurrentUserDetail();
}
