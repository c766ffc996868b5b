// Stand-in for the security core module: the session of one login ticket, holding its user.
package com.garnedor.hussar.support.security.core.session;

import com.garnedor.hussar.platform.core.support.service.dto.UserDetails;

public class TokenSession {

    private UserDetails userDetails;

    public UserDetails getUserDetails() {
        return userDetails;
    }

    public void setUserDetails(UserDetails userDetails) {
        this.userDetails = userDetails;
    }
}
