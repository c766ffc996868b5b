/*
 * Wires the security interceptors into Spring MVC and supplies default beans for login-user
 * lookup, user and client detail services, and the OAuth2 listener. Each default is replaced when
 * the application defines its own bean of that type. Interceptors are added in a fixed sequence:
 * internet isolation, then whatever the sorted customizers register, then the OAuth2 interceptor.
 * With equal order values, Spring MVC runs them in that registration sequence. The configuration
 * is active unless hussar.security.enable is set to something other than true, and it also binds
 * the reload-user-authorization properties.
 */
package com.garnedor.hussar.support.security.integration.authentication.config;

import com.garnedor.hussar.platform.core.support.service.AuthSecurityClientModelDetailService;
import com.garnedor.hussar.platform.core.support.service.AuthSecurityUserDetailService;
import com.garnedor.hussar.platform.core.support.service.GetLoginUserService;
import com.garnedor.hussar.platform.core.utils.HussarUtils;
import com.garnedor.hussar.support.security.core.properties.HussarReloadUserAuthorizationProperties;
import com.garnedor.hussar.support.security.integration.authentication.filter.SecurityOAuth2ServletFilter;
import com.garnedor.hussar.support.security.integration.authentication.interceptors.SecurityIsoloateInternetInterceptor;
import com.garnedor.hussar.support.security.integration.authentication.interceptors.SecurityOAuth2Interceptor;
import com.garnedor.hussar.support.security.integration.authentication.support.service.DefaultAuthSecurityClientModelDetailService;
import com.garnedor.hussar.support.security.integration.authentication.support.service.DefaultAuthSecurityUserDetailService;
import com.garnedor.hussar.support.security.integration.authentication.support.service.DefaultGetLoginUserService;
import com.garnedor.hussar.support.security.plugin.oauth2.customizers.HussarSecurityInterceptorCustomizers;
import com.garnedor.hussar.support.security.plugin.oauth2.customizers.HussarSecurityOAuth2InterceptorCustomizers;
import com.garnedor.hussar.support.security.plugin.oauth2.listener.DefaultHussarSecurityOauthListener;
import com.garnedor.hussar.support.security.plugin.oauth2.listener.HussarSecurityOauthListener;

import java.util.Comparator;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.web.servlet.config.annotation.InterceptorRegistry;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurer;

/**
 * 安全拦截器的自动配置
 *
 */
@Configuration
@ConditionalOnProperty(prefix = "hussar.security",name = "enable",havingValue = "true",matchIfMissing = true)
@EnableConfigurationProperties({
        HussarReloadUserAuthorizationProperties.class
})
public class AuthenticationSecurityInterceptorConfigure implements WebMvcConfigurer {

    // Optional lets startup proceed when no customizer bean exists; Spring then injects an empty
    // Optional instead of failing.
    @Autowired
    private Optional<List<HussarSecurityInterceptorCustomizers>> hussarSecurityInterceptorCustomizers;

    // Handed whole to the OAuth2 interceptor, which receives the Optional even when it is empty.
    @Autowired
    private Optional<List<HussarSecurityOAuth2InterceptorCustomizers>> hussarSecurityOAuth2InterceptorCustomizers;

    @Override
    public void addInterceptors(InterceptorRegistry registry) {

        // Registered first with no explicit order, so among interceptors of order 0 it runs before
        // the rest.
        registry.addInterceptor(new SecurityIsoloateInternetInterceptor())
                .addPathPatterns("/**");

        // Customizers register between the two built-in interceptors, so anything they add without
        // an explicit order runs after isolation and before the OAuth2 check.
        customizeHussarSecurityInterceptorCustomizers(registry);

        registry.addInterceptor(new SecurityOAuth2Interceptor(hussarSecurityOAuth2InterceptorCustomizers))
                .addPathPatterns( "/**");
    }

    // Exposed as a bean; Spring Boot registers Filter beans with the servlet container, so the
    // filter sees requests before DispatcherServlet dispatches them.
    @Bean
    public SecurityOAuth2ServletFilter securityOAuth2ServletFilter(){
        return new SecurityOAuth2ServletFilter();
    }


    // @ConditionalOnMissingBean backs off when another bean of the return type exists; the same
    // rule holds for the three default beans below.
    @Bean
    @ConditionalOnMissingBean
    public GetLoginUserService defaultGetLoginUserService(){
        return new DefaultGetLoginUserService();
    }

    @Bean
    @ConditionalOnMissingBean
    public AuthSecurityUserDetailService defaultAuthSecurityUserDetailService(){
        return new DefaultAuthSecurityUserDetailService();
    }

    @Bean
    @ConditionalOnMissingBean
    public AuthSecurityClientModelDetailService defaultAuthSecurityClientModelDetailService(){
        return new DefaultAuthSecurityClientModelDetailService();
    }

    @Bean
    @ConditionalOnMissingBean
    public HussarSecurityOauthListener defaultHussarSecurityOauthListener(){
        return new DefaultHussarSecurityOauthListener();
    }


    // Sorts ascending by order(), so lower values register first; for example, customizers with
    // orders 5, 1 and 3 run in the order 1, 3, 5. An absent or empty list does nothing.
    protected  void   customizeHussarSecurityInterceptorCustomizers(InterceptorRegistry registry)
    {
        if(this.hussarSecurityInterceptorCustomizers.isPresent()){
            List<HussarSecurityInterceptorCustomizers> securityInterceptorCustomizers = this.hussarSecurityInterceptorCustomizers.get();
            if(HussarUtils.isNotEmpty(securityInterceptorCustomizers)) {
                // The sort builds a new list and leaves the injected one untouched; because the
                // sort is stable, customizers with equal order keep their injected sequence.
                securityInterceptorCustomizers =securityInterceptorCustomizers
                        .stream().sorted(Comparator.comparing(HussarSecurityInterceptorCustomizers::order))
                        .collect(Collectors.toList());
                securityInterceptorCustomizers.forEach(c -> c.customize(registry));
            }
        }
    }



}
