/*
 * Decides whether the OAuth2 server endpoints load. They never do when hussar.security.enable is
 * false (default true), and always do outside microservice mode. In microservice mode they load
 * only when hussar.security.server-enable is true.
 */
package com.garnedor.hussar.support.security.integration.authentication.endpoint;

import org.springframework.context.annotation.Condition;
import org.springframework.context.annotation.ConditionContext;
import org.springframework.core.env.Environment;
import org.springframework.core.type.AnnotatedTypeMetadata;

/**
 * 鉴定OAuth2认证服务的弱条件
 *
 */
public class HussarOAuth2ServerEndpointCondition implements Condition {

    @Override
    public boolean matches(ConditionContext context, AnnotatedTypeMetadata metadata) {

        Environment environment = context.getEnvironment();
        // 先判断是否开启了安全认证鉴权
        Boolean enableSecurity = environment.getProperty("hussar.security.enable", Boolean.class, true);
        if (!enableSecurity) {
            return false;
        }
        // 再判断是否微服务是否开启
        Boolean enableMicro = environment.getProperty("hussar.core.enable-micro-service", Boolean.class, false);
        if (!enableMicro) {


            // A non-microservice deployment needs no server flag; the endpoints load as soon as
            // security is enabled.
            return true;
        } else {
            // 获得是否开了当前是认证服务，认证服务将默认加载了端点
            Boolean enableServer = environment.getProperty("hussar.security.server-enable", Boolean.class, false);
            if (enableServer) {
                return true;
            } else {

                // A microservice without the server flag (default false) gets no endpoints. Unlike
                // the authentication configuration condition, onsystem tenancy does not count
                // here.
                return false;
            }
        }

    }
}
