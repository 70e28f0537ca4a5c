package platform

import com.fensaren.data.delivery.common.constant.Platform

/** The delivery platforms orders can come from (their keys, e.g. "gofood"). */
fun deliveryPlatforms(): List<String> = Platform.values().map { it.name }
