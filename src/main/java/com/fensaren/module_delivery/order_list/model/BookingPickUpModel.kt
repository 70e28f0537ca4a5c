/*
 * Pickup time window that Gson fills from the start_at and end_at keys.
 */
package com.fensaren.module_delivery.order_list.model

import com.google.gson.annotations.SerializedName

data class BookingPickUpModel(
    @SerializedName("end_at")
    val endAt: Long = 0,
    @SerializedName("start_at")
    val startAt: Long = 0,
)
