package service

import com.fensaren.project_common.net.NetClient
import api.CrmApi

/**
 * Wrap the service provider.
 */
class ApiServiceProvider {

    /**
     * 创建 CRM 接口服务。
     *
     * @return CRM API service.
     */
    fun getApiService(): CrmApi {
        // Each call builds the service again from the shared NetClient.ApiHost instance.
        return NetClient.ApiHost.getInstance().create(CrmApi::class.java)
    }
}
