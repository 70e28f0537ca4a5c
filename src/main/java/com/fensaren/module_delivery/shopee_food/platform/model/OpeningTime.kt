/*
 * Holds a start and an end as Long values, both defaulting to 0.
 */
package com.fensaren.module_delivery.shopee_food.platform.model

data class OpeningTime(
    var end_relative_sec: Long = 0,
    var start_relative_sec: Long = 0
)
