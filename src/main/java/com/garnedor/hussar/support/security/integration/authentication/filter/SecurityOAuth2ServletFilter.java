/*
 * Servlet filter that checks OAuth2 tokens for requests no Spring MVC controller method handles;
 * requests that match a controller method pass straight through. For unmatched requests it first
 * asks isPrehandler whether the request may skip the check: the URI is on the ignore list, the
 * Feign signature header matches, or a subclass hook allows it. Otherwise it validates the token
 * before continuing the chain. Any exception, including one thrown further down the chain, is
 * turned into a JSON ApiResponse by doException.
 */
package com.garnedor.hussar.support.security.integration.authentication.filter;

import com.garnedor.hussar.platform.core.base.apiresult.ApiResponse;
import com.garnedor.hussar.platform.core.constants.enums.ExceptionCodeEnum;
import com.garnedor.hussar.platform.core.utils.ExceptionUtil;
import com.garnedor.hussar.platform.core.utils.HussarUtils;
import com.garnedor.hussar.platform.core.utils.JsonUtil;
import com.garnedor.hussar.platform.core.utils.ReflectUtil;
import com.garnedor.hussar.platform.core.utils.SpringContextUtil;
import com.garnedor.hussar.support.security.core.context.model.SecurityRequest;
import com.garnedor.hussar.support.security.core.context.model.SecurityResponse;
import com.garnedor.hussar.support.security.integration.authentication.support.InnerHandler;
import com.garnedor.hussar.support.security.core.router.SecurityRouter;
import com.garnedor.hussar.support.security.integration.authentication.support.wrapper.HussarHttpServletResponseWrapper;
import com.garnedor.hussar.support.security.plugin.oauth2.SecurityOAuth2Manager;
import com.garnedor.hussar.support.security.plugin.oauth2.config.SecurityOAuth2Config;
import com.garnedor.hussar.support.security.plugin.oauth2.exception.SecurityOAuth2Exception;
import com.garnedor.hussar.support.security.plugin.oauth2.handler.AbstractOauth2HandlerInterceptor;
import com.garnedor.hussar.support.security.servlet.model.SecurityRequestForServlet;
import com.garnedor.hussar.support.security.servlet.model.SecurityResponseForServlet;

import java.io.IOException;
import java.io.PrintWriter;
import java.lang.reflect.Method;
import java.util.List;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpStatus;
import org.springframework.util.StringUtils;
import org.springframework.web.method.HandlerMethod;
import org.springframework.web.servlet.mvc.method.annotation.RequestMappingHandlerMapping;

/**
 * Security oauth2 servlet filter
 *
 */
public class SecurityOAuth2ServletFilter extends AbstractOauth2HandlerInterceptor implements Filter {

    private static final Logger LOGGER = LoggerFactory.getLogger(SecurityOAuth2ServletFilter.class);

    /**
     * 过滤器初始化操作
     *
     * @param filterConfig 启动参数
     */
    @Override
    public void init(FilterConfig filterConfig) throws ServletException {

    }

    /**
     * 过滤器销毁操作
     */
    @Override
    public void destroy() {

    }

    /**
     * 当请求URL能够与 servlet filter上配置的匹配时，doFilter()方法就会执行（在执行目标资源之前执行）。 doFilter方法在运行时，
     * 将请求传递给已存储在chain对象上的currenttFilter，并且传递 request,response信息给这个Filter执行。
     * 等到Filter自己的逻辑执行完成后，再将request,response传递给下一个Filter，直至传递给目标资源 Page，
     * 这也就是所谓的Filter Chain(过滤器链) 。 需要注意的是如果当前Filter是过滤器链中最后一个过滤器，那么就会将请求发送给目标资源。
     *
     * @param request  请求
     * @param response 响应
     * @param chain    链接
     */
    @Override
    public void doFilter(ServletRequest request, ServletResponse response,
            FilterChain chain) throws IOException, ServletException {

        // These casts sit outside the try block and assume an HTTP servlet container; any other
        // request type fails here with ClassCastException.
        HttpServletRequest httpServletRequest = (HttpServletRequest) request;
        HttpServletResponse httpServletResponse = (HttpServletResponse) response;
        SecurityRequest securityRequest = new SecurityRequestForServlet(httpServletRequest);
        SecurityResponse securityResponse = new SecurityResponseForServlet(httpServletResponse);
        // 进行预登录事件，内部进行了免登录的处理
        try {
            // The MVC handler mapping is fetched by its bean name on each request.
            RequestMappingHandlerMapping mapping = (RequestMappingHandlerMapping) SpringContextUtil.getBean("requestMappingHandlerMapping");
            // getHandlerInternal is protected, so it is reached through reflection to learn
            // whether a controller method matches this request.
            Method getHandlerInternal = ReflectUtil.getMethod(RequestMappingHandlerMapping.class, "getHandlerInternal", HttpServletRequest.class);
            // 需要设置权限，不然会报错
            getHandlerInternal.setAccessible(true);
            // 调用本方法
            HandlerMethod handlerMethod = (HandlerMethod) getHandlerInternal.invoke(mapping, httpServletRequest);
            // A matched controller method skips every check in this filter.
            if (HussarUtils.isNotEmpty(handlerMethod)) {
                //如果是自定义的控制器继续执行
                chain.doFilter(request, response);
            } else {
                // The handler argument is null because no controller method matched, so
                // InnerHandler and extendPreHandler receive null.
                boolean prehandler = isPrehandler(securityRequest, securityResponse, null);
                if (prehandler) {
                    chain.doFilter(request, response);
                } else {
                    // 进行令牌真实性校验
                    validateTokenModel(securityRequest, securityResponse, null);
                    // 如果效验通过
                    // 开始执行后续Filter或者接口
                    chain.doFilter(request, response);
                }
            }

        } catch (Exception e) {
            // This also catches IOException and ServletException raised by chain.doFilter, so
            // failures in later filters or the target resource are reported through the same JSON
            // response.
            doException(httpServletRequest,httpServletResponse,e);
        }
    }

