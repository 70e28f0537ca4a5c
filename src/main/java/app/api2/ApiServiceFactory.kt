/*
 * Builds the ShopeeApi Retrofit client: four OkHttp interceptors and the ApiHost base URL go to
 * RetrofitBuilder, and the service interface is created from the built instance.
 */
package app.api2

import com.fensaren.data.delivery.common.constant.Platform
import com.fensaren.project_common.net.NetClient
import app.net.interceptor.LoginCookieInterceptor
import app.net.interceptor.RequestHeaderInterceptor
import app.log.Defaults
import network.RetrofitBuilder
import okhttp3.Interceptor
import request.RequestInterceptor
import app.shopee.api.ShopeeApi

class ApiServiceFactory {
    fun createApiService(): ShopeeApi {
        // Each call builds a fresh interceptor list and client; nothing is cached between calls.
        val interceptors = listOf<Interceptor>(
            RequestInterceptor(),
            RequestHeaderInterceptor(),
            LoginCookieInterceptor(),
            Defaults(Platform.shopeefood.name)
        )

        return RetrofitBuilder(
            baseUrl = NetClient.ApiHost.baseUrl(),
            interceptors = interceptors
        )
            .build()
            .create(ShopeeApi::class.java)
    }
}
