package request

import com.fensaren.data.delivery.common.net.PlatformHosts
import okhttp3.Interceptor
import okhttp3.Response

/**
 * The first interceptor of the ShopeeFood client: sends each request on to the host the platform
 * host setting names (see [PlatformHosts]).
 */
class RequestInterceptor : Interceptor {
    private val redirect = PlatformHosts.RedirectInterceptor()

    override fun intercept(chain: Interceptor.Chain): Response = redirect.intercept(chain)
}
