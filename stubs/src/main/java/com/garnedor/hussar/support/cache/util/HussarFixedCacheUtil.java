// Stand-in for the cache module: caches that hold their entries without expiry, such as the registered clients.
package com.garnedor.hussar.support.cache.util;

public final class HussarFixedCacheUtil {

    private HussarFixedCacheUtil() {
    }

    @SuppressWarnings("unchecked")
    public static <T> T get(String cacheName, Object key) {
        return (T) HussarCacheUtil.template().opsForValue().get(HussarCacheUtil.key(cacheName, key));
    }

    public static void put(String cacheName, Object key, Object value) {
        HussarCacheUtil.template().opsForValue().set(HussarCacheUtil.key(cacheName, key), value);
    }
}
