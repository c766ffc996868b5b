// Stand-in for the security core module: settings of reloading the roles and permissions of logged-in users.
package com.garnedor.hussar.support.security.core.properties;

import org.springframework.boot.context.properties.ConfigurationProperties;

@ConfigurationProperties(prefix = "hussar.security.reload-user-authorization")
public class HussarReloadUserAuthorizationProperties {

    private Boolean enable = false;

    /**
     * Seconds that the mark of a changed user lasts.
     */
    private Long affectedUserValidTime = 86400L;

    public Boolean getEnable() {
        return enable;
    }

    public void setEnable(Boolean enable) {
        this.enable = enable;
    }

    public Long getAffectedUserValidTime() {
        return affectedUserValidTime;
    }

    public void setAffectedUserValidTime(Long affectedUserValidTime) {
        this.affectedUserValidTime = affectedUserValidTime;
    }
}
