package com.fensaren.data.order.model.confirm

import com.fensaren.data.table.model.GiftCardInfoModel
import com.google.gson.annotations.SerializedName

/**
 * One dish line of an order being placed, as sent in "dishes_items". key is the cart line's own
 * key, so that failed lines can be matched back to the cart.
 */
data class OrderCreateDishModel(
    @SerializedName("extra_needing")
    val extraNeeding: List<ExtraParamsModel> = emptyList(),
    @SerializedName("extra_options")
    val extraOptions: List<ExtraParamsModel> = emptyList(),
    @SerializedName("dishes_id")
    val dishesId: String = "",
    @SerializedName("sku_id")
    val skuId: String = "",
    @SerializedName("quantity")
    val quantity: Int = 1,
    @SerializedName("key")
    val key: String = "",
    @SerializedName("is_open_price")
    val isOpenPrice: Boolean = false,
    @SerializedName("open_price")
    val openPrice: Long? = null,
    @SerializedName("remark")
    val remark: String = "",
    @SerializedName("weight")
    val weight: Double? = null,
    @SerializedName("seat_number")
    val seatNumber: String? = null,
    @SerializedName("is_takeaway")
    val isTakeAway: Boolean = false,
    @SerializedName("gift_card")
    val giftCard: GiftCardInfoModel? = null,
)

/** The chosen values of one add-on group of a dish line. */
data class ExtraParamsModel(
    @SerializedName("id")
    val id: String = "",
    @SerializedName("values")
    val values: List<String> = emptyList(),
    @SerializedName("values_quantity")
    val valuesQuantity: List<ExtraParamsQuantityModel> = emptyList(),
)

data class ExtraParamsQuantityModel(
    @SerializedName("id")
    val id: String = "",
    @SerializedName("quantity")
    val quantity: Int = 1,
)

/** The reply of placing an order (or adding dishes): the order, the new sub-order, or the lines that failed. */
data class OrderCreateResultModel(
    var order_id: String? = null,
    var sub_order_id: String? = null,
    var failed_dishes_items: List<FailedDishesItems>? = null,
)

/** A dish line the backend refused: sold out or no longer on the menu. */
data class FailedDishesItems(
    var key: String? = null,
    var dishes_id: String? = null,
    var sku_id: String? = null,
    var name: String? = null,
    var reason: String? = null,
)

/** The order calculate reply, imported by the repository from this package. */
typealias OrderCalculateModel = com.fensaren.module_order.common.request.model.OrderCalculateModel
