// Stand-in for the servlet adapter module: a SecurityStorage over the request attributes.
package com.garnedor.hussar.support.security.servlet.model;

import com.garnedor.hussar.support.security.core.context.model.SecurityStorage;

import javax.servlet.http.HttpServletRequest;

public class SecurityStorageForServlet implements SecurityStorage {

    private final HttpServletRequest request;

    public SecurityStorageForServlet(HttpServletRequest request) {
        this.request = request;
    }

    @Override
    public Object get(String key) {
        return request.getAttribute(key);
    }

    @Override
    public void set(String key, Object value) {
        request.setAttribute(key, value);
    }

    @Override
    public void delete(String key) {
        request.removeAttribute(key);
    }
}
