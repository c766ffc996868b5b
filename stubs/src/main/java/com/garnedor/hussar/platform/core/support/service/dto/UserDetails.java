// Stand-in for the platform core module: the logged-in user kept in the token session.
package com.garnedor.hussar.platform.core.support.service.dto;

import java.util.HashMap;
import java.util.Map;

public class UserDetails {

    private Long userId;

    private String accessToken;

    private Map<String, Object> extendUserMap = new HashMap<>();

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public Map<String, Object> getExtendUserMap() {
        return extendUserMap;
    }

    public void setExtendUserMap(Map<String, Object> extendUserMap) {
        this.extendUserMap = extendUserMap;
    }

    public Object getExtendUserMap(String key) {
        return extendUserMap.get(key);
    }

    public void addExtendUserMap(String key, Object value) {
        extendUserMap.put(key, value);
    }
}
