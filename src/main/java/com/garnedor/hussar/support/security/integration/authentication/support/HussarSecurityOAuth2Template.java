/*
 * Validates the OAuth2 token models that arrive with requests and issues client tokens, extending
 * SecurityOAuth2Template with client lookup through AuthSecurityClientModelDetailService.
 * checkOauthToken picks a validator by the token model's runtime type. Access, past-access and
 * special tokens bind their login ticket to the login-type logic and run checkLoginToken, while
 * client tokens are matched against a stored list of request paths. For live access tokens,
 * renewalAndRefreshToken either extends timeouts or refreshes the token, and a refreshed model is
 * echoed back in response headers. generateClientTokenSavePast keeps the replaced client token as
 * a past token that points at its successor, so validatePastClientToken can give callers the new
 * token in headers.
 */
package com.garnedor.hussar.support.security.integration.authentication.support;

import com.garnedor.hussar.platform.core.support.service.AuthSecurityClientModelDetailService;
import com.garnedor.hussar.platform.core.support.service.dto.ClientModelDetails;
import com.garnedor.hussar.platform.core.utils.HussarUtils;
import com.garnedor.hussar.platform.core.utils.JsonUtil;
import com.garnedor.hussar.support.apimanager.core.support.model.ScopePermissionModel;
import com.garnedor.hussar.support.apimanager.core.util.ApiManagerUtil;
import com.garnedor.hussar.support.security.core.SecurityManager;
import com.garnedor.hussar.support.security.core.config.SecurityTokenConfig;
import com.garnedor.hussar.support.security.core.context.model.SecurityRequest;
import com.garnedor.hussar.support.security.core.context.model.SecurityResponse;
import com.garnedor.hussar.support.security.core.router.SecurityRouter;
import com.garnedor.hussar.support.security.core.stp.SecurityUtil;
import com.garnedor.hussar.support.security.core.strategy.SecurityStrategy;
import com.garnedor.hussar.support.security.core.util.SecurityFoxUtil;
import com.garnedor.hussar.support.security.plugin.oauth2.SecurityOAuth2Manager;
import com.garnedor.hussar.support.security.plugin.oauth2.config.SecurityOAuth2Config;
import com.garnedor.hussar.support.security.plugin.oauth2.exception.SecurityOAuth2Exception;
import com.garnedor.hussar.support.security.plugin.oauth2.logic.SecurityOAuth2Constants;
import com.garnedor.hussar.support.security.plugin.oauth2.logic.SecurityOAuth2Template;
import com.garnedor.hussar.support.security.plugin.oauth2.logic.SecurityOAuth2Util;
import com.garnedor.hussar.support.security.plugin.oauth2.model.AccessTokenModel;
import com.garnedor.hussar.support.security.plugin.oauth2.model.ClientTokenModel;
import com.garnedor.hussar.support.security.plugin.oauth2.model.PastAccessTokenModel;
import com.garnedor.hussar.support.security.plugin.oauth2.model.PastClientTokenModel;
import com.garnedor.hussar.support.security.plugin.oauth2.model.SecurityClientModel;
import com.garnedor.hussar.support.security.plugin.oauth2.model.SpecialTokenModel;
import com.garnedor.hussar.support.security.plugin.oauth2.model.support.TokenModel;
import com.garnedor.hussar.support.security.servlet.model.SecurityResponseForServlet;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;

import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.stereotype.Component;
import org.springframework.web.method.HandlerMethod;

/**
 * Registered as a Spring bean only when hussar.security.enable is "true" or not set at all,
 * because matchIfMissing is true.
 */
@Component
@ConditionalOnProperty(prefix = "hussar.security", name = "enable", havingValue = "true", matchIfMissing = true)
public class HussarSecurityOAuth2Template extends SecurityOAuth2Template {

    /**
     * Source of client details; getClientModel is the only place that reads it, and every client
     * lookup in the validators goes through that method.
     */
    @Autowired
    private AuthSecurityClientModelDetailService authSecurityClientModelDetailService;


    @Override
    public SecurityClientModel getClientModel(String clientId) {
        // The validators here use this single-argument form, which passes a null tenant code.
        return getClientModel(clientId,null);
    }

    @Override
    public SecurityClientModel getClientModel(String clientId,String tenantCode) {
        SecurityClientModel securityClientModel = new SecurityClientModel();
        // The middle argument is always passed as null; only clientId and tenantCode vary.
        ClientModelDetails clientModelDetails = authSecurityClientModelDetailService.loadClientModelByClientId(clientId, null, tenantCode);
        // The returned model is created in this method and is never null; its values come from
        // clientModelDetails through HussarUtils.copy.
        HussarUtils.copy(clientModelDetails,securityClientModel);
        return securityClientModel;
    }

