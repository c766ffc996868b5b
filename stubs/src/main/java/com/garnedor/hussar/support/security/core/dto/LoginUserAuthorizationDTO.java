// Stand-in for the security core module: the latest roles, permissions and extras of a user.
package com.garnedor.hussar.support.security.core.dto;

import java.util.List;
import java.util.Map;

public class LoginUserAuthorizationDTO {

    private List<Long> roleIds;

    private List<String> permissions;

    private Map<String, Object> extendMap;

    public List<Long> getRoleIds() {
        return roleIds;
    }

    public void setRoleIds(List<Long> roleIds) {
        this.roleIds = roleIds;
    }

    public List<String> getPermissions() {
        return permissions;
    }

    public void setPermissions(List<String> permissions) {
        this.permissions = permissions;
    }

    public Map<String, Object> getExtendMap() {
        return extendMap;
    }

    public void setExtendMap(Map<String, Object> extendMap) {
        this.extendMap = extendMap;
    }
}
