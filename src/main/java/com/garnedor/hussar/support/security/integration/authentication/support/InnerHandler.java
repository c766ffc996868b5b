/*
 * Builds the list of request paths that skip authentication for one request. The current path is
 * included when its controller class or method carries Inner; the OAuth2 ignore URLs from the
 * configuration are then added, and duplicates are removed. getIgnoreList drives the work and
 * calls getInnerList first.
 */
package com.garnedor.hussar.support.security.integration.authentication.support;

import com.garnedor.hussar.platform.core.annotation.Inner;
import com.garnedor.hussar.platform.core.utils.HussarUtils;
import com.garnedor.hussar.support.security.core.context.model.SecurityRequest;
import com.garnedor.hussar.support.security.plugin.oauth2.SecurityOAuth2Manager;
import com.garnedor.hussar.support.security.plugin.oauth2.config.SecurityOAuth2Config;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.springframework.core.annotation.AnnotationUtils;
import org.springframework.web.method.HandlerMethod;

public class InnerHandler {


	public static List<String> getInnerList(SecurityRequest securityRequest,Object handler){
		List<String> ignoreListTotal = new ArrayList<>();
		// Handlers that are not controller methods (static resources, or none for an unmapped
		// request) get an empty list, so only the configured ignore URLs apply to them.
		if(!(handler instanceof HandlerMethod)){
			return ignoreListTotal;
		}
		// 如果类上有，加入白名单。
		Inner annotationClass = AnnotationUtils.findAnnotation(((HandlerMethod) handler).getBeanType(), Inner.class);
		// The class annotation takes precedence, so the method is checked only when the class has
		// none; either way the path is added once.
		if(HussarUtils.isEmpty(annotationClass)){
			// 如果方法上有，也加入白名单。
			Inner annotationMethod = AnnotationUtils.findAnnotation(((HandlerMethod) handler).getMethod(), Inner.class);
			if(HussarUtils.isNotEmpty(annotationMethod)){
				ignoreListTotal.add(securityRequest.getRequestPath());
			}
		}else{
			ignoreListTotal.add(securityRequest.getRequestPath());
		}
		// Holds at most one entry, the current request path.
		return ignoreListTotal;
	}

	public static List<String> getIgnoreList(SecurityRequest securityRequest,Object handler){
		// 获取配置
		SecurityOAuth2Config securityOAuth2Config = SecurityOAuth2Manager.getConfig();
		// getInnerList always returns a new ArrayList, so the addAll below can append to it.
		List<String> ignoreListTotal = getInnerList(securityRequest, handler);
		// 加入自定义白名单
		ignoreListTotal.addAll(securityOAuth2Config.getIgnoreUrls());
		// 剔除相同元素后的新集合
		return ignoreListTotal.stream().distinct().collect(Collectors.toList());
	}



}
