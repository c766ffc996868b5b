/*
 * Checks two Spring conditions against property sets, and checks that the endpoint's condition
 * keeps the endpoint bean out of a context. The matches helper gives a condition a mock context
 * whose only answer is a MockEnvironment, so each condition is judged from properties alone. The
 * table shows the configuration and endpoint conditions agreeing except for a tenant setup in
 * micro-service mode.
 */
package com.garnedor.hussar.support.security.integration.authentication;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import com.garnedor.hussar.platform.core.support.service.AuthSecurityUserDetailService;
import com.garnedor.hussar.support.security.integration.authentication.config.AuthenticationOAuth2ConfigurationCondition;
import com.garnedor.hussar.support.security.integration.authentication.endpoint.HussarOAuth2ServerEndpoint;
import com.garnedor.hussar.support.security.integration.authentication.endpoint.HussarOAuth2ServerEndpointCondition;
import com.garnedor.hussar.support.security.plugin.oauth2.logic.service.SecurityOAuth2HandleService;

import org.junit.jupiter.api.Test;
import org.springframework.boot.test.context.runner.ApplicationContextRunner;
import org.springframework.context.annotation.Condition;
import org.springframework.context.annotation.ConditionContext;
import org.springframework.mock.env.MockEnvironment;

/**
 * The conditions offered to the platform's configurations, and the endpoint's own condition.
 */
class ConditionsTest {

    private static boolean matches(Condition condition, String... properties) {
        MockEnvironment environment = new MockEnvironment();
        for (String property : properties) {
            // Only the text between the first and second "=" becomes the value; every property
            // here holds one "=".
            environment.setProperty(property.split("=")[0], property.split("=")[1]);
        }
        ConditionContext context = mock(ConditionContext.class);
        when(context.getEnvironment()).thenReturn(environment);
        // The metadata argument is null, so the condition has to decide without reading
        // annotations.
        return condition.matches(context, null);
    }

    @Test
    void conditionsMatchAsTheirPropertiesSay() {
        String off = "hussar.security.enable=false";
        String micro = "hussar.core.enable-micro-service=true";
        String server = "hussar.security.server-enable=true";
        String tenant = "hussar.core.tenant.enabled=true";
        Condition configuration = new AuthenticationOAuth2ConfigurationCondition();
        assertEquals(false, matches(configuration, off));
        // With no properties set, the configuration matches: security is on unless it is turned
        // off.
        assertEquals(true, matches(configuration));
        // In micro-service mode, server-enable lets the configuration match.
        assertEquals(true, matches(configuration, micro, server));
        // Micro-service mode with tenancy on and type onsystem also matches; the value must be
        // lowercase, since Onsystem fails just below.
        assertEquals(true, matches(configuration, micro, tenant, "hussar.core.tenant.type=onsystem"));
        assertEquals(false, matches(configuration, micro, tenant, "hussar.core.tenant.type=Onsystem"));
        // The onsystem type alone is not enough: tenancy must be enabled as well.
        assertEquals(false, matches(configuration, micro, "hussar.core.tenant.type=onsystem"));
        Condition endpoint = new HussarOAuth2ServerEndpointCondition();
        assertEquals(false, matches(endpoint, off));
        assertEquals(true, matches(endpoint));
        assertEquals(true, matches(endpoint, micro, server));
        // Unlike the configuration, the endpoint does not match the onsystem tenant setup in
        // micro-service mode.
        assertEquals(false, matches(endpoint, micro, tenant, "hussar.core.tenant.type=onsystem"));
    }

    @Test
    void endpointIsLeftOutWhenSecurityIsOff() {
        // A bare context with a user store that answers null for any login, the handle service,
        // and the endpoint as a configuration class, so only the endpoint's condition decides
        // whether the bean appears.
        ApplicationContextRunner runner = new ApplicationContextRunner()
                .withBean(AuthSecurityUserDetailService.class, () -> loginUser -> null)
                .withBean(SecurityOAuth2HandleService.class).withUserConfiguration(HussarOAuth2ServerEndpoint.class);
        // With no properties the endpoint bean is present.
        runner.run(context -> assertEquals(1, context.getBeansOfType(HussarOAuth2ServerEndpoint.class).size()));
        runner.withPropertyValues("hussar.security.enable=false")
                .run(context -> assertEquals(0, context.getBeansOfType(HussarOAuth2ServerEndpoint.class).size()));
        // Micro-service mode without server-enable leaves the endpoint out, as in the condition
        // table.
        runner.withPropertyValues("hussar.core.enable-micro-service=true")
                .run(context -> assertEquals(0, context.getBeansOfType(HussarOAuth2ServerEndpoint.class).size()));
        // Adding server-enable brings the endpoint back.
        runner.withPropertyValues("hussar.core.enable-micro-service=true", "hussar.security.server-enable=true")
                .run(context -> assertEquals(1, context.getBeansOfType(HussarOAuth2ServerEndpoint.class).size()));
    }
}
