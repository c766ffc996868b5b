// Stand-in for the DAO cache plugin: a key to read ahead, with or without its TTL.
package com.garnedor.hussar.support.security.plugin.dao.cache.prefetch;

import com.garnedor.hussar.support.security.core.prefetch.SecurityDaoPrefetchCache;

import java.util.Iterator;
import java.util.List;

import org.springframework.data.redis.core.RedisCallback;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.data.redis.serializer.StringRedisSerializer;

public class SecurityDaoPrefetchTask<T> {

    private final T key;

    private final boolean withTimeout;

    private SecurityDaoPrefetchTask(T key, boolean withTimeout) {
        this.key = key;
        this.withTimeout = withTimeout;
    }

    public static SecurityDaoPrefetchTask<String> valueOf(String key) {
        return new SecurityDaoPrefetchTask<>(key, false);
    }

    public static SecurityDaoPrefetchTask<String> valueAndTimeoutOf(String key) {
        return new SecurityDaoPrefetchTask<>(key, true);
    }

    /**
     * Reads every task's key, and the TTL where asked, in one pipeline, into the cache.
     */
    public static void prefetchAll(RedisTemplate<Object, Object> redisTemplate, String tokenName,
                                   SecurityDaoPrefetchCache cache, List<SecurityDaoPrefetchTask<String>> tasks) {
        List<Object> results = redisTemplate.executePipelined((RedisCallback<Object>) connection -> {
            for (SecurityDaoPrefetchTask<String> task : tasks) {
                byte[] redisKey = StringRedisSerializer.UTF_8.serialize(tokenName + ":" + task.key);
                connection.get(redisKey);
                if (task.withTimeout) {
                    connection.ttl(redisKey);
                }
            }
            return null;
        });
        Iterator<Object> result = results.iterator();
        for (SecurityDaoPrefetchTask<String> task : tasks) {
            cache.set(task.key, result.next());
            if (task.withTimeout) {
                cache.setTimeout(task.key, (Long) result.next());
            }
        }
    }
}
