// Stand-in for the servlet adapter module: a SecurityRequest over an HttpServletRequest.
package com.garnedor.hussar.support.security.servlet.model;

import com.garnedor.hussar.support.security.core.context.model.SecurityRequest;

import javax.servlet.http.HttpServletRequest;

public class SecurityRequestForServlet implements SecurityRequest {

    private final HttpServletRequest request;

    public SecurityRequestForServlet(HttpServletRequest request) {
        this.request = request;
    }

    @Override
    public String getHeader(String name) {
        return request.getHeader(name);
    }

    @Override
    public String getParam(String name) {
        return request.getParameter(name);
    }

    @Override
    public String getRequestPath() {
        return request.getRequestURI().substring(request.getContextPath().length());
    }

    @Override
    public String getUrl() {
        return request.getRequestURL().toString();
    }
}
