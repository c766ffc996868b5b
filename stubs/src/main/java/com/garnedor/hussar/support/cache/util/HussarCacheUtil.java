// Stand-in for the cache module: named caches in Redis, where the cache name and the key make one Redis key.
package com.garnedor.hussar.support.cache.util;

import com.garnedor.hussar.platform.core.utils.SpringContextUtil;
import com.garnedor.hussar.support.cache.support.redis.HussarRedisTemplate;

import java.util.concurrent.TimeUnit;

public final class HussarCacheUtil {

    private HussarCacheUtil() {
    }

    @SuppressWarnings("unchecked")
    static HussarRedisTemplate<Object, Object> template() {
        return SpringContextUtil.getBean(HussarRedisTemplate.class);
    }

    static String key(String cacheName, Object key) {
        return cacheName + ":" + key;
    }

    /**
     * Marks the key in the cache for the given seconds.
     */
    public static void put(String cacheName, Object key, long seconds) {
        template().opsForValue().set(key(cacheName, key), Boolean.TRUE, seconds, TimeUnit.SECONDS);
    }

    public static boolean containKey(String cacheName, Object key) {
        return Boolean.TRUE.equals(template().hasKey(key(cacheName, key)));
    }

    public static void evict(String cacheName, Object key) {
        template().delete(key(cacheName, key));
    }

    /**
     * Deletes every key of the cache that starts with the pattern, which may hold '*'.
     */
    public static void evictKeysLeftLike(String cacheName, String keyPattern) {
        HussarRedisTemplate<Object, Object> template = template();
        template.delete(template.keys(key(cacheName, keyPattern) + "*"));
    }
}