    @Override
    public String getOpenid(String clientId, Object loginId) {
        // Returns the same fixed string for every clientId and loginId; neither argument is read.
        return "gr_SwoIN0MC1ewxHX_vfCW3BothWDZMMtx__";
    }

    /**
     * 根据access_token 校验 ,获取AccessToken数据
     *
     * @param accessToken accessToken
     * @return AccessTokenModel AccessTokenModel
     */
    @Override
    public AccessTokenModel checkAccessToken(String accessToken) {

        // 1. 获取 AccessToken 数据
        AccessTokenModel at = getAccessToken(accessToken);
        // The null check must come first, because the expiry check below dereferences the model.
        SecurityOAuth2Exception.throwBy(at == null, "无效access_token：" + accessToken);

        // 判断是否已过期
        SecurityOAuth2Exception.throwBy(at.getExpiresIn() <= 0, "无效的access_token：" + accessToken +"失效");
        // The client is looked up by the token's clientId without a tenant code, through the
        // single-argument overload.
        SecurityClientModel securityClientModel = getClientModel(at.clientId);
        SecurityOAuth2Exception.throwBy(HussarUtils.isEmpty(securityClientModel), "无效accesss_token:" + accessToken +"客户端不存在");
        return at;
    }


    @Override
    public boolean checkOauthToken(TokenModel tokenModel, SecurityRequest securityRequest, SecurityResponse response, Object handler) {
        // An empty model is rejected before dispatch; the final else branch rejects any model type
        // not listed.
        SecurityOAuth2Exception.throwBy(HussarUtils.isEmpty(tokenModel), "请求失败，token无效");

        // 按token类型分别校验
        if (tokenModel instanceof AccessTokenModel) {
            AccessTokenModel accessTokenModel = (AccessTokenModel) tokenModel;
           this.validateAccessToken(accessTokenModel,securityRequest, response, handler);

        }else if (tokenModel instanceof PastAccessTokenModel) {
            PastAccessTokenModel pastAccessTokenModel = (PastAccessTokenModel) tokenModel;
            this.vaildatePastAccessToken(pastAccessTokenModel,handler);
        }else if(tokenModel instanceof PastClientTokenModel){
            PastClientTokenModel pastClientTokenModel = (PastClientTokenModel) tokenModel;
            this.validatePastClientToken(pastClientTokenModel,securityRequest,response);
        }else if(tokenModel instanceof ClientTokenModel) {
            ClientTokenModel clientTokenModel = (ClientTokenModel) tokenModel;
            this.validateClientToken(clientTokenModel,securityRequest);

        }else if (tokenModel instanceof SpecialTokenModel) {
            SpecialTokenModel specialTokenModel = (SpecialTokenModel) tokenModel;
            // Special tokens are checked like past access tokens: expiry, login ticket, client,
            // then login only when a handler is given; no renewal is attempted.
            this.validateSpecialClientToken(specialTokenModel,securityRequest, handler);
        }else {
             SecurityOAuth2Exception.throwBy(true, "请求失败,tokenModel转化失败");
        }


        // The only return value is true; rejections are signalled through the throwBy guards
        // above.
        return true;
    }

    @Override
    public void checkClientScope(String scope, SecurityClientModel securityClientModel) {
        // A client without contract scopes is rejected outright; an empty requested scope list
        // passes, since the loop below has nothing to check.
        String[] clientScope = securityClientModel.getContractScope();
        SecurityOAuth2Exception.throwBy(HussarUtils.isEmpty(clientScope), "认证失败，clientId=["+securityClientModel.getClientId()+"]，未设置权限类型scope");
        List<String> scopes = SecurityFoxUtil.convertStringToList(scope);
        List<String> clientScopes = Arrays.asList(clientScope);
        // Each requested scope must appear exactly in the client's list; for example, contract
        // scopes [read, write] with requested [read, admin] pass read and fail on admin.
        scopes.forEach(s -> {
            SecurityOAuth2Exception.throwBy(!clientScopes.contains(s), "认证失败，clientId=["+securityClientModel.getClientId()+"],不存在scope=["+s+"]");
        });
    }

