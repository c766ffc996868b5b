/*
 * Refreshes the cached roles, permissions and extra attributes in every login session of a user
 * whose authorization was flagged as changed. reload reads the user from the access token and
 * proceeds only when that user's id is in the change cache. doReload fetches the latest data from
 * the subclass, rewrites each TokenSession found through the user's session, then clears the flag
 * and the cached permission entries. callback then receives the access tokens that were updated.
 */
package com.garnedor.hussar.support.security.integration.authentication.support;

import com.garnedor.hussar.platform.core.support.service.dto.UserDetails;
import com.garnedor.hussar.platform.core.utils.HussarUtils;
import com.garnedor.hussar.platform.core.utils.SpringContextUtil;
import com.garnedor.hussar.support.cache.util.HussarCacheUtil;
import com.garnedor.hussar.support.security.core.config.SecurityTokenConfig;
import com.garnedor.hussar.support.security.core.dto.LoginUserAuthorizationDTO;
import com.garnedor.hussar.support.security.core.properties.HussarReloadUserAuthorizationProperties;
import com.garnedor.hussar.support.security.core.session.SecuritySession;
import com.garnedor.hussar.support.security.core.session.TokenSession;
import com.garnedor.hussar.support.security.core.session.TokenSign;
import com.garnedor.hussar.support.security.core.stp.SecurityLogic;
import com.garnedor.hussar.support.security.core.stp.SecurityUtil;
import com.garnedor.hussar.support.security.integration.authentication.support.utils.HussarSecurityUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 刷新登录用户权限信息
 *
 */
public abstract class AbstractUserAuthorizationReloader{

    private static Logger logger = LoggerFactory.getLogger(AbstractUserAuthorizationReloader.class);

    @Resource
    private HussarReloadUserAuthorizationProperties properties;


    /**
     * Does nothing when the feature is off, the token is empty, no user details resolve, or the
     * user has no change flag.
     */
    public void reload(String accessToken) {
        if (!properties.getEnable()) {
            return;
        }
        if (HussarUtils.isNotEmpty(accessToken)) {
            // 解析缓存中UserDetails信息
            UserDetails userDetails = HussarSecurityUtils.getLoginUserDetails(accessToken);
            if (HussarUtils.isNotEmpty(userDetails)) {
                Long userId = userDetails.getUserId();
                // 当前用户的权限信息是否有变更过
                if (HussarCacheUtil.containKey("hussar_user_authorization_change", userId)) {
                    // 如果有变更才需要刷新，否则直接返回
                    List<String> affectedTokens = new ArrayList<>();
                    // If doReload throws, affectedTokens stays an empty list, and callback still
                    // runs with it because it sits in its own try block.
                    try {
                        // 刷新指定用户，当前在线登录用户的权限信息缓存
                        affectedTokens = doReload(userId, userDetails);
                    } catch (Exception e) {
                        logger.error("权限信息变更后，刷新已登录用户缓存失败, userId = {}", userId, e);
                    }
                    try {
                        callback(userId, affectedTokens);
                    } catch (Exception e) {
                        logger.error("权限信息变更，刷新登录用户缓存后执行回调方法失败, userId = {}", userId, e);
                    }
                }
            }
        }
    }

    /**
     * Returns the access tokens of the sessions it rewrote; an empty list means nothing was
     * written.
     */
    private List<String> doReload(Long userId, UserDetails curUserDetails) {
        LoginUserAuthorizationDTO userAuthorization = generateUserLatestAuthorization(userId);
        // 无数据
        if (HussarUtils.isEmpty(userAuthorization)) {
            // The change flag is not evicted on this path, so each later reload for this user
            // repeats the lookup while the flag stays in the cache.
            return new ArrayList<>();
        }
        // 获取最新的角色id和用户权限标识
        List<Long> newRoleIds = userAuthorization.getRoleIds();
        // The comparison uses the values cached for the current token only, not those of the
        // user's other sessions.
        List<String> newPermissions = userAuthorization.getPermissions();
        // 新增的扩展属性
        Map<String, Object> addExtendMap = userAuthorization.getExtendMap();
        // 判断角色和权限是否有变更
        if (HussarUtils.equals(newRoleIds, curUserDetails.getExtendUserMap("rolesList"))
                && HussarUtils.equals(newPermissions, curUserDetails.getExtendUserMap("permissions"))
                && HussarUtils.isEmpty(addExtendMap)) {
            // Returning early here also leaves the change flag in place.
            return new ArrayList<>();
        }

        // 更新权限数据
        List<String> loginTickets = getLoginTickets(userId);
        // 受影响的token值
        List<String> affectedTokens = new ArrayList<>();
        if (HussarUtils.isNotEmpty(loginTickets)) {
            for (String loginTicket : loginTickets) {
                // 根据登录标识获取会话信息
                TokenSession tokenSession = SecurityUtil.getTokenSession(loginTicket);
                if (HussarUtils.isEmpty(tokenSession)) {
                    logger.warn("通过loginTicket = {} 获取tokenSession为空", loginTicket);
                    // A ticket whose session cannot be found adds no token to the result.
                    continue;
                }
                UserDetails userDetails = tokenSession.getUserDetails();
                // 更新角色和权限
                userDetails.addExtendUserMap("rolesList", userAuthorization.getRoleIds());
                userDetails.addExtendUserMap("permissions", userAuthorization.getPermissions());
                // 处理扩展属性
                if (HussarUtils.isNotEmpty(addExtendMap)) {
                    // Extra attributes are written after roles and permissions, so an extra entry
                    // keyed "rolesList" or "permissions" overwrites the value just set.
                    addExtendMap.entrySet().forEach(entry -> {
                        userDetails.addExtendUserMap(entry.getKey(), entry.getValue());
                    });
                }
                // The changed details only take effect once the session is written back through
                // updateTokenSession.
                tokenSession.setUserDetails(userDetails);
                // 更新角色以及权限信息
                SecurityUtil.updateTokenSession(loginTicket, tokenSession);
                // 添加需要返回的影响token值数据
                affectedTokens.add(userDetails.getAccessToken());
            }
        }
        // 更新完后，去除缓存中的key
        HussarCacheUtil.evict("hussar_user_authorization_change", userId);
        // 将用户权限信息从鉴权会话缓存中驱逐
        String permissionsSecKey = SpringContextUtil.getBean(SecurityTokenConfig.class).getTokenName();
        // The "*" argument builds a pattern that removes this user's cached permission entries
        // under the token-name key for every login, not just the current one.
        HussarCacheUtil.evictKeysLeftLike(permissionsSecKey, SecurityLogic.splicingUserPermissions("*", userId));
        return affectedTokens;
    }

    /**
     * 获取指定用户id最新的授权信息
     */
    public abstract LoginUserAuthorizationDTO generateUserLatestAuthorization(Long userId);

    /**
     * 回调方法，权限信息变更后执行
     */
    public void callback(Long userId, List<String> tokens) {}

    /**
     * 获取指定用户id的登录标识loginTicket
     *
     * @param userId 用户id
     * @return loginTicket
     */
    private List<String> getLoginTickets(Long userId) {
        // Collects the value of each TokenSign in the user's session; a user with no session gives
        // an empty list.
        List<String> loginTickets = new ArrayList<>();
        SecuritySession session = SecurityUtil.getSessionByLoginId(userId);
        if (session != null) {
            // The loop assumes getTokenSignList never returns null for an existing session.
            List<TokenSign> tokenSignList = session.getTokenSignList();
            for (TokenSign tokenSign : tokenSignList) {
                loginTickets.add(tokenSign.getValue());
            }
        }
        return loginTickets;
    }
}
