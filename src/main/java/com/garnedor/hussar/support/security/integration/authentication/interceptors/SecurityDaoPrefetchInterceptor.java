package com.garnedor.hussar.support.security.integration.authentication.interceptors;

import com.garnedor.hussar.support.cache.support.redis.HussarRedisTemplate;
import com.garnedor.hussar.support.security.core.context.SecurityTokenContext;
import com.garnedor.hussar.support.security.core.context.model.SecurityRequest;
import com.garnedor.hussar.support.security.core.context.model.SecurityResponse;
import com.garnedor.hussar.support.security.core.context.model.SecurityStorage;
import com.garnedor.hussar.support.security.core.prefetch.SecurityDaoPrefetchCache;
import com.garnedor.hussar.support.security.core.router.SecurityRouter;
import com.garnedor.hussar.support.security.core.stp.SecurityLogic;
import com.garnedor.hussar.support.security.core.stp.SecuritySpecialUtil;
import com.garnedor.hussar.support.security.plugin.dao.cache.defer.SecurityDaoDeferredCommand;
import com.garnedor.hussar.support.security.plugin.dao.cache.defer.SecurityDaoDeferredQueue;
import com.garnedor.hussar.support.security.plugin.dao.cache.prefetch.SecurityDaoPrefetchCacheImpl;
import com.garnedor.hussar.support.security.plugin.dao.cache.prefetch.SecurityDaoPrefetchTask;
import com.garnedor.hussar.support.security.plugin.dao.cache.properties.SecurityCacheProperties;
import com.garnedor.hussar.support.security.plugin.oauth2.handler.AbstractOauth2HandlerInterceptor;
import com.garnedor.hussar.support.security.plugin.oauth2.logic.SecurityOAuth2Constants;
import com.garnedor.hussar.support.security.plugin.oauth2.logic.SecurityOAuth2Template;
import com.garnedor.hussar.support.security.plugin.oauth2.model.AccessTokenModel;
import com.garnedor.hussar.support.security.plugin.oauth2.model.support.TokenModel;
import com.garnedor.hussar.support.security.servlet.model.SecurityRequestForServlet;
import com.garnedor.hussar.support.security.servlet.model.SecurityResponseForServlet;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.data.redis.connection.RedisConnection;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.data.redis.serializer.RedisSerializer;
import org.springframework.data.redis.serializer.StringRedisSerializer;
import org.springframework.web.servlet.HandlerInterceptor;

/**
 * Security Dao 预取拦截器
 */
public class SecurityDaoPrefetchInterceptor extends AbstractOauth2HandlerInterceptor implements HandlerInterceptor {
    /**
     * 日志对象
     */
    private static final Logger logger = LoggerFactory.getLogger(SecurityDaoPrefetchInterceptor.class);

    /**
     * 上下文存储
     */
    private final SecurityTokenContext tokenContext;

    /**
     * 缓存配置
     */
    private final SecurityCacheProperties cacheProperties;

    /**
     * oauth2 集成逻辑模块
     */
    private final SecurityOAuth2Template oauth2Template;

    /**
     * redis 模板
     */
    private HussarRedisTemplate<Object, Object> redisTemplate;

    /**
     * 构造 Security Dao 预取拦截器
     *
     * @param tokenContext  上下文存储实例
     * @param cacheProperties 缓存配置实例
     * @param oauth2Template   oauth2 集成逻辑模块配置实例
     */
    public SecurityDaoPrefetchInterceptor(SecurityTokenContext tokenContext,
                                          SecurityCacheProperties cacheProperties,
                                          SecurityOAuth2Template oauth2Template) {
        this.tokenContext = tokenContext;
        this.cacheProperties = cacheProperties;
        this.oauth2Template = oauth2Template;
    }

    /**
     * 设置 redis 模板
     *
     * @param redisTemplate redis 模板实例
     */
    public void setRedisTemplate(HussarRedisTemplate<Object, Object> redisTemplate) {
        this.redisTemplate = redisTemplate;
    }

