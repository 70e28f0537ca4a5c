package com.fensaren.data.delivery.common.net

import com.fensaren.data.delivery.common.constant.Platform

/** A source of data from one delivery platform's merchant API. */
interface DeliveryPlatformSource {
    fun getPlatform(): Platform
}
