// Stand-in for the DAO cache plugin: the read-ahead values of one request.
package com.garnedor.hussar.support.security.plugin.dao.cache.prefetch;

import com.garnedor.hussar.support.security.core.prefetch.SecurityDaoPrefetchCache;

import java.util.HashMap;
import java.util.Map;

public class SecurityDaoPrefetchCacheImpl implements SecurityDaoPrefetchCache {

    private final Map<String, Object> values = new HashMap<>();

    private final Map<String, Long> timeouts = new HashMap<>();

    @Override
    public void set(String key, Object value) {
        values.put(key, value);
    }

    @Override
    public boolean contains(String key) {
        return values.containsKey(key);
    }

    @Override
    public Object get(String key) {
        return values.get(key);
    }

    @Override
    public void setTimeout(String key, long timeout) {
        timeouts.put(key, timeout);
    }

    @Override
    public Long getTimeout(String key) {
        return timeouts.get(key);
    }

    @Override
    public String toString() {
        return values.keySet().toString();
    }
}
