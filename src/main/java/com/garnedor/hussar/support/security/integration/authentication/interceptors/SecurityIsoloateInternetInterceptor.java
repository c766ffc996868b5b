/*
 * Blocks requests that reach a service without going through the gateway, when isolation is
 * enabled in the OAuth2 config. A request is let through if its swagger header holds a valid
 * idToken. It is also let through if its handler is not a controller method, if the current URI
 * matches the handler's ignore list, or if the Feign key header carries the configured Feign sign.
 * Otherwise the header named by the isolated key must hold a valid idToken, or a
 * SecurityOAuth2Exception is thrown.
 */
package com.garnedor.hussar.support.security.integration.authentication.interceptors;

import com.garnedor.hussar.platform.core.utils.HussarUtils;
import com.garnedor.hussar.support.security.core.context.model.SecurityRequest;
import com.garnedor.hussar.support.security.integration.authentication.support.InnerHandler;
import com.garnedor.hussar.support.security.core.id.SecurityIdUtil;
import com.garnedor.hussar.support.security.core.router.SecurityRouter;
import com.garnedor.hussar.support.security.plugin.oauth2.SecurityOAuth2Manager;
import com.garnedor.hussar.support.security.plugin.oauth2.config.SecurityOAuth2Config;
import com.garnedor.hussar.support.security.plugin.oauth2.exception.SecurityOAuth2Exception;
import com.garnedor.hussar.support.security.plugin.oauth2.logic.SecurityOAuth2Constants;
import com.garnedor.hussar.support.security.servlet.model.SecurityRequestForServlet;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.method.HandlerMethod;
import org.springframework.web.servlet.HandlerInterceptor;

/**
 * 禁止绕过网关直接访问子服务的隔离拦截器
 */
public class SecurityIsoloateInternetInterceptor implements HandlerInterceptor {
    /**
     * 请求在调用Controller前拦截请求
     * @param request  request
     * @param response response
     * @param handler  handler
     * @return boolean
     * @throws Exception 异常信息
     */
    @Override
    public boolean preHandle(HttpServletRequest request, HttpServletResponse response, Object handler) throws Exception {
        // The config is fetched on each request, so the isolation switch is checked as it stands
        // at call time.
        SecurityOAuth2Config config = SecurityOAuth2Manager.getConfig();
        if (!config.isEnableIsoloate()) {
            return true;
        }
        // swagger 请求头带有效 idToken 的请求，不需要限制访问
        if (SecurityIdUtil.isValid(request.getHeader(SecurityOAuth2Constants.Param.swagger))) {
            return true;
        }
        SecurityRequest securityRequest = new SecurityRequestForServlet(request);
        if(isPass(securityRequest, handler, config)) {
            return true;
        }
        String isoloateIdToken = getIsoloateIdToken(securityRequest);
        // The same message is used here and for a missing header in getIsoloateIdToken, so an
        // absent token and an invalid one give the same error.
        SecurityOAuth2Exception.throwBy(!SecurityIdUtil.isValid(isoloateIdToken), "无法直接访问子服务，请通过网关进行访问！");
        return true;
    }

    /**
     * 获取 idtoken
     *
     * @param request 请求
     * @return idToken
     */
    private String getIsoloateIdToken(SecurityRequest request) {
        SecurityOAuth2Config securityOAuth2Config = SecurityOAuth2Manager.getConfig();
        // The header name comes from configuration fetched again from SecurityOAuth2Manager, not
        // from the config passed to isPass.
        String idToken = request.getHeader(securityOAuth2Config.getIsolatedKey());
        SecurityOAuth2Exception.throwBy(HussarUtils.isEmpty(idToken), "无法直接访问子服务，请通过网关进行访问！");
        return idToken;
    }

    /**
     * 是不是属于通行证
     *
     * @param request 请求
     * @param handler 处理器
     * @param config  配置
     * @return  true 表示放行
     */
    private boolean isPass(SecurityRequest request, Object handler, SecurityOAuth2Config config) {
        // Handlers that are not a HandlerMethod, such as Spring's static resource handlers, are
        // let through without any token check.
        if (!(handler instanceof HandlerMethod)) {
            return true;
        }
        List<String> ignoreList = InnerHandler.getIgnoreList(request, handler);
        if (SecurityRouter.isMatchCurrURI(ignoreList)) {
            return true;
        }
        // This passes only when the header named by the Feign key is non-empty and exactly equals
        // the configured Feign sign.
        return HussarUtils.isNotEmpty(request.getHeader(config.getFeignKey())) && config.getFeignSign().equals(request.getHeader(config.getFeignKey()));
    }
}