    @Override
    public boolean preHandle(HttpServletRequest request, HttpServletResponse response, Object handler) throws Exception {
        // Boolean.TRUE.equals treats a null setting as off, so prefetch only runs when explicitly
        // enabled; returning true lets the request continue with no cache or queue installed.
        if (!Boolean.TRUE.equals(cacheProperties.getDaoPrefetch())) {
            return true;
        }
        // The template arrives through setRedisTemplate rather than the constructor, so it can be
        // absent; in that case nothing is stored and afterCompletion finds no queue to run.
        if (redisTemplate == null) {
            return true;
        }
        // 从 request 构建 securityRequest
        SecurityRequest securityRequest = new SecurityRequestForServlet(request);
        SecurityResponse securityResponse = new SecurityResponseForServlet(response);
        // 授权路由不拦截；
        if (isAuthEndpoint(securityRequest)) {
            // The cache and queue are created fresh for this request and stored before the
            // prefetch; afterCompletion later reads the queue back by the same key.
            SecurityStorage storage = tokenContext.getStorage();
            SecurityDaoPrefetchCache prefetchCache = new SecurityDaoPrefetchCacheImpl();
            SecurityDaoDeferredQueue deferredQueue = new SecurityDaoDeferredQueue();
            storage.set("dao_prefetch_cache", prefetchCache);
            storage.set("dao_deferred_queue", deferredQueue);

            prefetchForAuthEndpoint(redisTemplate, prefetchCache, securityRequest, securityResponse);
            return true;
        }
        // When isPrehandler returns true, the request goes on with no cache or queue stored, so
        // afterCompletion has no commands to send.
        boolean prehandler = isPrehandler(securityRequest, securityResponse, handler);
        if (prehandler) {
            return true;
        }
        // 初始化存储
        SecurityStorage storage = tokenContext.getStorage();
        SecurityDaoPrefetchCache prefetchCache = new SecurityDaoPrefetchCacheImpl();
        SecurityDaoDeferredQueue deferredQueue = new SecurityDaoDeferredQueue();
        storage.set("dao_prefetch_cache", prefetchCache);
        storage.set("dao_deferred_queue", deferredQueue);
        prefetchForApiAuth(redisTemplate, prefetchCache, securityRequest, securityResponse);
        return true;
    }

    @Override
    public void afterCompletion(HttpServletRequest request, HttpServletResponse response, Object handler, Exception ex) throws Exception {
        SecurityStorage storage = tokenContext.getStorage();
        SecurityDaoDeferredQueue queue = null;
        Object rawDeferredQueue = storage.get("dao_deferred_queue");
        if (rawDeferredQueue instanceof SecurityDaoDeferredQueue) {
            queue = (SecurityDaoDeferredQueue) rawDeferredQueue;
        }

        // Commands are sent only when the queue exists and holds at least one; drain supplies the
        // list given to the pipeline.
        if (queue != null && !queue.isEmpty()) {
            executeDeferredCommands(queue.drain());
        }
        // Both entries are deleted even when preHandle never set them or the handler threw, so
        // this request's cache and queue do not stay in storage.
        storage.delete("dao_deferred_queue");
        storage.delete("dao_prefetch_cache");
    }


    /**
     * 判断请求是否为认证端点，即 /oauth2/*
     *
     * @param securityRequest securityRequest
     * @return true 如果是认证端点
     */
    private boolean isAuthEndpoint(SecurityRequest securityRequest) {
        return SecurityRouter.isMatch("/oauth2/*", securityRequest.getRequestPath());
    }

    /**
     * 预取认证端点数据
     *
     * @param redisTemplate redis 模板
     * @param prefetchCache 预取缓存
     * @param securityRequest   请求对象
     * @param securityResponse  响应对象
     */
    private void prefetchForAuthEndpoint(RedisTemplate<Object, Object> redisTemplate, SecurityDaoPrefetchCache prefetchCache, SecurityRequest securityRequest, SecurityResponse securityResponse) {
        logger.debug("{} 开始认证端点缓存预加载", securityRequest.getRequestPath());


        SecurityLogic logic = com.garnedor.hussar.support.security.core.SecurityManager.getStpLogic("login");
        // One key comes from the "login" logic and the other from SecuritySpecialUtil's logic;
        // both are entered in the cache with a null value before any Redis access.
        String noTokenSessionKey = logic.splicingKeyTokenSession("no-token");
        String nullTokenSessionKey = SecuritySpecialUtil.securityLogic.splicingKeyTokenSession("null");
        // 无 token 的会话键预置为空
        prefetchCache.set(noTokenSessionKey, null);
        prefetchCache.set(nullTokenSessionKey, null);


        logger.debug("{} 认证端点缓存预加载完成: {}", securityRequest.getRequestPath(), prefetchCache);
    }

