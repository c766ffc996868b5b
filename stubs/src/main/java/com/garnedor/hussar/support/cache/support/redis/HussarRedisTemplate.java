// Stand-in for the cache module: the Redis template bean, with String keys and Jackson values that carry their type.
package com.garnedor.hussar.support.cache.support.redis;

import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.springframework.data.redis.connection.RedisConnectionFactory;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.data.redis.serializer.GenericJackson2JsonRedisSerializer;
import org.springframework.data.redis.serializer.StringRedisSerializer;
import org.springframework.stereotype.Component;

@Component
public class HussarRedisTemplate<K, V> extends RedisTemplate<K, V> {

    public HussarRedisTemplate(RedisConnectionFactory connectionFactory) {
        ObjectMapper mapper = new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        mapper.activateDefaultTyping(mapper.getPolymorphicTypeValidator(), ObjectMapper.DefaultTyping.EVERYTHING,
                JsonTypeInfo.As.PROPERTY);
        setConnectionFactory(connectionFactory);
        setKeySerializer(StringRedisSerializer.UTF_8);
        setHashKeySerializer(StringRedisSerializer.UTF_8);
        setValueSerializer(new GenericJackson2JsonRedisSerializer(mapper));
    }
}
