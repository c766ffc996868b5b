// Stand-in for the security core module: values that live as long as the request.
package com.garnedor.hussar.support.security.core.context.model;

public interface SecurityStorage {

    Object get(String key);

    void set(String key, Object value);

    void delete(String key);
}