    /**
     * 判断当前请求是否无需校验令牌即可放行
     *
     * @param securityRequest  请求
     * @param securityResponse 应答
     * @param handler          处理器
     * @return 是否放行
     */
    @Override
    public boolean isPrehandler(SecurityRequest securityRequest, SecurityResponse securityResponse, Object handler) {

        // The ignore patterns come from InnerHandler for this request and handler; a match on the
        // current URI lets the request through without a token.
        List<String> distinctIgnoreList = InnerHandler.getIgnoreList(securityRequest, handler);
        // 判断是否是放行URI
        if (SecurityRouter.isMatchCurrURI(distinctIgnoreList)) {
            return true;
        }

        // Config is read from the static manager on every call. The Feign bypass needs isolation
        // off, the configured header present, and its value equal to the configured sign. A
        // missing header fails isNotEmpty before equals runs, and equals is called on the
        // configured sign rather than on the header value.
        SecurityOAuth2Config config = SecurityOAuth2Manager.getConfig();
        // 未开启Feign隔离时，Feign签名校验通过则放行
        if (!config.isEnableIsolateFeign()
                && HussarUtils.isNotEmpty(securityRequest.getHeader(config.getFeignKey()))
                && config.getFeignSign().equals(securityRequest.getHeader(config.getFeignKey()))) {
            return true;
        }


        // Falls through to the subclass hook; the base version returns false, so without an
        // override the token must be validated.
        return extendPreHandler(securityRequest, securityResponse, handler);
    }

    /**
     * 扩展客户端的登录处理方法
     *
     * @param securityRequest  请求
     * @param securityResponse 应答
     * @param handler          处理器
     * @return 是否放行
     */
    public boolean extendPreHandler(SecurityRequest securityRequest, SecurityResponse securityResponse, Object handler) {

        // 模板 后续扩展,请在子类进行重写
        return false;
    }

    /***
     * 异常消息
     * @param httpServletRequest 请求
     * @param httpServletResponse 响应
     * @param e 异常
     * @throws IOException 写出响应失败
     */
    private void doException(HttpServletRequest httpServletRequest,HttpServletResponse httpServletResponse , Exception e)  throws IOException {

        // Status and writer come from the wrapper, while the content type is set on the raw
        // response below.
        HussarHttpServletResponseWrapper hussarHttpServletResponseWrapper = new HussarHttpServletResponseWrapper(httpServletResponse);
        // 捕获鉴权异常
        if (httpServletRequest != null  && !StringUtils.isEmpty(httpServletRequest.getRequestURI())) {
            LOGGER.error("请求路径：{}，发生认证异常，{}:[{}]", httpServletRequest.getRequestURI(), e.getClass(), e.getMessage());
        } else {
            LOGGER.error("发生认证异常，{}:[{}]", e.getClass(), e.getMessage());
        }

        // Besides the log line, the full stack trace goes to standard error.
        e.printStackTrace();
        ApiResponse<Object> apiResponse;
        // A SecurityOAuth2Exception yields HTTP 200 with the unknown-authentication code and the
        // exception message, so clients read the failure from the body. Any other exception yields
        // 500 carrying the message of the Throwable that ExceptionUtil.unwrap returns.
        if (e instanceof SecurityOAuth2Exception) {
            hussarHttpServletResponseWrapper.setStatus(HttpStatus.OK.value());
            apiResponse = ApiResponse.fail(ExceptionCodeEnum.UNKNOWN_AUTHENTICATION_EXCEPTION.getCode(),e.getMessage());
        } else {
            Throwable unwrap = ExceptionUtil.unwrap(e);
            hussarHttpServletResponseWrapper.setStatus(HttpStatus.INTERNAL_SERVER_ERROR.value());
            apiResponse = ApiResponse.fail(unwrap.getMessage());
        }
        // Content type and charset must be set before getWriter is called; otherwise the writer
        // keeps the container's default character encoding.
        httpServletResponse.setContentType("application/json; charset=UTF-8");
        String toJson = JsonUtil.toJson(apiResponse);
        PrintWriter printWriter = hussarHttpServletResponseWrapper.getWriter();
        printWriter.write(toJson);
        printWriter.flush();
        // Closing the writer ends the response body, so nothing written afterwards reaches the
        // client.
        printWriter.close();
    }

}
