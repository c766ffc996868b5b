// Stand-in for the OAuth2 plugin: stores tokens, their indexes and past tokens, per tenant, through the security DAO.
package com.garnedor.hussar.support.security.plugin.oauth2.logic;

import com.garnedor.hussar.support.security.core.SecurityManager;
import com.garnedor.hussar.support.security.core.context.model.SecurityRequest;
import com.garnedor.hussar.support.security.core.context.model.SecurityResponse;
import com.garnedor.hussar.support.security.core.stp.SecuritySpecialUtil;
import com.garnedor.hussar.support.security.plugin.dao.cache.SecurityDaoForRedis;
import com.garnedor.hussar.support.security.plugin.oauth2.model.AccessTokenModel;
import com.garnedor.hussar.support.security.plugin.oauth2.model.ClientTokenModel;
import com.garnedor.hussar.support.security.plugin.oauth2.model.PastAccessTokenModel;
import com.garnedor.hussar.support.security.plugin.oauth2.model.PastClientTokenModel;
import com.garnedor.hussar.support.security.plugin.oauth2.model.SecurityClientModel;
import com.garnedor.hussar.support.security.plugin.oauth2.model.SpecialTokenModel;
import com.garnedor.hussar.support.security.plugin.oauth2.model.support.LoginTokenModel;
import com.garnedor.hussar.support.security.plugin.oauth2.model.support.TokenModel;

import java.util.UUID;

public abstract class SecurityOAuth2Template {

    public abstract SecurityClientModel getClientModel(String clientId, String tenantCode);

    public SecurityClientModel getClientModel(String clientId) {
        return getClientModel(clientId, null);
    }

    public abstract String getOpenid(String clientId, Object loginId);

    public abstract AccessTokenModel checkAccessToken(String accessToken);

    public abstract boolean checkOauthToken(TokenModel tokenModel, SecurityRequest securityRequest, SecurityResponse response, Object handler);

    /**
     * Throws when the client may not ask for every one of the comma-separated scopes.
     */
    public abstract void checkClientScope(String scope, SecurityClientModel securityClientModel);

    public abstract ClientTokenModel generateClientToken(SecurityClientModel securityClientModel, String scope, String tenantCode);

    public abstract ClientTokenModel generateClientTokenSavePast(SecurityClientModel securityClientModel, String scope, String tenantCode);

    private static SecurityDaoForRedis dao() {
        return SecurityManager.getDao();
    }

    private static String key(String kind, Object... parts) {
        StringBuilder key = new StringBuilder("oauth2:").append(kind);
        for (Object part : parts) {
            key.append(':').append(part);
        }
        return key.toString();
    }

    public String splicingAccessTokenSaveKey(String accessToken) {
        return key("access-token", accessToken);
    }

    public String splicingRefreshTokenSaveKey(String refreshToken) {
        return key("refresh-token", refreshToken);
    }

    public String splicingAccessTokenIndexKey(String clientId, Object loginId) {
        return key("access-token-index", clientId, loginId);
    }

    public String splicingRefreshTokenIndexKey(String clientId, Object loginId) {
        return key("refresh-token-index", clientId, loginId);
    }

    public String splicingPastAccessTokenSaveKey(String accessToken) {
        return key("past-access-token", accessToken);
    }

    public String splicingSpecialTokenSaveKey(String accessToken) {
        return key("special-token", accessToken);
    }

    private static String randomToken() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    public String randomClientToken(String clientId, String scope) {
        return randomToken();
    }

    public AccessTokenModel getAccessToken(String accessToken) {
        return (AccessTokenModel) dao().get(splicingAccessTokenSaveKey(accessToken));
    }

    /**
     * The access token that the refresh token was issued with.
     */
    public AccessTokenModel getRefreshToken(String refreshToken) {
        return (AccessTokenModel) dao().get(splicingRefreshTokenSaveKey(refreshToken));
    }

    public PastAccessTokenModel getPastAccessToken(String accessToken) {
        return (PastAccessTokenModel) dao().get(splicingPastAccessTokenSaveKey(accessToken));
    }

    public SpecialTokenModel getSpecialToken(String accessToken) {
        return (SpecialTokenModel) dao().get(splicingSpecialTokenSaveKey(accessToken));
    }

    public ClientTokenModel getClientToken(String clientToken, String tenantCode) {
        return (ClientTokenModel) dao().get(key("client-token", tenantCode, clientToken));
    }

    public PastClientTokenModel getPastClientToken(String clientToken, String tenantCode) {
        return (PastClientTokenModel) dao().get(key("past-client-token", tenantCode, clientToken));
    }

