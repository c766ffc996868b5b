// Stand-in for the security core module: a response, apart from the servlet API.
package com.garnedor.hussar.support.security.core.context.model;

public interface SecurityResponse {

    void setHeader(String name, String value);

    Object getSource();
}
