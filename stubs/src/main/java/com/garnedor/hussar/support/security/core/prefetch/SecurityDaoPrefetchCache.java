// Stand-in for the security core module: values read ahead for one request; a key held with null means that Redis has none.
package com.garnedor.hussar.support.security.core.prefetch;

public interface SecurityDaoPrefetchCache {

    void set(String key, Object value);

    boolean contains(String key);

    Object get(String key);

    void setTimeout(String key, long timeout);

    /**
     * Seconds left for the key, as Redis TTL gives them, or null when not read ahead.
     */
    Long getTimeout(String key);
}
