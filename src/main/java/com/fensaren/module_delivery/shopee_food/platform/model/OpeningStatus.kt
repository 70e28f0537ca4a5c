/*
 * Mutable data holder grouping two OpeningTime values, one PauseTime and three Int codes, with
 * every field defaulting to a zero-valued instance.
 */
package com.fensaren.module_delivery.shopee_food.platform.model

data class OpeningStatus(
    var current_opening_time: OpeningTime = OpeningTime(),
    var display_opening_status: Int = 0,
    var next_opening_time: OpeningTime = OpeningTime(),
    var opening_status: Int = 0,
    var order_enabled: Int = 0,
    var pause_time: PauseTime = PauseTime()
)
