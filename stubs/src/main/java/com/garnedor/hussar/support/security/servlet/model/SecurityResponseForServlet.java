// Stand-in for the servlet adapter module: a SecurityResponse over an HttpServletResponse.
package com.garnedor.hussar.support.security.servlet.model;

import com.garnedor.hussar.support.security.core.context.model.SecurityResponse;

import javax.servlet.http.HttpServletResponse;

public class SecurityResponseForServlet implements SecurityResponse {

    private final HttpServletResponse response;

    public SecurityResponseForServlet(HttpServletResponse response) {
        this.response = response;
    }

    @Override
    public void setHeader(String name, String value) {
        response.setHeader(name, value);
    }

    @Override
    public Object getSource() {
        return response;
    }
}
