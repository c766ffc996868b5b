/*
 * Marks users whose authorization data has changed so that a later reload can refresh their
 * sessions. A subclass maps the call arguments to user ids. report keeps only the users that still
 * have a session and puts each id into the "hussar_user_authorization_change" cache for the
 * configured validity time.
 */
package com.garnedor.hussar.support.security.integration.authentication.support;

import com.garnedor.hussar.platform.core.utils.HussarUtils;
import com.garnedor.hussar.support.cache.util.HussarCacheUtil;
import com.garnedor.hussar.support.security.core.properties.HussarReloadUserAuthorizationProperties;
import com.garnedor.hussar.support.security.core.stp.SecurityUtil;

import java.util.List;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 用户授权信息变更后的接口路由层，用于埋点和记录受当前处理业务影响的用户token，供处理程序做删除处理
 *
 */
public abstract class AbstractUserAuthorizationChangeReporter{

    @Resource
    private HussarReloadUserAuthorizationProperties properties;

    private static final Logger logger = LoggerFactory.getLogger(AbstractUserAuthorizationChangeReporter.class);

    public void report(Object... args) {
        // When the feature is disabled, nothing is recorded and getUserIds is never called.
        if (!properties.getEnable()) {
            return;
        }
        try {
            List<Long> userIds = getUserIds(args);
            if (HussarUtils.isNotEmpty(userIds)) {
                // Users without a session are skipped because they have no cached authorization to
                // refresh; each marked id is the cache key that the reloader checks.
                userIds.stream().filter(userId -> HussarUtils.isNotEmpty(SecurityUtil.getSessionByLoginId(userId)))
                        .forEach(userId -> HussarCacheUtil.put("hussar_user_authorization_change", userId, properties.getAffectedUserValidTime()));
            }
        } catch (Exception e) {
            // Failures are only logged, so the business call that triggered the report never fails
            // because of it.
            logger.error("权限信息变更后，记录受影响用户token值失败", e);
        }
    }

    /**
     * May return null or an empty list; either one records nothing.
     */
    public abstract List<Long> getUserIds(Object... args);
}
