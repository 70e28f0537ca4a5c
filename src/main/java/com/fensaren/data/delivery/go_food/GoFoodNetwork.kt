package com.fensaren.data.delivery.go_food

import app.log.Defaults
import com.fensaren.data.delivery.common.net.PlatformHosts
import com.fensaren.project_common.net.AuthManager
import com.fensaren.project_common.net.NetClient
import java.util.concurrent.TimeUnit
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * The Retrofit client GoFoodApi is made from. Relative paths resolve against the GoFood merchant
 * API (https://api.gojekapi.com/); calls marked "url_key:domain_api_disoo" go to the backend
 * (NetClient's host) with the POS login's token, every other call carries the GoFood access token.
 * Platform hosts follow the platform host setting (see [PlatformHosts]).
 */
object GoFoodNetwork {
    private const val BASE_URL = "https://api.gojekapi.com/"
    private const val URL_KEY_HEADER = "url_key"
    private const val BACKEND_DOMAIN = "domain_api_disoo"

    private val headerInterceptor = Interceptor { chain ->
        val original = chain.request()
        val builder = original.newBuilder()
        if (original.header(URL_KEY_HEADER) == BACKEND_DOMAIN) {
            val backend = NetClient.ApiHost.baseUrl().toHttpUrl()
            builder.removeHeader(URL_KEY_HEADER)
                .url(
                    original.url.newBuilder()
                        .scheme(backend.scheme)
                        .host(backend.host)
                        .port(backend.port)
                        .build()
                )
            AuthManager.getToken()?.let { builder.header("Authorization", "Bearer $it") }
        } else {
            GoFoodCache.getToken().takeIf { it.isNotEmpty() }?.let {
                builder.header("Authorization", "Bearer $it")
            }
        }
        chain.proceed(builder.build())
    }

    val retrofit: Retrofit by lazy {
        Retrofit.Builder()
            .baseUrl(BASE_URL)
            .client(
                OkHttpClient.Builder()
                    .connectTimeout(60, TimeUnit.SECONDS)
                    .readTimeout(60, TimeUnit.SECONDS)
                    .writeTimeout(120, TimeUnit.SECONDS)
                    .addInterceptor(headerInterceptor)
                    .addInterceptor(PlatformHosts.RedirectInterceptor())
                    .addInterceptor(Defaults("gofood"))
                    .build()
            )
            .addConverterFactory(GsonConverterFactory.create())
            .build()
    }

    fun createApi(): GoFoodApi = retrofit.create(GoFoodApi::class.java)
}
