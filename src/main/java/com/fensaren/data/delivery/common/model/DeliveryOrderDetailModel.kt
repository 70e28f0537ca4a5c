package com.fensaren.data.delivery.common.model

import com.google.gson.annotations.SerializedName

/**
 * One delivery order as the backend keeps it: an own online order ("orderpin") or an order synced
 * from a delivery platform. Amounts are in the currency's minor unit, times in epoch millis.
 */
data class DeliveryOrderDetailModel(
    @SerializedName("order_id")
    var orderId: String = "",
    var platform: String = "",
    @SerializedName("platform_order_id")
    var platformOrderId: String = "",
    var platform_merchant_id: String? = null,
    // the platform's logo and display name, for the detail drawer's header
    @SerializedName("platform_icon")
    var platformIcon: String? = null,
    @SerializedName("platform_name")
    var platformName: String? = null,
    // to_accept / preparing / ready / out_of_delivery / completed / cancelled / refunded
    var status: String = "",
    @SerializedName("order_status")
    var orderStatus: String? = null,
    @SerializedName("delivery_method")
    var deliveryMethod: String = "",
    @SerializedName("order_source")
    var orderSource: String = "",
    @SerializedName("paid_status")
    var paidStatus: String? = null,
    // 备餐状态
    @SerializedName("meal_prepare_status")
    var mealPrepareStatus: String? = null,
    // 出库状态
    @SerializedName("fulfillment_status")
    var fulfillmentStatus: String? = null,
    @SerializedName("meal_number")
    var mealNumber: String = "",
    var order_by: String? = null,
    var remark: String? = null,
    var is_cod: Boolean? = null,
    var is_urge: Boolean = false,
    var is_cancelled: Boolean = false,
    var is_pick_up_now: Boolean? = null,
    var is_booking_order: Boolean? = null,
    @SerializedName("cancel_by")
    var cancelBy: String? = null,
    @SerializedName("cancel_reason")
    var cancelReason: String? = null,
    var extra_info: String? = null,
    var fare: DeliveryFareModel = DeliveryFareModel(),
    var times: DeliveryTimesModel = DeliveryTimesModel(),
    @SerializedName("dishes_item_info")
    var dishesItemInfo: DishesItemInfoModel? = null,
    @SerializedName("customer")
    var customerModel: DeliveryCustomerModel? = null,
    var delivery_address: DeliveryAddress? = null,
    var payment: PaymentModel? = null,
    var invoice_info: DeliveryInvoiceInfoModel? = null,
    var crm_user: DeliveryCrmUserModel? = null,
    var third_party_delivery_info: ThirdPartyDeliveryInfoModel? = null,
)

/** The order's amounts. */
data class DeliveryFareModel(
    @SerializedName("total_price")
    var totalPrice: Long = 0,
    var dishes_total_pre_tax: Long? = null,
    var coupon_amount: Long? = null,
    var service_fee: DeliveryServiceFeeModel? = null,
    var extra_fee_list: List<DeliveryExtraFeeModel>? = null,
    var delivery_fee: Long? = null,
    var package_fee: Long? = null,
    var taxes: List<DeliveryTaxModel>? = null,
    var tips_amount: Long? = null,
)

/** The order's timeline. */
data class DeliveryTimesModel(
    @SerializedName("order_at")
    var orderAt: Long = 0,
    @SerializedName("paid_at")
    var paidAt: Long? = null,
    @SerializedName("cancelled_at")
    var cancelledAt: Long? = null,
    @SerializedName("pick_up_at")
    var pickUpAt: Long? = null,
    @SerializedName("self_delivery_at")
    var selfDeliveryAt: Long? = null,
    @SerializedName("estimated_driver_arrival_at")
    var estimatedDriverArrivalAt: Long? = null,
    @SerializedName("reminder_due_date")
    var reminderDueDate: Long? = null,
)

data class DishesItemInfoModel(
    var items: List<DishesItemInfoItemModel>? = null,
)

