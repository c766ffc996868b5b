// Stand-in for the platform core module: loads an OAuth2 client.
package com.garnedor.hussar.platform.core.support.service;

import com.garnedor.hussar.platform.core.support.service.dto.ClientModelDetails;

public interface AuthSecurityClientModelDetailService {

    ClientModelDetails loadClientModelByClientId(String clientId, String clientPassword, String tenantCode);
}
