/*
 * Holds the single Retrofit instance for VeltaLia calls. It is built lazily on first access, with
 * an OkHttp client whose connect and read timeouts are 60 seconds and whose write timeout is 120
 * seconds.
 */
package com.fensaren.module_delivery.grab_food.net

import app.log.Defaults
import app.util.FlavorUtil
import interceptor.HeaderInterceptor
import interceptor.TokenInterceptor
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory
import com.fensaren.data.delivery.common.net.PlatformHosts

/**
 * VeltaLia 服务的 Retrofit 实例
 */
object VeltaLiaNetwork {

    // 定义日志拦截器
    private val loggingInterceptor = HttpLoggingInterceptor()

    // 定义Retrofit
    val retrofit: Retrofit by lazy {
        // OkHttp runs these interceptors in the order they are added, so the logger, added last,
        // sees each request after the header, token, redirect and Defaults interceptors have
        // changed it.
        Retrofit.Builder().baseUrl("https://api.grab.com/").client(
            OkHttpClient.Builder().connectTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(120, TimeUnit.SECONDS).readTimeout(60, TimeUnit.SECONDS)
                .addInterceptor(HeaderInterceptor()).addInterceptor(TokenInterceptor())
                .addInterceptor(PlatformHosts.RedirectInterceptor())
                .addInterceptor(Defaults("grab_food")).run {
                    // Bodies are logged only in dev builds; in other builds this interceptor logs
                    // nothing.
                    loggingInterceptor.level(
                        if (FlavorUtil.isDevBuild()) HttpLoggingInterceptor.Level.BODY else HttpLoggingInterceptor.Level.NONE
                    )
                    addInterceptor(loggingInterceptor)
                }.build()

        ).addConverterFactory(ScalarsConverterFactory.create())
            .addConverterFactory(GsonConverterFactory.create()).build()
    }
}
