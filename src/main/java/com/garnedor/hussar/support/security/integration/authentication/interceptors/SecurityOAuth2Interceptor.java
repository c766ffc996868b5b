/*
 * Spring MVC interceptor that runs the OAuth2 token check for requests that reach a mapped
 * handler. preHandle wraps the servlet request and response in the security layer's own types. It
 * then asks the inherited isPrehandler whether the request may pass unchecked, and otherwise runs
 * the inherited validateTokenModel. extendPreHandler overrides the base class hook, letting the
 * customizers pass a request; they are sorted once, at construction.
 */
package com.garnedor.hussar.support.security.integration.authentication.interceptors;

import com.garnedor.hussar.support.security.core.context.model.SecurityRequest;
import com.garnedor.hussar.support.security.core.context.model.SecurityResponse;
import com.garnedor.hussar.support.security.plugin.oauth2.customizers.HussarSecurityOAuth2InterceptorCustomizers;
import com.garnedor.hussar.support.security.plugin.oauth2.handler.AbstractOauth2HandlerInterceptor;
import com.garnedor.hussar.support.security.servlet.model.SecurityRequestForServlet;
import com.garnedor.hussar.support.security.servlet.model.SecurityResponseForServlet;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.servlet.HandlerInterceptor;

/**
 * OAuth2 令牌校验拦截器：对已映射的处理器做过滤器对未映射请求所做的校验
 */
public class SecurityOAuth2Interceptor extends AbstractOauth2HandlerInterceptor implements HandlerInterceptor {

    /**
     * 按 order() 升序排好的 OAuth2 定制器
     */
    private final List<HussarSecurityOAuth2InterceptorCustomizers> hussarSecurityOAuth2InterceptorCustomizers;

    public SecurityOAuth2Interceptor(Optional<List<HussarSecurityOAuth2InterceptorCustomizers>> hussarSecurityOAuth2InterceptorCustomizers) {
        // An absent list becomes empty, and extendPreHandler then returns false. Sorting here
        // spares each request a re-sort, and customizers with equal order keep their injected
        // order because the sort on an ordered stream is stable.
        this.hussarSecurityOAuth2InterceptorCustomizers = hussarSecurityOAuth2InterceptorCustomizers.orElse(Collections.emptyList()).stream()
                .sorted(Comparator.comparing(HussarSecurityOAuth2InterceptorCustomizers::order))
                .collect(Collectors.toList());
    }

    /**
     * 放行的请求直接通过，其余请求校验令牌，校验失败时抛出异常
     */
    @Override
    public boolean preHandle(HttpServletRequest request, HttpServletResponse response, Object handler) throws Exception {
        SecurityRequest securityRequest = new SecurityRequestForServlet(request);
        SecurityResponse securityResponse = new SecurityResponseForServlet(response);
        if (!isPrehandler(securityRequest, securityResponse, handler)) {
            // A failed check is reported by an exception, not by the return value.
            validateTokenModel(securityRequest, securityResponse, handler);
        }
        // Reaching this line means the request either passed or was checked without an exception,
        // so the chain goes on.
        return true;
    }

    /**
     * 按 order() 升序询问 OAuth2 定制器，任一放行即放行
     */
    @Override
    public boolean extendPreHandler(SecurityRequest securityRequest, SecurityResponse securityResponse, Object handler) {
        // anyMatch stops at the first customizer that passes, so later ones are not asked.
        return hussarSecurityOAuth2InterceptorCustomizers.stream()
                .anyMatch(customizer -> customizer.extendPreHandler(securityRequest, securityResponse, handler));
    }
}
