/*
 * Hands out implementations of the merchant and order API interfaces, each built on demand by the
 * instance returned from NetClient.ApiHost.getInstance().
 */
package app.api.services

import app.api.merchant.MerchantApi
import app.api.merchant.OrderApi
import com.fensaren.project_common.net.NetClient

/**
 * API服务提供者
 */
class ApiServiceProvider {
    
    fun getMerchantApi(): MerchantApi {
        // Nothing is cached here, so every call asks the host instance to create the interface
        // again.
        return NetClient.ApiHost.getInstance().create(MerchantApi::class.java)
    }

    fun getSettingsApi(): OrderApi {
        return NetClient.ApiHost.getInstance().create(OrderApi::class.java)
    }
}
