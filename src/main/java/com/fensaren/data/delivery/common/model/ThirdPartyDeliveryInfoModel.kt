package com.fensaren.data.delivery.common.model

/**
 * The third-party courier booked for an own online order: its booking id, its state
 * (pending / picking_up / picked_up / delivering / delivered / canceled / returned), the rider,
 * the fee, and the pick-up and delivery times with the time left until them (millis).
 */
data class ThirdPartyDeliveryInfoModel(
    var delivery_id: String? = null,
    var delivery_status: String? = null,
    var rider_name: String? = null,
    var rider_phone: String? = null,
    var delivery_fee: Long? = null,
    var pick_up_at: Long? = null,
    var pick_up_countdown: Long? = null,
    var delivered_at: Long? = null,
    var delivered_countdown: Long? = null,
)
