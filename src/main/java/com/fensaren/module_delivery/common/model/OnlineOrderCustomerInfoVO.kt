/*
 * Carries an online order's customer contact, delivery method, timing flags and address; each
 * field is nullable and defaults to null, so callers set only what they have.
 */
package com.fensaren.module_delivery.common.model

import com.fensaren.data.delivery.common.model.DeliveryAddress

data class OnlineOrderCustomerInfoVO(
    val name:String? = null,
    val phone:String? = null,
    val deliveryMethod:String? = null,
    val isPickUpNow: Boolean? = null,
    val isBookingOrder: Boolean? = null,
    val pickUpTime:Long? = null,
    val deliveryTime:Long? = null,
    val estimatedDriverArrivalAt:Long? = null,
    val deliveryAddress: DeliveryAddress? = null
)
