package app.network

import com.fensaren.project_common.net.NetClient
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Sends a request meant for the backend with the scheme and port of the configured backend host
 * (NetClient.ApiHost), so an https link to a host set up as http (or the other way round) still
 * reaches it. Requests for other hosts go out unchanged.
 */
class SchemeFallbackInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val base = NetClient.ApiHost.baseUrl().toHttpUrl()
        if (request.url.host != base.host || request.url.scheme == base.scheme) {
            return chain.proceed(request)
        }
        val url = request.url.newBuilder().scheme(base.scheme).port(base.port).build()
        return chain.proceed(request.newBuilder().url(url).build())
    }

    companion object {
        val queryBuilder = QueryBuilder()
    }

    /**
     * The common query the backend's web pages are opened with: who is using the app, where and in
     * which build and language.
     */
    class QueryBuilder {
        fun build(userId: String, country: String?, flavor: String, language: String): Map<String, String> =
            linkedMapOf(
                "user_id" to userId,
                "country" to (country ?: ""),
                "flavor" to flavor,
                "language" to language,
            )
    }
}