    /**
     * 针对未过期和过期的access_token进行校验
     * @param tokenModel tokenModel
     * @param securityRequest securityRequest
     * @param response response
     * @param handler handler
     */
    private void validatePastOrAccessToken(TokenModel tokenModel ,SecurityRequest securityRequest, SecurityResponse response, Object handler) {
        // Same dispatch as the first two branches of checkOauthToken, limited to live and past
        // access tokens; anything else is rejected.
        if (tokenModel instanceof AccessTokenModel) {
            AccessTokenModel accessTokenModel = (AccessTokenModel) tokenModel;
            this.validateAccessToken(accessTokenModel,securityRequest, response, handler);
        }else if (tokenModel instanceof PastAccessTokenModel) {
            PastAccessTokenModel pastAccessTokenModel = (PastAccessTokenModel) tokenModel;
            this.vaildatePastAccessToken(pastAccessTokenModel,handler);
        }else {
             SecurityOAuth2Exception.throwBy(true, "请求失败,tokenModel转化失败");
        }
    }

    private void vaildatePastAccessToken(PastAccessTokenModel pastAccessTokenModel, Object handler) {
        // The checks follow validateAccessToken in order: remaining lifetime, login ticket, then
        // client existence; unlike it, no renewal or header output happens.
        SecurityOAuth2Exception.throwBy(pastAccessTokenModel.getExpiresIn() <= 0, "请求失败，pastToken=["+pastAccessTokenModel.accessToken+"]已经过期~！");
        String loginToken = pastAccessTokenModel.loginTicket;
        SecurityOAuth2Exception.throwBy(HussarUtils.isEmpty(loginToken), "请求失败，LoginToken必须设置为永不过期，然后禁用cookie");
        SecurityClientModel securityClientModel = getClientModel(pastAccessTokenModel.clientId);
        SecurityOAuth2Exception.throwBy(HussarUtils.isEmpty(securityClientModel), "请求失败,token=["+pastAccessTokenModel.accessToken+"],客户端clientId=["+pastAccessTokenModel.clientId+"]不存在");
        // Without a handler, the checks above are the whole validation; the ticket is bound and
        // login checked only when a handler is supplied.
        if(HussarUtils.isNotEmpty(handler)){
            // The ticket is set on the logic for this login type first, because checkLoginToken
            // then calls checkLogin on that same logic.
            SecurityManager.getStpLogic(pastAccessTokenModel.loginType).setTokenValue(loginToken,-1);
            checkLoginToken(handler, pastAccessTokenModel.loginType);
        }
    }

    private void validateAccessToken(AccessTokenModel accessTokenModel ,SecurityRequest securityRequest, SecurityResponse response, Object handler){
        SecurityOAuth2Exception.throwBy(accessTokenModel.getExpiresIn() <= 0, "请求失败，token=["+accessTokenModel.accessToken+"]过期");
        String loginToken = accessTokenModel.loginTicket;
        SecurityOAuth2Exception.throwBy(HussarUtils.isEmpty(loginToken), "请求失败，LoginToken必须设置为永不过期，然后禁用cookie");
        SecurityClientModel securityClientModel = getClientModel(accessTokenModel.clientId);
        SecurityOAuth2Exception.throwBy(HussarUtils.isEmpty(securityClientModel), "请求失败,token=["+accessTokenModel.accessToken+"],客户端clientId=["+accessTokenModel.clientId+"]不存在");
        SecurityTokenConfig securityTokenConfig = SecurityManager.getConfig();
        // Renewal is skipped when the current URI matches one of the configured renew-ignore URLs.
        boolean isNoRenew = SecurityRouter.isMatchCurrURI(securityTokenConfig.getRenewIgnoreUrls());
        if (!isNoRenew) {
            // The result is null unless a real refresh happened, so headers are written and the
            // ticket replaced only for a refreshed token; a timeout extension keeps the old
            // ticket.
            AccessTokenModel newAccessTokenModel = renewalAndRefreshToken(accessTokenModel, securityClientModel);
            // The underlying source is cast to HttpServletResponse so the servlet wrapper can set
            // headers on it.
            HttpServletResponse responseSource = (HttpServletResponse) response.getSource();
            this.returnAccessTokenModelToResponse(responseSource, newAccessTokenModel);
            if(HussarUtils.isNotEmpty(newAccessTokenModel)){
                loginToken = newAccessTokenModel.loginTicket;
            }
        }
        // Unlike the past and special token paths, the ticket, which may be the refreshed one, is
        // bound whether or not a handler is given.
        SecurityManager.getStpLogic(accessTokenModel.loginType).setTokenValue(loginToken, -1);
        if(HussarUtils.isNotEmpty(handler)){
            checkLoginToken(handler, accessTokenModel.loginType);
        }
    }

