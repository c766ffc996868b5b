/*
 * Response wrapper with no overrides, so each call passes to the wrapped response as
 * HttpServletResponseWrapper does.
 */
package com.garnedor.hussar.support.security.integration.authentication.support.wrapper;

import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

/**
 * 响应包装类
 */
public class HussarHttpServletResponseWrapper extends HttpServletResponseWrapper {

    public HussarHttpServletResponseWrapper(HttpServletResponse response) {
        super(response);
    }
}
