// Stand-in for the security core module: a request, apart from the servlet API.
package com.garnedor.hussar.support.security.core.context.model;

public interface SecurityRequest {

    String getHeader(String name);

    String getParam(String name);

    /**
     * The path inside the application, without the context path.
     */
    String getRequestPath();

    String getUrl();
}
