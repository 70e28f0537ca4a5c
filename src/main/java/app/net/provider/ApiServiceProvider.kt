/*
 * Builds Retrofit service proxies from NetClient's shared Retrofit instance.
 */
package app.net.provider

import app.delivery.api.OrderPinDeliveryApi
import com.fensaren.project_common.net.NetClient

/**
 * API服务提供者
 */
class ApiServiceProvider {
    
    fun getFenveTixApi(): OrderPinDeliveryApi {
        // A new proxy is created on each call, and nothing is cached here.
        return NetClient.context.getRetrofit().create(OrderPinDeliveryApi::class.java)
    }
}