    public String getClientTokenValue(String clientId, String tenantCode) {
        return (String) dao().get(key("client-token-index", tenantCode, clientId));
    }

    public String getPastClientTokenValue(String clientId, String tenantCode) {
        return (String) dao().get(key("past-client-token-index", tenantCode, clientId));
    }

    public ClientTokenModel getClientTokenModel(String clientId, String tenantCode) {
        String clientToken = getClientTokenValue(clientId, tenantCode);
        return clientToken == null ? null : getClientToken(clientToken, tenantCode);
    }

    public void saveClientToken(ClientTokenModel ct) {
        dao().set(key("client-token", ct.tenantCode, ct.clientToken), ct, ct.getExpiresIn());
    }

    public void saveClientTokenIndex(ClientTokenModel ct) {
        dao().set(key("client-token-index", ct.tenantCode, ct.clientId), ct.clientToken, ct.getExpiresIn());
    }

    /**
     * Does nothing for a null past token.
     */
    public void savePastClientToken(PastClientTokenModel past) {
        if (past != null) {
            dao().set(key("past-client-token", past.tenantCode, past.clientToken), past, past.getExpiresIn());
        }
    }

    public void savePastClientTokenIndex(PastClientTokenModel past) {
        if (past != null) {
            dao().set(key("past-client-token-index", past.tenantCode, past.clientId), past.clientToken, past.getExpiresIn());
        }
    }

    public void deleteClientToken(String clientToken, String tenantCode) {
        dao().delete(key("client-token", tenantCode, clientToken));
    }

    public void deleteClientTokenIndex(String clientId, String tenantCode) {
        dao().delete(key("client-token-index", tenantCode, clientId));
    }

    public void deletePastClientToken(String clientToken, String tenantCode) {
        dao().delete(key("past-client-token", tenantCode, clientToken));
    }

    public void deletePastClientTokenIndex(String clientId, String tenantCode) {
        dao().delete(key("past-client-token-index", tenantCode, clientId));
    }

    public void saveAccessToken(AccessTokenModel at) {
        dao().set(splicingAccessTokenSaveKey(at.accessToken), at, at.getExpiresIn());
        dao().set(splicingAccessTokenIndexKey(at.clientId, at.loginId), at.accessToken, at.getExpiresIn());
    }

    public void saveRefreshToken(AccessTokenModel at) {
        dao().set(splicingRefreshTokenSaveKey(at.refreshToken), at, at.getRefreshExpiresIn());
        dao().set(splicingRefreshTokenIndexKey(at.clientId, at.loginId), at.refreshToken, at.getRefreshExpiresIn());
    }

    public void savePastAccessToken(PastAccessTokenModel past) {
        dao().set(splicingPastAccessTokenSaveKey(past.accessToken), past, past.getExpiresIn());
    }

    /**
     * Deletes the key, and the index too while it still points to the value.
     */
    public void deleteTokenAndIndex(String saveKey, String indexKey, String value) {
        dao().delete(saveKey);
        if (value.equals(dao().get(indexKey))) {
            dao().delete(indexKey);
        }
    }

    /**
     * Issues an access token, with its refresh token, for a login ticket.
     */
    public AccessTokenModel generateAccessToken(String clientId, Object loginId, String scope, String loginTicket, String loginType) {
        SecurityClientModel client = getClientModel(clientId);
        AccessTokenModel at = issue(new AccessTokenModel(), client, loginId, scope, loginTicket, loginType);
        at.refreshToken = randomToken();
        at.refreshExpiresTime = System.currentTimeMillis() + client.getRefreshTokenValidTime() * 1000L;
        at.openid = getOpenid(clientId, loginId);
        saveAccessToken(at);
        saveRefreshToken(at);
        return at;
    }

    public SpecialTokenModel generateSpecialToken(String clientId, Object loginId, String scope, String loginTicket) {
        SpecialTokenModel st = issue(new SpecialTokenModel(), getClientModel(clientId), loginId, scope, loginTicket,
                SecuritySpecialUtil.getLoginType());
        dao().set(splicingSpecialTokenSaveKey(st.accessToken), st, st.getExpiresIn());
        return st;
    }

    private static <T extends LoginTokenModel> T issue(T model, SecurityClientModel client, Object loginId, String scope,
                                                       String loginTicket, String loginType) {
        model.accessToken = randomToken();
        model.clientId = client.getClientId();
        model.loginId = loginId;
        model.scope = scope;
        model.loginTicket = loginTicket;
        model.loginType = loginType;
        model.expiresTime = System.currentTimeMillis() + client.getAccessTokenValidTime() * 1000L;
        SecurityManager.getStpLogic(loginType).bindAccessToken(loginTicket, model.accessToken);
        return model;
    }
}
