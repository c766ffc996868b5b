// Stand-in for the DAO cache plugin: the one Redis DAO of the security modules, keyed by tokenName plus key. While the request
// holds dao_prefetch_cache, reads look there first; while it holds dao_deferred_queue, writes wait there.
package com.garnedor.hussar.support.security.plugin.dao.cache;

import com.garnedor.hussar.support.cache.support.redis.HussarRedisTemplate;
import com.garnedor.hussar.support.security.core.SecurityManager;
import com.garnedor.hussar.support.security.core.context.SecurityHolder;
import com.garnedor.hussar.support.security.core.context.model.SecurityStorage;
import com.garnedor.hussar.support.security.core.prefetch.SecurityDaoPrefetchCache;
import com.garnedor.hussar.support.security.plugin.dao.cache.defer.SecurityDaoDeferredCommand;
import com.garnedor.hussar.support.security.plugin.dao.cache.defer.SecurityDaoDeferredQueue;

import org.springframework.data.redis.core.RedisCallback;
import org.springframework.data.redis.serializer.StringRedisSerializer;
import org.springframework.stereotype.Component;

@Component
public class SecurityDaoForRedis {

    private final HussarRedisTemplate<Object, Object> redisTemplate;

    public SecurityDaoForRedis(HussarRedisTemplate<Object, Object> redisTemplate) {
        this.redisTemplate = redisTemplate;
    }

    private static String redisKey(String key) {
        return SecurityManager.getConfig().getTokenName() + ":" + key;
    }

    private static Object stored(String name) {
        SecurityStorage storage = SecurityHolder.getStorage();
        return storage == null ? null : storage.get(name);
    }

    public Object get(String key) {
        SecurityDaoPrefetchCache cache = (SecurityDaoPrefetchCache) stored("dao_prefetch_cache");
        if (cache != null && cache.contains(key)) {
            return cache.get(key);
        }
        return redisTemplate.opsForValue().get(redisKey(key));
    }

    /**
     * Seconds left, -1 for no expiry, -2 for no key.
     */
    public long getTimeout(String key) {
        SecurityDaoPrefetchCache cache = (SecurityDaoPrefetchCache) stored("dao_prefetch_cache");
        if (cache != null && cache.getTimeout(key) != null) {
            return cache.getTimeout(key);
        }
        Long timeout = redisTemplate.getExpire(redisKey(key));
        return timeout == null ? -2 : timeout;
    }

    /**
     * Writes the value; a timeout of -1 or less keeps it without expiry.
     */
    public void set(String key, Object value, long timeout) {
        write(SecurityDaoDeferredCommand.Type.SET, key, value, timeout);
    }

    /**
     * Writes the value and keeps the time that the key has left.
     */
    public void update(String key, Object value) {
        long timeout = getTimeout(key);
        if (timeout != -2) {
            set(key, value, timeout);
        }
    }

    public void delete(String key) {
        write(SecurityDaoDeferredCommand.Type.DELETE, key, null, -2);
    }

    public void updateTimeout(String key, long timeout) {
        write(SecurityDaoDeferredCommand.Type.EXPIRE, key, null, timeout);
    }

    private void write(SecurityDaoDeferredCommand.Type type, String key, Object value, long timeout) {
        SecurityDaoDeferredCommand command = new SecurityDaoDeferredCommand(type, redisKey(key), value, timeout);
        SecurityDaoDeferredQueue queue = (SecurityDaoDeferredQueue) stored("dao_deferred_queue");
        if (queue == null) {
            SecurityDaoDeferredCommand serialized = command.serialize(StringRedisSerializer.UTF_8, redisTemplate.getValueSerializer());
            redisTemplate.execute((RedisCallback<Object>) connection -> {
                serialized.execute(connection);
                return null;
            });
            return;
        }
        queue.add(command);
        SecurityDaoPrefetchCache cache = (SecurityDaoPrefetchCache) stored("dao_prefetch_cache");
        if (cache != null) {
            if (type != SecurityDaoDeferredCommand.Type.EXPIRE) {
                cache.set(key, value);
            }
            if (type != SecurityDaoDeferredCommand.Type.EXPIRE || cache.contains(key)) {
                cache.setTimeout(key, timeout);
            }
        }
    }
}
