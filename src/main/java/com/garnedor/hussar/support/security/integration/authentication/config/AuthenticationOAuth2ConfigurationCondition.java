/*
 * Decides whether OAuth2 authentication configuration applies. It never does when
 * hussar.security.enable is false (default true), and always does outside microservice mode. In
 * microservice mode it applies only when this service is the authentication server or tenancy is
 * enabled with type onsystem.
 */
package com.garnedor.hussar.support.security.integration.authentication.config;

import org.springframework.context.annotation.Condition;
import org.springframework.context.annotation.ConditionContext;
import org.springframework.core.env.Environment;
import org.springframework.core.type.AnnotatedTypeMetadata;

/**
 * 鉴定OAuth2认证的弱条件
 *
 */
public class AuthenticationOAuth2ConfigurationCondition implements Condition {

    @Override
    public boolean matches(ConditionContext context, AnnotatedTypeMetadata metadata) {
        Environment environment = context.getEnvironment();
        // 先判断是否开启认证鉴权
        Boolean enableSecurity = environment.getProperty("hussar.security.enable", Boolean.class, true);
        if (!enableSecurity) {
            return false;
        }
        // 再判断是否微服务是否开启
        Boolean enableMicro = environment.getProperty("hussar.core.enable-micro-service", Boolean.class, false);
        // Example: with enable-micro-service absent it defaults to false, so the condition matches
        // without reading any server or tenant property.
        if (!enableMicro) {
            return true;
        } else {
            Boolean enableServer = environment.getProperty("hussar.security.server-enable", Boolean.class, false);
            if (enableServer) {
                return true;
            } else {
                // 开启租户且租户模式为onsystem时需要加载
                Boolean enableTenant = environment.getProperty("hussar.core.tenant.enabled", Boolean.class, false);
                // The empty-string default keeps equals from running on null; the comparison with
                // onsystem is case-sensitive.
                String tenantType = environment.getProperty("hussar.core.tenant.type", "");
                if (enableTenant && tenantType.equals("onsystem")) {
                    return true;
                } else {
                    return false;
                }
            }
        }
    }
}