    /**
     * 预取认证数据
     *
     * @param redisTemplate redis 模板
     * @param prefetchCache 预取缓存
     * @param securityRequest   请求对象
     * @param securityResponse  响应对象
     */
    private void prefetchForApiAuth(RedisTemplate<Object, Object> redisTemplate, SecurityDaoPrefetchCache prefetchCache, SecurityRequest securityRequest, SecurityResponse securityResponse) {
        logger.debug("开始认证缓存预加载");
        // The tenant code header is passed with the token to getTokenModel; any result that is not
        // an AccessTokenModel, including null, goes to the else branch.
        String oauth2Token = getOauth2Token(securityRequest);
        String tenantCode = securityRequest.getHeader(SecurityOAuth2Constants.Param.tenant_code);
        TokenModel tokenModel = getTokenModel(oauth2Token, tenantCode);
        if (tokenModel instanceof AccessTokenModel) {
            prefetchByAccessTokenModel(redisTemplate, prefetchCache, (AccessTokenModel) tokenModel);
        } else {
            // For a token that did not resolve to an access token model, only a null entry under
            // its access-token save key is recorded, and no Redis tasks are built.
            prefetchCache.set(oauth2Template.splicingAccessTokenSaveKey(oauth2Token), null);
        }
        logger.debug("认证缓存预加载完成: {}", prefetchCache);
    }


    /**
     * 根据 AccessTokenModel 进行精准预加载
     *
     * @param redisTemplate      redis 模板
     * @param prefetchCache      预取缓存
     * @param tokenModel AccessTokenModel
     */
    private void prefetchByAccessTokenModel(RedisTemplate<Object, Object> redisTemplate, SecurityDaoPrefetchCache prefetchCache, AccessTokenModel tokenModel) {
        // The logic is chosen by the token's loginType, so the token value, token session and
        // session keys below follow that login type's key layout.
        SecurityLogic logic = com.garnedor.hussar.support.security.core.SecurityManager.getStpLogic(tokenModel.loginType);

        String accessTokenKey = oauth2Template.splicingAccessTokenSaveKey(tokenModel.accessToken);
        // The model already in hand is cached directly under its save key, so it is not among the
        // Redis tasks.
        prefetchCache.set(accessTokenKey, tokenModel);

        // Six keys are gathered: token value and token session by loginTicket, the session by
        // loginId, the refresh token by its value, and the access and refresh token indexes by
        // clientId and loginId.
        List<SecurityDaoPrefetchTask<String>> tasks = new ArrayList<>();
        // 构建原子预加载任务
        tasks.add(SecurityDaoPrefetchTask.valueOf(logic.splicingKeyTokenValue(tokenModel.loginTicket)));

        tasks.add(SecurityDaoPrefetchTask.valueOf(logic.splicingKeyTokenSession(tokenModel.loginTicket)));

        // This is the only task built with valueAndTimeoutOf, so the session key's timeout is
        // requested along with its value.
        tasks.add(SecurityDaoPrefetchTask.valueAndTimeoutOf(logic.splicingKeySession(tokenModel.loginId)));

        tasks.add(SecurityDaoPrefetchTask.valueOf(oauth2Template.splicingRefreshTokenSaveKey(tokenModel.refreshToken)));

        tasks.add(SecurityDaoPrefetchTask.valueOf(oauth2Template.splicingAccessTokenIndexKey(tokenModel.clientId, tokenModel.loginId)));

        tasks.add(SecurityDaoPrefetchTask.valueOf(oauth2Template.splicingRefreshTokenIndexKey(tokenModel.clientId, tokenModel.loginId)));

        // 执行预加载
        SecurityDaoPrefetchTask.prefetchAll(redisTemplate, cacheProperties.getTokenName(), prefetchCache, tasks);
    }

    /**
     * 执行鉴权处理延迟执行
     *
     * @param commands 延迟命令
     */
    private void executeDeferredCommands(List<SecurityDaoDeferredCommand> commands) {
        // The queue has already been drained by the caller, so without a template these commands
        // are not executed and only a warning is logged.
        if (redisTemplate == null) {
            logger.warn("缺少 redisTemplate 处理延迟执行");
            return;
        }
        logger.debug("开始鉴权处理延迟执行: {}", commands);
        // Keys are written as UTF-8 strings while values use the template's value serializer;
        // every command is serialized before the pipeline opens, so the callback only issues
        // connection calls.
        RedisSerializer<?> keySerializer = StringRedisSerializer.UTF_8;
        RedisSerializer<?> valueSerializer = redisTemplate.getValueSerializer();
        List<SecurityDaoDeferredCommand> serializedCommands = commands.stream()
                    .map(command -> command.serialize(keySerializer, valueSerializer))
                    .collect(Collectors.toList());
        // executePipelined sends all commands over one connection as a batch instead of one round
        // trip each.
        redisTemplate.executePipelined((RedisConnection connection) -> {
                for (SecurityDaoDeferredCommand command : serializedCommands) {
                    command.execute(connection);
                }
                // 管道回调须返回 null
                return null;
        });
        logger.debug("鉴权处理延迟执行完成: {}", commands);
    }

    @Override
    public boolean extendPreHandler(SecurityRequest securityRequest, SecurityResponse securityResponse, Object handler) {
        return false;
    }
}