    private void validateClientToken(ClientTokenModel clientTokenModel, SecurityRequest securityRequest){
        // Client tokens carry no login ticket; access depends on expiry and the permission list
        // alone.
        SecurityOAuth2Exception.throwBy(clientTokenModel.getExpiresIn() <= 0, "请求失败，token=["+clientTokenModel.clientToken+"]过期");
        List<String> permissionList = clientTokenModel.permissions;
        // List.contains compares whole strings, so the request path must equal a stored entry; for
        // example, a list holding /api/a rejects /api/a/1.
        SecurityOAuth2Exception.throwBy(HussarUtils.isEmpty(permissionList) || !permissionList.contains(securityRequest.getRequestPath()), "请求失败，clientId=["+clientTokenModel.clientId+"]无权访问url=["+securityRequest.getRequestPath()+"]");
    }

    private void validatePastClientToken(PastClientTokenModel pastClientTokenModel, SecurityRequest securityRequest,SecurityResponse response){
        SecurityOAuth2Exception.throwBy(pastClientTokenModel.getExpiresIn() <= 0, "请求失败，token=["+pastClientTokenModel.clientToken+"]过期");
        List<String> permissionList = pastClientTokenModel.permissions;
        SecurityOAuth2Exception.throwBy(HussarUtils.isEmpty(permissionList) || !permissionList.contains(securityRequest.getRequestPath()), "请求失败，clientId=["+pastClientTokenModel.clientId+"]无权访问url=["+securityRequest.getRequestPath()+"]");
        // After the same checks as a live client token, the successor token's details are written
        // to response headers so the caller can switch to it.
        HttpServletResponse responseSource = (HttpServletResponse) response.getSource();
        this.returnClientTokenModelToResponse(responseSource, pastClientTokenModel);
    }

    private void validateSpecialClientToken(SpecialTokenModel specialTokenModel,SecurityRequest securityRequest,Object handler){
        SecurityOAuth2Exception.throwBy(specialTokenModel.getExpiresIn() <= 0, "请求失败，token=["+specialTokenModel.accessToken+"]过期");
        String loginToken =  specialTokenModel.loginTicket;
        SecurityOAuth2Exception.throwBy(HussarUtils.isEmpty(loginToken), "请求失败，LoginToken必须设置为永不过期，然后禁用cookie");
        SecurityClientModel securityClientModel = this.getClientModel(specialTokenModel.clientId);
        SecurityOAuth2Exception.throwBy(HussarUtils.isEmpty(securityClientModel), "请求失败,token=["+specialTokenModel.accessToken+"],客户端clientId=["+specialTokenModel.clientId+"]不存在");
        if(HussarUtils.isNotEmpty(handler)){
            SecurityManager.getStpLogic(specialTokenModel.getLoginType()).setTokenValue(loginToken,-1);
            checkLoginToken(handler,specialTokenModel.getLoginType());
        }
    }


    /**
     * A new model is returned only when the token was actually refreshed; the result is null when
     * the threshold is zero or negative, when the client model is empty, and after a timeout
     * extension.
     */
    private  AccessTokenModel renewalAndRefreshToken(AccessTokenModel accessTokenModel, SecurityClientModel securityClientModel) {
        // 获取基础配置
        SecurityOAuth2Config securityOAuth2Config = SecurityOAuth2Manager.getConfig();
        if (securityOAuth2Config.getRefreshTokenThreshold() <= 0){
            return null;
        }
        if(HussarUtils.isEmpty(securityClientModel)){
            return null;
        }
        AccessTokenModel newAccessTokenModel = null;
        //自动续期token,不考虑刷新机制
        if(securityOAuth2Config.getEnableRenewal()){
            // The login ticket gets the refresh-token lifetime, while the access token receives
            // both the access and the refresh lifetimes.
            SecurityUtil.updateAllLoginTokenTimeout(accessTokenModel.loginTicket,securityClientModel.getRefreshTokenValidTime());
            SecurityOAuth2Util.updateAllAccessTokenTimeout(accessTokenModel.accessToken,securityClientModel.getAccessTokenValidTime(),securityClientModel.getRefreshTokenValidTime());
        }else {
            //不主动续期
            //　获取 accessToken 的剩余有效期
            if(accessTokenModel.getExpiresIn() > securityOAuth2Config.getRefreshTokenThreshold()){
                SecurityUtil.updateAllLoginTokenTimeout(accessTokenModel.loginTicket,securityClientModel.getRefreshTokenValidTime());
                SecurityOAuth2Util.updateAllAccessTokenTimeout(accessTokenModel.accessToken,securityClientModel.getAccessTokenValidTime(),securityClientModel.getRefreshTokenValidTime());
            }else {
                newAccessTokenModel = SecurityOAuth2Util.refreshAccessToken(accessTokenModel.refreshToken);
            }
        }
        return newAccessTokenModel;
    }

