// Stand-in for the DAO cache plugin: one Redis write, kept until the request's pipeline runs it.
package com.garnedor.hussar.support.security.plugin.dao.cache.defer;

import org.springframework.data.redis.connection.RedisConnection;
import org.springframework.data.redis.serializer.RedisSerializer;

public class SecurityDaoDeferredCommand {

    public enum Type { SET, DELETE, EXPIRE }

    private final Type type;

    private final Object key;

    private final Object value;

    private final long timeout;

    public SecurityDaoDeferredCommand(Type type, Object key, Object value, long timeout) {
        this.type = type;
        this.key = key;
        this.value = value;
        this.timeout = timeout;
    }

    /**
     * The same command with its key and value turned into bytes.
     */
    @SuppressWarnings("unchecked")
    public SecurityDaoDeferredCommand serialize(RedisSerializer<?> keySerializer, RedisSerializer<?> valueSerializer) {
        byte[] keyBytes = ((RedisSerializer<Object>) keySerializer).serialize(key);
        byte[] valueBytes = type == Type.SET ? ((RedisSerializer<Object>) valueSerializer).serialize(value) : null;
        return new SecurityDaoDeferredCommand(type, keyBytes, valueBytes, timeout);
    }

    /**
     * Runs a serialized command.
     */
    public void execute(RedisConnection connection) {
        byte[] keyBytes = (byte[]) key;
        if (type == Type.DELETE) {
            connection.del(keyBytes);
        } else if (type == Type.SET && timeout > 0) {
            connection.setEx(keyBytes, timeout, (byte[]) value);
        } else if (type == Type.SET) {
            connection.set(keyBytes, (byte[]) value);
        } else if (timeout > 0) {
            connection.expire(keyBytes, timeout);
        } else {
            connection.persist(keyBytes);
        }
    }

    @Override
    public String toString() {
        return type + " " + (key instanceof byte[] ? new String((byte[]) key) : key) + " " + timeout;
    }
}
