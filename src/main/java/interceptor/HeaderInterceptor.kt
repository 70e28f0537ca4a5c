package interceptor

import app.date.RequestUtils
import okhttp3.Interceptor
import okhttp3.Response

/**
 * The VeltaLia (Grab) merchant client's common headers. The marker headers a call carries
 * ("grab_food_header_type", "grab_food_business_type") only tell the interceptors what kind of
 * call it is; TokenInterceptor, which runs next, drops them.
 */
class HeaderInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val original = chain.request()
        val request = original.newBuilder()
            .header("content-type", "application/json")
            .header("accept", "application/json")
            .header("x-request-id", RequestUtils.buildUniqueId())
            .build()
        return chain.proceed(request)
    }

    companion object {
        const val HEADER_TYPE = "grab_food_header_type"
        const val BUSINESS_TYPE = "grab_food_business_type"
    }
}
