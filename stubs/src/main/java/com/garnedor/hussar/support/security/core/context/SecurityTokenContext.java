// Stand-in for the security core module: the context bean that gives the current storage.
package com.garnedor.hussar.support.security.core.context;

import com.garnedor.hussar.support.security.core.context.model.SecurityStorage;

import org.springframework.stereotype.Component;

@Component
public class SecurityTokenContext {

    public SecurityStorage getStorage() {
        return SecurityHolder.getStorage();
    }
}
