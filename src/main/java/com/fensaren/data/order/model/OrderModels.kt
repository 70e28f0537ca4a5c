package com.fensaren.data.order.model

import androidx.compose.ui.graphics.Color
import com.google.gson.annotations.SerializedName

/**
 * An ongoing order as the home order centre lists it. The four status fields together give the
 * order's state (see order.status.Order).
 */
data class OngoingOrderItemModel(
    var order_id: String = "",
    var order_type: String? = null,
    var origin: String? = null,
    var status: String? = null,
    var orderStatus: String? = null,
    var mealPrepareStatus: String? = null,
    var paidStatus: String? = null,
    var fulfillmentStatus: String? = null,
    var table_id: String? = null,
    var table_num: String? = null,
    var is_table_order: Boolean? = null,
    var pick_up_code: String? = null,
    var bar_tab_id: String? = null,
    var bar_tab_name: String? = null,
    var is_gift_card: Boolean? = null,
    var order_by: String? = null,
    var platform: String? = null,
    var platform_icon: String? = null,
    var platform_name: String? = null,
    var dishes_num: Int? = null,
    var dishes_ready_quantity: Int? = null,
    var number_of_diners: Int? = null,
    var total_price: Long? = null,
    var duration: Long? = null,
    var is_urge: Boolean? = null,
    var create_at: Long? = null,
    var sub_order_count: SubOrderCountModel? = null,
)

data class SubOrderCountModel(
    var to_accept: Int? = null,
    var out_of_delivery: Int? = null,
)

fun OngoingOrderItemModel.isOrderPaid(): Boolean = paidStatus == "paid"

fun OngoingOrderItemModel.isOrderUnPaid(): Boolean = paidStatus == null || paidStatus == "unpaid"

/** A delivery platform's order. */
fun OngoingOrderItemModel.isThirdParty(): Boolean = order_type == "third_party" || !platform.isNullOrBlank()

fun OngoingOrderItemModel.isSelfPickUp(): Boolean = order_type == "self_pick_up"

fun OngoingOrderItemModel.isSelfDelivery(): Boolean = order_type == "self_delivery"

fun OngoingOrderItemModel.isBarTab(): Boolean = !bar_tab_id.isNullOrBlank() || order_type == "bar_tab"

fun OngoingOrderItemModel.isGiftCard(): Boolean = is_gift_card == true

/** One page of ongoing orders, with the shop's IVU (tax receipt) numbering state. */
data class OrderPinOngoingOrderListModel(
    var items: List<OngoingOrderItemModel>? = null,
    var total: Int? = null,
    var is_open_ivu: Boolean? = null,
    var ivu_number_count: Int? = null,
    var handle_order_count: Int? = null,
    var timeout_order_count: Int? = null,
    var timeoutDays: Int? = null,
    var filterSubType: String? = null,
)

/** Ongoing order counts per order type. */
data class OngoingOrderCountModel(
    var dine_in: Int = 0,
    var take_away: Int = 0,
    var delivery: Int = 0,
    var pick_up: Int = 0,
)

data class ThirdPartyOngoingOrderCountModel(
    var self_delivery: Int = 0,
    var self_pick_up: Int = 0,
)

data class UnclosedOrdersModel(
    var unclosed_orders_count: Int? = null,
    var count: Int? = null,
)

/** An order of the in-store order history. */
data class OrderItemModel(
    var order_id: String = "",
    var order_type: String = "",
    var origin: String? = null,
    var status: String = "",
    var table_num: String? = null,
    var pick_up_code: String? = null,
    var bar_tab_name: String? = null,
    var is_gift_card: Boolean? = null,
    var total_price: Long = 0,
    var tips: OrderItemTipsModel? = null,
    var payment_method: String? = null,
    var pay_channels: List<String>? = null,
    var payment_record_list: List<OrderItemPaymentRecordModel>? = null,
    var last_checkout_shift_staff: String? = null,
    var update_at: Long = 0,
    var is_table_order: Boolean = false,
)

/** The tips of an order of the order history list. */
data class OrderItemTipsModel(
    var total_tips: Long = 0,
)

data class OrderItemPaymentRecordModel(
    var pay_channel: String = "",
    var pay_sub_channel: String? = null,
    var amount: Long = 0,
    /** The card terminal type of a card payment (shown after the channel). */
    @SerializedName("edc_type")
    var edcType: String? = null,
)

/** A delivery platform order of the third-party order history. */
data class NewOnlineOrderItemModel(
    var order_id: String = "",
    var platform: String? = null,
    var platform_icon: String? = null,
    var platform_name: String? = null,
    var meal_number: String? = null,
    var payment_method: String? = null,
    var delivery_method: String? = null,
    var status: String = "",
    var flags: NewOnlineOrderFlagsModel? = null,
    var fare: NewOnlineOrderFareModel? = null,
    var times: NewOnlineOrderTimesModel? = null,
)

/** Flags of a delivery platform order of the third-party history. */
data class NewOnlineOrderFlagsModel(
    var is_booking_order: Boolean? = null,
)

data class NewOnlineOrderFareModel(
    var total: Long = 0,
    var amount_display: Long? = null,
)

data class NewOnlineOrderTimesModel(
    var order_at: Long? = null,
    var create_at: Long? = null,
)

/** An online (self-order) order's detail. */
data class OnlineOrderDetailModel(
    var order_id: String = "",
    var order_type: String? = null,
    var status: String? = null,
)

/** The delivery service's rider and state for a delivery order. */
data class ThirdPartyDeliveryInfoModel(
    var delivery_status: String? = null,
    var rider_name: String? = null,
    var rider_phone: String? = null,
    var delivered_at: Long? = null,
    var delivery_fee: Long? = null,
)

/** A payment commission charged on a bill. */
data class CommissionFeeModel(
    var amount: Long = 0,
    var name: String = "",
)

/** The reply of cancelling an order (or dish lines): the food-back record printed for the kitchen. */
data class OrderCancelResultModel(
    var foodBackRecordId: String? = null,
)

/** What a print of an order covers; handed to the print dispatch. */
data class PreparationPrintModel(
    var orderId: String = "",
    var orderType: String? = null,
    var subType: String? = null,
    var tableId: String? = null,
    var subOrderId: String? = null,
    var labelExtendId: String? = null,
    var operatorId: String? = null,
    var orderSource: String? = null,
    var printType: String? = null,
)

/** The field an order list filter works on. */
enum class FilterType {
    Type, PaymentMethod, Status, DeliveryMethod, DeliveryStatus, PayChannel, Source
}

/** The order types an order list filter can pick. */
enum class FilterSubType {
    TypeAll, TypeDineIn, TypeTakeAway, TypeDelivery, DeliverySelfPickUp
}

data class OrderListFilterModel(
    val type: FilterType,
    val subType: FilterSubType,
    val titleRes: Int,
    val color: Color,
)

/**
 * The seat last picked per order on this device, so that reopening an order starts on it.
 * Kept in memory for the app's run.
 */
object OrderSelectedSeatRecord {
    private val records = java.util.concurrent.ConcurrentHashMap<String, String>()

    fun add(orderId: String, seat: String) {
        if (orderId.isNotBlank()) records[orderId] = seat
    }

    fun get(orderId: String): String? = records[orderId]

    /** Keeps only the records of the given (still open) orders. */
    fun removeUselessOrder(orderIds: List<String>?) {
        records.keys.retainAll(orderIds.orEmpty().toSet())
    }
}