/** One dish line of a delivery order. */
data class DishesItemInfoItemModel(
    var id: String = "",
    var name: String = "",
    var spu_id: String = "",
    var custom_code: String? = null,
    // the platforms send the quantity as a string ("2")
    var quantity: String = "0",
    var remark: String? = null,
    var is_ready: Boolean? = null,
    var is_inclusive_tax: Boolean? = null,
    var is_tax_free: Boolean? = null,
    var is_weight_dishes: Boolean? = null,
    var weight: Double? = null,
    var weight_unit: String? = null,
    var fare: DishesItemFareModel = DishesItemFareModel(),
    var sku_attribute: DishesSkuAttributeModel? = null,
    var categories: List<DishesCategoryModel>? = null,
    @SerializedName("extra_option_list")
    var extraOptionList: List<DishesExtraOptionModel>? = null,
)

data class DishesItemFareModel(
    var price: Long = 0,
    @SerializedName("item_total")
    var itemTotal: Long = 0,
)

data class DishesSkuAttributeModel(
    var id: String = "",
    var name: String = "",
)

data class DishesCategoryModel(
    var id: String = "",
    var name: String = "",
)

/** A dish's extra: type "option" (chosen options) or "needing" (priced add-ons per serving). */
data class DishesExtraOptionModel(
    var type: String = "",
    var name: String = "",
    var values: List<DishesExtraValueModel>? = null,
)

data class DishesExtraValueModel(
    var name: String = "",
    var price: Long = 0,
    var quantity: Int = 0,
    var single_serving_quantity: Int? = null,
    var custom_code: String? = null,
)

data class DeliveryCustomerModel(
    var name: String? = null,
    var mobile: String? = null,
)

/** The customer's delivery address. */
data class DeliveryAddress(
    var name: String? = null,
    var mobile: String? = null,
    var detail: String? = null,
    var site: String? = null,
    var street: String? = null,
)

/** The address lines joined: detail, site, street (the blank ones left out). */
fun DeliveryAddress.getDetailSiteStreet(): String =
    listOf(detail, site, street).filter { !it.isNullOrBlank() }.joinToString(" ")

/** How the order was paid. */
data class PaymentModel(
    var platform: String? = null,
    var method: String? = null,
    var external_channel: String? = null,
    var amount: Long? = null,
    var tipsAmount: Long? = null,
)

data class DeliveryInvoiceInfoModel(
    var status: String? = null,
)

/** The shop's CRM member who placed the order. */
data class DeliveryCrmUserModel(
    var user_id: String? = null,
)

/** An own online order (placed through the shop's ordering page), not one synced from a platform. */
fun DeliveryOrderDetailModel.isOrderPinOrder(): Boolean = platform == "orderpin"

/** Still being worked on: neither finished (completed, cancelled, refunded) nor missing a status. */
fun DeliveryOrderDetailModel.isOrderProcessing(): Boolean =
    status.isNotEmpty() && status != "completed" && status != "cancelled" && status != "refunded"

/** Whether [detail] came from the shop's own online ordering (OrderPin) rather than a platform. */
@JvmName("isOrderPinOrderOf")
fun isOrderPinOrder(detail: DeliveryOrderDetailModel): Boolean = detail.isOrderPinOrder()

/** The service fee of a delivery order; [rate] is in percent when charged by rate. */
data class DeliveryServiceFeeModel(
    var name: String? = null,
    var amount: Long? = null,
    var rate: String? = null,
)

/** How an extra fee is taken: taken_type "rate" (value in percent) or "amount". */
data class DeliveryCalculateMethodModel(
    var taken_type: String = "",
    var value: String = "0",
)

/** An extra fee of a delivery order (may be negative). */
data class DeliveryExtraFeeModel(
    var id: String? = null,
    var name: String? = null,
    var amount: Long = 0,
    var calculateMethod: DeliveryCalculateMethodModel = DeliveryCalculateMethodModel(),
)

/** A tax line of a delivery order. */
data class DeliveryTaxModel(
    var id: String? = null,
    var name: String? = null,
    var rate: String? = null,
    var amount: Long? = null,
) {
    /** "VAT (7%)", or just the name without a rate. */
    val nameWithRate: String
        get() = if (rate.isNullOrBlank()) name.orEmpty() else "${name.orEmpty()} ($rate%)"
}
