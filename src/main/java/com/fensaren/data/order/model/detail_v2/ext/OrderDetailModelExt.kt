package com.fensaren.data.order.model.detail_v2.ext

import com.fensaren.data.order.model.detail_v2.DishesItem
import com.fensaren.data.order.model.detail_v2.OrderDetailBillModel
import com.fensaren.data.order.model.detail_v2.OrderDetailModel

/** The order belongs to a bar tab. */
fun OrderDetailModel?.isBarTabOrder(): Boolean = !this?.bar_tab_id.isNullOrBlank()

/** The order sells gift cards only. */
fun OrderDetailModel?.isGiftCardOrder(): Boolean = this?.is_gift_card == true

/** The bar tab's card pre-authorisation is being captured right now, so the tab can't be changed. */
fun OrderDetailModel?.barTabPreAuthPaying(): Boolean =
    isBarTabOrder() && this?.bar_tab_info?.status == "paying"

/** The bar tab holds a card pre-authorisation that checkout can use now. */
fun OrderDetailModel?.barTabIsUsePreAuthNow(): Boolean =
    isBarTabOrder() && this?.bar_tab_info?.status == "authorized" && (this.bar_tab_info?.auth_amount ?: 0L) > 0L

/** The amount pre-authorised on the bar tab, 0 without one. */
fun OrderDetailModel?.getBarTabPreAuthAmount(): Long =
    if (this?.bar_tab_info?.status == "none") 0L else this?.bar_tab_info?.auth_amount ?: 0L

/** The order was priced with the second fee model (taxes listed per fee). */
val OrderDetailModel?.isFeeV2: Boolean
    get() = this?.fee_version == "v2"

/** The service fee's display name. */
val OrderDetailModel?.serviceFeeName: String?
    get() = this?.service_fee_name ?: this?.fare?.service_fee?.name

/** The order's dishes were ordered per seat (some dish carries a seat number). */
fun OrderDetailModel?.isSeatOrder(): Boolean =
    !this?.seat_dish_list.isNullOrEmpty() ||
        this?.hisSubOrders?.any { sub -> sub.dishesItems.items?.any { !it.seat_number.isNullOrBlank() } == true } == true

/** The order is checked out seat by seat. */
fun OrderDetailModel?.isSeatSplitCheckout(): Boolean = this?.flag?.is_seat_split_checkout == true

fun OrderDetailModel?.isOrderCompleted(): Boolean = this?.status == "completed"

/** The order has more than one bill. */
fun OrderDetailModel?.hasMoreBill(): Boolean = (this?.billList?.size ?: 0) > 1

/** The bills that can still be refunded: paid, not yet refunded. */
fun OrderDetailModel?.getRefundBillList(): List<OrderDetailBillModel>? =
    this?.billList?.filter { it.is_refunded != true }

@get:JvmName("refundBillListOf")
val OrderDetailModel?.refundBillList: List<OrderDetailBillModel>?
    get() = getRefundBillList()

/** Some of the order was paid through an online (third-party) payment that is refunded online. */
fun OrderDetailModel?.containsPaymentMethods4OnlineRefunds(): Boolean =
    !this?.third_party_payment_info_list.isNullOrEmpty()

/** The spec and the chosen option values of a dish line, e.g. "Large, Spicy, Extra cheese". */
fun DishesItem.getsSpecOptionsName(): String {
    val names = mutableListOf<String>()
    if (spec.name.isNotBlank()) names.add(spec.name)
    extraOptions?.forEach { option -> option.values.forEach { names.add(it.name) } }
    extraNeedings?.forEach { needing -> needing.values.forEach { names.add(it.name) } }
    return names.joinToString(", ")
}

// The same checks called with the order as argument.

@JvmName("isBarTabOrderOf")
fun isBarTabOrder(orderDetail: OrderDetailModel?): Boolean = orderDetail.isBarTabOrder()

@JvmName("isGiftCardOrderOf")
fun isGiftCardOrder(orderDetail: OrderDetailModel?): Boolean = orderDetail.isGiftCardOrder()

@JvmName("barTabPreAuthPayingOf")
fun barTabPreAuthPaying(orderDetail: OrderDetailModel?): Boolean = orderDetail.barTabPreAuthPaying()

@JvmName("barTabIsUsePreAuthNowOf")
fun barTabIsUsePreAuthNow(orderDetail: OrderDetailModel?): Boolean = orderDetail.barTabIsUsePreAuthNow()

@JvmName("isSeatOrderOf")
fun isSeatOrder(orderDetail: OrderDetailModel?): Boolean = orderDetail.isSeatOrder()

@JvmName("isSeatSplitCheckoutOf")
fun isSeatSplitCheckout(orderDetail: OrderDetailModel?): Boolean = orderDetail.isSeatSplitCheckout()

/** isFeeV2 called as a function. */
@JvmName("isFeeV2Of")
fun OrderDetailModel?.isFeeV2(): Boolean = isFeeV2