    /**
     * 将accessTokenModel信息添加到响应请求中返回
     * @param response
     * @param accessTokenModel
     */
    private  void returnAccessTokenModelToResponse(HttpServletResponse response, AccessTokenModel accessTokenModel) {
        // Nothing is written when no refresh happened.
        if(HussarUtils.isEmpty(accessTokenModel)){
            return;
        }
        SecurityResponse securityResponse = new SecurityResponseForServlet(response);
        securityResponse.setHeader(SecurityOAuth2Constants.Param.client_id,accessTokenModel.clientId);
        securityResponse.setHeader(SecurityOAuth2Constants.Param.access_token,accessTokenModel.accessToken);
        securityResponse.setHeader(SecurityOAuth2Constants.Param.refresh_token,accessTokenModel.refreshToken);
        // Numeric lifetimes become strings by concatenation with an empty string, since header
        // values are text.
        securityResponse.setHeader(SecurityOAuth2Constants.Param.expires_in,accessTokenModel.getExpiresIn()+"");
        securityResponse.setHeader(SecurityOAuth2Constants.Param.refresh_expires_in,accessTokenModel.getRefreshExpiresIn()+"");
        securityResponse.setHeader(SecurityOAuth2Constants.Param.openid,accessTokenModel.openid);
        securityResponse.setHeader(SecurityOAuth2Constants.Param.scope,accessTokenModel.scope);
        securityResponse.setHeader(SecurityOAuth2Constants.Param.login_ticket,accessTokenModel.loginTicket);
    }

    private void returnClientTokenModelToResponse(HttpServletResponse response, PastClientTokenModel pastClientTokenModel){
        // Headers are written only when the past token names a successor; otherwise the response
        // is left unchanged.
        if(HussarUtils.isEmpty(pastClientTokenModel) || HussarUtils.isEmpty(pastClientTokenModel.getNewClientToken())){
            return;
        }else {
            String newClientToken = pastClientTokenModel.getNewClientToken();
            // The successor is looked up by its value and tenant code, so the headers show its
            // lifetime and permissions rather than the past token's.
            ClientTokenModel clientTokenModel = this.getClientToken(newClientToken,pastClientTokenModel.getTenantCode());
            SecurityResponse securityResponse = new SecurityResponseForServlet(response);
            securityResponse.setHeader(SecurityOAuth2Constants.Param.client_id,clientTokenModel.clientId);
            securityResponse.setHeader(SecurityOAuth2Constants.Param.client_token,clientTokenModel.clientToken);
            securityResponse.setHeader(SecurityOAuth2Constants.Param.expires_in,clientTokenModel.getExpiresIn()+"");
            securityResponse.setHeader(SecurityOAuth2Constants.Param.scope,clientTokenModel.scope);
            // The permission list is serialised to JSON because a header holds a single string.
            securityResponse.setHeader(SecurityOAuth2Constants.Param.permissions,JsonUtil.toJson(clientTokenModel.permissions));
        }
    }

    /***
     * 设置用户登录Token为有效期，校验Token是否有效
     * @param handler 接口代理对象
     * @param loginType 登录类型
     * @return 始终返回true
     */
    private  boolean checkLoginToken(Object handler,String loginType) {
        // Annotation checks run only for Spring MVC handler methods; other handler objects go
        // straight to the login check.
        if (handler instanceof HandlerMethod) {
            // 校验Handler是否有效
            Method method = ((HandlerMethod) handler).getMethod();
            SecurityStrategy.me.checkMethodAuthenticatonAnnotation.accept(method);
        }
        // 校验路径是否有效
        SecurityRouter.match(new String[]{"/**"}).check(() -> {
            SecurityManager.getStpLogic(loginType).checkLogin();
        });
        return true;
    }


