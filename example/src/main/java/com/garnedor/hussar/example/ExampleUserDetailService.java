/*
 * Resolves a login by matching "username:password" against a fixed two-entry list, so the user id
 * is the entry's position plus one.
 */
package com.garnedor.hussar.example;

import com.garnedor.hussar.platform.core.support.service.AuthSecurityUserDetailService;
import com.garnedor.hussar.platform.core.support.service.dto.LoginUser;
import com.garnedor.hussar.platform.core.support.service.dto.UserDetails;

import java.util.Arrays;
import java.util.Collections;

import org.springframework.stereotype.Service;

/**
 * The example's user store: admin/admin123 (id 1) and user/user123 (id 2). It answers null for anyone
 * else or a wrong password.
 */
@Service
public class ExampleUserDetailService implements AuthSecurityUserDetailService {

    @Override
    public UserDetails loadUserByUsername(LoginUser loginUser) {
        // Example: "user" with "user123" joins to "user:user123", found at index 1, so the id is
        // 2; any other pair gives -1 + 1 = 0.
        long userId = Arrays.asList("admin:admin123", "user:user123").indexOf(loginUser.getUsername() + ":" + loginUser.getPassword()) + 1;
        if (userId == 0) {
            return null;
        }
        UserDetails userDetails = new UserDetails();
        userDetails.setUserId(userId);
        // The roles list holds the user id as its one role, and both users get the same single
        // permission.
        userDetails.addExtendUserMap("rolesList", Collections.singletonList(userId));
        userDetails.addExtendUserMap("permissions", Collections.singletonList("example:user"));
        return userDetails;
    }
}
