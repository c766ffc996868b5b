/*
 * Spring REST controller that catches requests under /oauth2/, logs the URL and passes each one to
 * SecurityOAuth2HandleService, returning its result as the response body.
 */
package com.garnedor.hussar.support.security.integration.authentication.endpoint;

import com.garnedor.hussar.support.log.trace.annotation.Trace;
import com.garnedor.hussar.support.security.core.context.SecurityHolder;
import com.garnedor.hussar.support.security.plugin.oauth2.logic.service.SecurityOAuth2HandleService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Conditional;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * Created as HussarOAuth2ServerEndpointCondition says: when security is on, and in micro-service mode
 * only on the auth server; the endpoint exists by default.
 */
@Api(tags = "认证模块")
@RestController
@Trace
@Conditional(HussarOAuth2ServerEndpointCondition.class)
public class HussarOAuth2ServerEndpoint {

    @Autowired
    private SecurityOAuth2HandleService securityOAuth2HandleService;

    private static Logger logger = LoggerFactory.getLogger(HussarOAuth2ServerEndpoint.class);

    /**
     * No HTTP method is given, so GET, POST and others all reach here; the single * matches one
     * path segment, so /oauth2/token is handled but /oauth2/a/b is not.
     */
    @ApiOperation(value = "登录认证", notes = "登录认证")
    @RequestMapping(value = {"/oauth2/*"})
    public Object request() {
        // The method takes no parameters, so the URL comes from SecurityHolder's current request.
        logger.info("-------进入认证端点{},拦截请求进入请求:{} ", HussarOAuth2ServerEndpoint.class.getName(),
                SecurityHolder.getRequest().getUrl());
        // The service's return value is passed through unchanged and serialized by the REST
        // controller.
        return this.securityOAuth2HandleService.oauth2Request();
    }


}
