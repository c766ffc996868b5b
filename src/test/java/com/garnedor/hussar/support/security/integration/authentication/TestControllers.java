/*
 * Adds test-only endpoints and interceptor hooks to the example application. The endpoints differ
 * in where @Inner sits (on a method, on the whole controller, or nowhere) and in whether they
 * throw, so tests can compare tokenless access to each. Two interceptor customizers write their
 * order() value into the X-Customizer response header. An OAuth2 interceptor customizer decides
 * its pre-handle result from a request header.
 */
package com.garnedor.hussar.support.security.integration.authentication;

import com.garnedor.hussar.platform.core.annotation.Inner;
import com.garnedor.hussar.support.security.core.context.model.SecurityRequest;
import com.garnedor.hussar.support.security.core.context.model.SecurityResponse;
import com.garnedor.hussar.support.security.plugin.oauth2.customizers.HussarSecurityInterceptorCustomizers;
import com.garnedor.hussar.support.security.plugin.oauth2.customizers.HussarSecurityOAuth2InterceptorCustomizers;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.servlet.HandlerInterceptor;
import org.springframework.web.servlet.config.annotation.InterceptorRegistry;

/**
 * Controllers and customizers that the tests use besides the example's own.
 */
public class TestControllers {

    @RestController
    public static class OpenController {

        @Inner
        @GetMapping("/test/inner-method")
        public String innerMethod() {
            return "inner-method";
        }

        @GetMapping("/test/open")
        public String open() {
            return "open";
        }

        @Inner
        @GetMapping("/test/fail")
        public String fail() {
            // Always throws, so tests can see how an error from an @Inner handler is answered.
            throw new IllegalStateException("boom");
        }
    }

    @Inner
    @RestController
    public static class InnerController {

        @GetMapping("/test/inner-class")
        public String innerClass() {
            return "inner-class";
        }
    }

    /**
     * Adds an interceptor that appends its order to the X-Customizer header.
     */
    static class OrderedCustomizer implements HussarSecurityInterceptorCustomizers {

        /**
         * Returned by order() and also written into the header, so the response shows which
         * customizer's interceptor ran.
         */
        private final int order;

        OrderedCustomizer(int order) {
            this.order = order;
        }

        @Override
        public int order() {
            return order;
        }

        @Override
        public void customize(InterceptorRegistry registry) {
            registry.addInterceptor(new HandlerInterceptor() {
                @Override
                public boolean preHandle(HttpServletRequest request, HttpServletResponse response, Object handler) {
                    // addHeader appends rather than replaces, so with both customizers registered
                    // the response carries one X-Customizer value per interceptor, in the order
                    // they ran.
                    response.addHeader("X-Customizer", String.valueOf(order));
                    // Returning true lets the request go on to later interceptors and the handler.
                    return true;
                }
            });
        }
    }

    @Configuration
    public static class Customizers {

        /**
         * The order-2 bean is declared before the order-1 bean, so a header reading 1 then 2 can
         * only come from sorting by order(), not declaration order.
         */
        @Bean
        public HussarSecurityInterceptorCustomizers secondCustomizer() {
            return new OrderedCustomizer(2);
        }

        @Bean
        public HussarSecurityInterceptorCustomizers firstCustomizer() {
            return new OrderedCustomizer(1);
        }

        /**
         * Lets a request with the header X-Test-Pass: yes pass without a token.
         */
        @Bean
        public HussarSecurityOAuth2InterceptorCustomizers passCustomizer() {
            return new HussarSecurityOAuth2InterceptorCustomizers() {
                @Override
                public int order() {
                    return 0;
                }

                @Override
                public boolean extendPreHandler(SecurityRequest securityRequest, SecurityResponse securityResponse, Object handler) {
                    // Comparing from the literal side gives false rather than an exception when
                    // the header is absent and getHeader returns null; any value but exactly yes
                    // also gives false.
                    return "yes".equals(securityRequest.getHeader("X-Test-Pass"));
                }
            };
        }
    }
}
