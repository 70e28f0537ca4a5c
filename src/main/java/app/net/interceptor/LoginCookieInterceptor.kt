/*
 * Proceeds with every request unchanged. When the request's grab_food_header_type header equals
 * the login value, it passes every response header value named by setCookieKey to ShopeeUserUtil
 * for saving.
 */
package app.net.interceptor

import net.garvevia.setCookieKey
import net.garvevia.ShopeeUserUtil
import okhttp3.Interceptor
import okhttp3.Response

class LoginCookieInterceptor: Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val response = chain.proceed(request)

        if(request.header("grab_food_header_type") == "grab_food_header_type_login") {
            ShopeeUserUtil.saveCookies(cookies = response.headers.values(setCookieKey))
        }

        return response
    }
}
