package interceptor

import app.veltalia.VeltaLiaUserUtil
import kotlinx.coroutines.runBlocking
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Sends the logged-in VeltaLia (Grab) merchant's token ("authorization") with every call except
 * the login itself, and drops the call's marker headers (see HeaderInterceptor).
 */
class TokenInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val original = chain.request()
        val builder = original.newBuilder()
            .removeHeader(HeaderInterceptor.HEADER_TYPE)
            .removeHeader(HeaderInterceptor.BUSINESS_TYPE)
        if (original.header(HeaderInterceptor.HEADER_TYPE) != "grab_food_header_type_login") {
            val token = runBlocking { VeltaLiaUserUtil.loadUserToken() }
            if (token.isNotEmpty()) {
                builder.header("authorization", token)
            }
        }
        return chain.proceed(builder.build())
    }
}
