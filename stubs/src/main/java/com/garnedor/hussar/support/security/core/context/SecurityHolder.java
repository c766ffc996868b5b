// Stand-in for the security core module: the request and storage of the current thread, from RequestContextHolder.
package com.garnedor.hussar.support.security.core.context;

import com.garnedor.hussar.support.security.core.context.model.SecurityRequest;
import com.garnedor.hussar.support.security.core.context.model.SecurityStorage;
import com.garnedor.hussar.support.security.servlet.model.SecurityRequestForServlet;
import com.garnedor.hussar.support.security.servlet.model.SecurityStorageForServlet;

import javax.servlet.http.HttpServletRequest;

import org.springframework.web.context.request.RequestAttributes;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

public final class SecurityHolder {

    private SecurityHolder() {
    }

    private static HttpServletRequest servletRequest() {
        RequestAttributes attributes = RequestContextHolder.getRequestAttributes();
        return attributes instanceof ServletRequestAttributes ? ((ServletRequestAttributes) attributes).getRequest() : null;
    }

    public static SecurityRequest getRequest() {
        return new SecurityRequestForServlet(servletRequest());
    }

    /**
     * The attributes of the current request, or null outside a request.
     */
    public static SecurityStorage getStorage() {
        HttpServletRequest request = servletRequest();
        return request == null ? null : new SecurityStorageForServlet(request);
    }
}
