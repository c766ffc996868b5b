// Stand-in for the platform core module: the credentials of a password login.
package com.garnedor.hussar.platform.core.support.service.dto;

public class LoginUser {

    private String username;

    private String password;

    public LoginUser(String username, String password) {
        this.username = username;
        this.password = password;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }
}
