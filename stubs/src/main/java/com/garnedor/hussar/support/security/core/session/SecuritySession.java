// Stand-in for the security core module: the session of an account, with a sign for each of its logins.
package com.garnedor.hussar.support.security.core.session;

import java.util.ArrayList;
import java.util.List;

public class SecuritySession {

    private List<TokenSign> tokenSignList = new ArrayList<>();

    public List<TokenSign> getTokenSignList() {
        return tokenSignList;
    }

    public void setTokenSignList(List<TokenSign> tokenSignList) {
        this.tokenSignList = tokenSignList;
    }
}
