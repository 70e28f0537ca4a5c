/*
 * Holds three service-enable flags as Ints, each defaulting to 0.
 */
package com.fensaren.module_delivery.shopee_food.platform.model

data class ServiceTypeFlag(
    var food_enabled: Int = 0, 
    var spx_instant_enabled: Int = 0, 
    var spx_instant_shopee_enabled: Int = 0
)
