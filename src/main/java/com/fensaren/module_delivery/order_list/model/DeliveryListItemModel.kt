/*
 * Carries one order row of the delivery list as parsed from JSON by Gson. Fields marked with
 * @SerializedName read snake_case keys, while unmarked vars such as pick_up_at and is_urge are
 * matched by their own property names. Every parameter has a default, so Kotlin also generates a
 * no-arg constructor, which lets absent keys keep their defaults; an explicit JSON null is still
 * stored, even in non-null types.
 */
package com.fensaren.module_delivery.order_list.model

import com.google.gson.annotations.SerializedName

/**
 * The var properties can be reassigned after parsing, and because this is a data class, such
 * changes also alter equals, hashCode and copy results.
 */
data class DeliveryListItemModel(

    @SerializedName("amount_display")
    val amountDisplay: Long = 0L,

    @SerializedName("booking_pick_up_at")
    val bookingPickUpAt: BookingPickUpModel? = null,

    @SerializedName("currency")
    val currency: String = "",

    @SerializedName("delivery_method")
    val deliveryMethod: String = "",

    @SerializedName("order_source")
    val orderSource: String = "",

    @SerializedName("dishes_quantity")
    val dishesQuantity: Int = 0,

    @SerializedName("driver")
    val driver: String? = "",

    @SerializedName("meal_number")
    val mealNumber: String = "",

    @SerializedName("order_id")
    val orderId: String = "",

    @SerializedName("pick_up_ttl")
    val pickUpTtl: Int = 0,

    var pick_up_at: Long = 0L,

    var accepted_deadline_at: Long = 0L,

    var is_urge: Boolean = false,

    var order_at: Long = 0L,

    // 平台
    @SerializedName("platform")
    val platform: String = "",

    // 平台单号
    @SerializedName("platform_order_id")
    val platformOrderId: String = "",

    @SerializedName("status")
    val status: String = "",

    @SerializedName("flags")
    val flags: FlagsModel = FlagsModel(),

    var platform_merchant_name: String? = "",

    var delivery_status: String? = "",

    var platform_store_id: String? = "",

    var payment_method: String? = "",

    // 订单状态
    @SerializedName("order_status")
    var orderStatus: String? = null,

    // 备餐状态
    @SerializedName("meal_prepare_status")
    var mealPrepareStatus: String? = null,

    // 出库状态
    @SerializedName("fulfillment_status")
    var fulfillmentStatus: String? = null,

    // 支付状态
    @SerializedName("paid_status")
    var paidStatus: String? = null,

    )
