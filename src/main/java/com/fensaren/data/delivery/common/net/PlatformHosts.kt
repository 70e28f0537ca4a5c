package com.fensaren.data.delivery.common.net

import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Where the delivery platforms' merchant APIs (VeltaLia/Grab, ShopeeFood, GoFood) are reached.
 *
 * The setting: the system property "orderpin.platform.host" (or, when that is unset, the
 * environment variable ORDERPIN_PLATFORM_HOST), e.g. "http://127.0.0.1:8090/" for runs and tests
 * against a stand-in of the platforms. When it is set, every request to a platform host is sent
 * there instead, with the host it was meant for in the "X-Platform-Host" header; without it the
 * platforms' own hosts are used.
 */
object PlatformHosts {
    const val PLATFORM_HOST_PROPERTY = "orderpin.platform.host"
    const val PLATFORM_HOST_ENV = "ORDERPIN_PLATFORM_HOST"
    const val ORIGINAL_HOST_HEADER = "X-Platform-Host"

    /** The hosts (and their subdomains) of the platforms' merchant APIs. */
    private val platformDomains = listOf(
        "grab.com", "grabpay.com",
        "gojekapi.com", "gobiz.co.id",
        "shopee.com.my", "shopee.co.id",
    )

    private fun configured(): HttpUrl? =
        (System.getProperty(PLATFORM_HOST_PROPERTY)?.takeIf { it.isNotBlank() }
            ?: System.getenv(PLATFORM_HOST_ENV)?.takeIf { it.isNotBlank() })
            ?.let { if (it.endsWith("/")) it else "$it/" }
            ?.toHttpUrl()

    fun isPlatformHost(host: String): Boolean =
        platformDomains.any { host == it || host.endsWith(".$it") }

    /** Sends requests meant for a platform host to the configured stand-in. */
    class RedirectInterceptor : Interceptor {
        override fun intercept(chain: Interceptor.Chain): Response {
            val original = chain.request()
            val target = configured()
            val host = original.url.host
            if (target == null || !isPlatformHost(host)) {
                return chain.proceed(original)
            }
            val url = original.url.newBuilder()
                .scheme(target.scheme)
                .host(target.host)
                .port(target.port)
                .build()
            return chain.proceed(
                original.newBuilder().url(url).header(ORIGINAL_HOST_HEADER, host).build()
            )
        }
    }
}
