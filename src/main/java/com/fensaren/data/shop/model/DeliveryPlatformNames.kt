package com.fensaren.data.shop.model

import java.util.concurrent.ConcurrentHashMap

/**
 * Display names of the delivery platforms, filled from the shop's platform list
 * ([rememberDeliveryPlatforms], called where the list is loaded).
 */
private val platformNames = ConcurrentHashMap<String, String>()

/** Keeps the names of [platforms] for [getDeliveryPlatformName]. */
fun rememberDeliveryPlatforms(platforms: List<DeliveryPlatformListItemModel>) {
    platforms.forEach { item ->
        val key = item.platform ?: return@forEach
        item.name?.takeIf { it.isNotEmpty() }?.let { platformNames[key] = it }
    }
}

/** The platform's display name for the order type [orderType]; [orderType] itself when unknown. */
fun getDeliveryPlatformName(orderType: String): String = platformNames[orderType] ?: orderType
