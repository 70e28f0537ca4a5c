package com.fensaren.module_delivery.grab_food.net

import okhttp3.logging.HttpLoggingInterceptor

/** Sets what the logging interceptor writes. */
internal fun HttpLoggingInterceptor.level(level: HttpLoggingInterceptor.Level): HttpLoggingInterceptor =
    apply { this.level = level }
