// Stand-in for the API manager module: the API paths that a scope grants, read from hussar.api-manager.scopes.<scope>.
package com.garnedor.hussar.support.apimanager.core.util;

import com.garnedor.hussar.platform.core.utils.SpringContextUtil;
import com.garnedor.hussar.support.apimanager.core.support.model.ScopePermissionModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.springframework.core.env.Environment;

public final class ApiManagerUtil {

    private ApiManagerUtil() {
    }

    public static List<String> getPermissionList(ScopePermissionModel model) {
        Environment environment = SpringContextUtil.getBean(Environment.class);
        String[] paths = environment.getProperty("hussar.api-manager.scopes." + model.getScope(), String[].class, new String[0]);
        return new ArrayList<>(Arrays.asList(paths));
    }
}