    @Override
    public ClientTokenModel generateClientToken(SecurityClientModel securityClientModel,String scope,String tenantCode){
        // One current client token is kept per client and tenant: any existing token and its index
        // are removed before the new one is made.
        String clientTokenValue = this.getClientTokenValue(securityClientModel.getClientId(),tenantCode );
        if(HussarUtils.isNotEmpty(clientTokenValue)){
            this.deleteClientToken(clientTokenValue,tenantCode);
        }
        this.deleteClientTokenIndex(securityClientModel.getClientId(),tenantCode );
        ClientTokenModel ct = new ClientTokenModel(this.randomClientToken(securityClientModel.getClientId(), scope), securityClientModel.getClientId(), scope);
        // Expiry is an absolute time in milliseconds; the 1000L factor keeps the product in long
        // arithmetic, e.g. a valid time of 7200 adds 7,200,000 ms to the current time.
        ct.expiresTime = System.currentTimeMillis() + securityClientModel.getAccessTokenValidTime() * 1000L;

        // 设置权限
        ScopePermissionModel scopePermissionModel = new ScopePermissionModel(ct.scope, ct.clientId,tenantCode);
        // Permissions are resolved once from scope, client and tenant when the token is issued;
        // validateClientToken compares request paths against this stored list.
        ct.permissions =  ApiManagerUtil.getPermissionList(scopePermissionModel);
        ct.tenantCode = tenantCode;
        // Both the token and its client index are written, matching the two deletes above.
        this.saveClientToken(ct);
        this.saveClientTokenIndex(ct);
        return ct;
    }

    @Override
    public ClientTokenModel generateClientTokenSavePast(SecurityClientModel securityClientModel, String scope,String tenantCode) {
        // Unlike generateClientToken, the previous current token is kept as a past token rather
        // than discarded outright.
        ClientTokenModel ct = new ClientTokenModel(this.randomClientToken(securityClientModel.getClientId(), scope), securityClientModel.getClientId(), scope);
        ct.expiresTime = System.currentTimeMillis() + securityClientModel.getAccessTokenValidTime() * 1000L;
        ct.tenantCode = tenantCode;

        // One past token is kept per client and tenant: an older one is removed before the current
        // token becomes the new past token.
        String pastClientTokenValue = this.getPastClientTokenValue(securityClientModel.clientId, tenantCode);
        if(HussarUtils.isNotEmpty(pastClientTokenValue)){
            this.deletePastClientToken(pastClientTokenValue, tenantCode);
            this.deletePastClientTokenIndex(securityClientModel.getClientId(), tenantCode);
        }
        ClientTokenModel oldClientTokenModel = this.getClientTokenModel(securityClientModel.getClientId(), tenantCode);
        PastClientTokenModel pastClientTokenModel = null;
        // The past token copies the old token's fields and points at the new token through
        // newClientToken; validatePastClientToken uses that link to return the new token's
        // headers.
        if(HussarUtils.isNotEmpty(oldClientTokenModel)){
            pastClientTokenModel = new PastClientTokenModel();
            pastClientTokenModel.setClientToken(oldClientTokenModel.clientToken);
            pastClientTokenModel.setExpiresTime(oldClientTokenModel.expiresTime);
            pastClientTokenModel.setPermissions(oldClientTokenModel.permissions);
            pastClientTokenModel.setScope(oldClientTokenModel.scope);
            pastClientTokenModel.setClientId(oldClientTokenModel.clientId);
            pastClientTokenModel.setTenantCode(oldClientTokenModel.tenantCode);
            pastClientTokenModel.setNewClientToken(ct.clientToken);
            // The new token inherits the old permission list instead of resolving it again, so
            // rotation does not change what the client may access.
            ct.permissions = oldClientTokenModel.permissions;
        }else {
            // 设置权限
            ScopePermissionModel scopePermissionModel = new ScopePermissionModel(ct.scope, ct.clientId,tenantCode);
            ct.permissions =  ApiManagerUtil.getPermissionList(scopePermissionModel);
        }
        // The old token is deleted only after its fields have been copied into the past model.
        if(HussarUtils.isNotEmpty(oldClientTokenModel)){
            this.deleteClientToken(oldClientTokenModel.clientToken,tenantCode);
        }
        // The index is cleared even when no old token existed, then rewritten for the new token.
        this.deleteClientTokenIndex(securityClientModel.getClientId(),tenantCode);
        this.saveClientToken(ct);
        this.saveClientTokenIndex(ct);
        this.savePastClientToken(pastClientTokenModel);
        this.savePastClientTokenIndex(pastClientTokenModel);

        return ct;
    }


}
