// Stand-in for the OAuth2 plugin: a plain OAuth2 server: /oauth2/token (password, special, client_credentials),
// /oauth2/refresh and /oauth2/logout.
package com.garnedor.hussar.support.security.plugin.oauth2.logic.service;

import com.garnedor.hussar.platform.core.base.apiresult.ApiResponse;
import com.garnedor.hussar.platform.core.support.service.AuthSecurityUserDetailService;
import com.garnedor.hussar.platform.core.support.service.dto.LoginUser;
import com.garnedor.hussar.platform.core.support.service.dto.UserDetails;
import com.garnedor.hussar.support.security.core.SecurityManager;
import com.garnedor.hussar.support.security.core.context.SecurityHolder;
import com.garnedor.hussar.support.security.core.context.model.SecurityRequest;
import com.garnedor.hussar.support.security.core.stp.SecurityLogic;
import com.garnedor.hussar.support.security.core.stp.SecuritySpecialUtil;
import com.garnedor.hussar.support.security.core.stp.SecurityUtil;
import com.garnedor.hussar.support.security.plugin.oauth2.SecurityOAuth2Manager;
import com.garnedor.hussar.support.security.plugin.oauth2.exception.SecurityOAuth2Exception;
import com.garnedor.hussar.support.security.plugin.oauth2.handler.AbstractOauth2HandlerInterceptor;
import com.garnedor.hussar.support.security.plugin.oauth2.logic.SecurityOAuth2Constants.Param;
import com.garnedor.hussar.support.security.plugin.oauth2.logic.SecurityOAuth2Template;
import com.garnedor.hussar.support.security.plugin.oauth2.logic.SecurityOAuth2Util;
import com.garnedor.hussar.support.security.plugin.oauth2.model.AccessTokenModel;
import com.garnedor.hussar.support.security.plugin.oauth2.model.SecurityClientModel;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class SecurityOAuth2HandleService {

    @Autowired
    private AuthSecurityUserDetailService authSecurityUserDetailService;

    public Object oauth2Request() {
        SecurityRequest request = SecurityHolder.getRequest();
        SecurityOAuth2Template template = SecurityOAuth2Manager.getTemplate();
        switch (request.getRequestPath()) {
            case "/oauth2/token":
                return ApiResponse.success(token(request, template));
            case "/oauth2/refresh":
                return ApiResponse.success(SecurityOAuth2Util.refreshAccessToken(request.getParam(Param.refresh_token)));
            case "/oauth2/logout":
                AccessTokenModel at = template.checkAccessToken(AbstractOauth2HandlerInterceptor.getOauth2Token(request));
                SecurityOAuth2Util.revokeAccessTokenNotLoginOutAndRefreshToken(at.clientId, String.valueOf(at.loginId), at.accessToken);
                SecurityManager.getStpLogic(at.loginType).logout(at.loginTicket);
                return ApiResponse.success(null);
            default:
                throw new SecurityOAuth2Exception("不支持的请求：" + request.getRequestPath());
        }
    }

    private Object token(SecurityRequest request, SecurityOAuth2Template template) {
        String grantType = request.getParam(Param.grant_type);
        String clientId = request.getParam(Param.client_id);
        String scope = request.getParam(Param.scope);
        String tenantCode = request.getHeader(Param.tenant_code);
        SecurityClientModel client = template.getClientModel(clientId, tenantCode);
        SecurityOAuth2Exception.throwBy(client.getClientId() == null, "无效client_id：" + clientId);
        if ("client_credentials".equals(grantType)) {
            SecurityOAuth2Exception.throwBy(!client.getClientSecret().equals(request.getParam(Param.client_secret)), "无效client_secret");
            template.checkClientScope(scope, client);
            return client.isSavePastClientToken() ? template.generateClientTokenSavePast(client, scope, tenantCode)
                    : template.generateClientToken(client, scope, tenantCode);
        }
        boolean special = "special".equals(grantType);
        SecurityOAuth2Exception.throwBy(!special && !"password".equals(grantType), "不支持的grant_type：" + grantType);
        UserDetails user = authSecurityUserDetailService.loadUserByUsername(
                new LoginUser(request.getParam(Param.username), request.getParam(Param.password)));
        SecurityOAuth2Exception.throwBy(user == null, "用户名或密码错误");
        SecurityLogic logic = special ? SecuritySpecialUtil.securityLogic : SecurityUtil.securityLogic;
        String loginTicket = logic.login(user.getUserId(), clientId, user);
        return special ? template.generateSpecialToken(clientId, user.getUserId(), scope, loginTicket)
                : template.generateAccessToken(clientId, user.getUserId(), scope, loginTicket, logic.getLoginType());
    }
}
