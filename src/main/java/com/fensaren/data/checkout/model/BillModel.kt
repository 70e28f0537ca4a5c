package com.fensaren.data.checkout.model

import com.fensaren.data.crm.model.CustomerModel
import com.fensaren.data.order.model.detail_v2.AdditionalCost
import com.fensaren.data.order.model.detail_v2.CouponListModel
import com.fensaren.data.order.model.detail_v2.DishesItem
import com.fensaren.data.order.model.detail_v2.ServiceFeeModel
import com.fensaren.data.order.model.detail_v2.TaxesModel

/**
 * One bill of an order as the checkout detail returns it: its dishes, fare, recorded payments and
 * the paying info of a terminal payment still in progress.
 */
data class BillModel(
    val billId: String = "",
    val bill_index: Long? = null,
    val order_id: String? = null,
    val checkout_record_id: String? = null,
    val status: String? = null,
    val seat_number: String? = null,
    val fare: CheckoutFareModel? = null,
    val dishes_item_list: List<DishesItem>? = null,
    val paymentInfoList: List<PaymentInfoModel>? = null,
    val payingInfo: String? = null,
    var crm_user: CustomerModel? = null,
    val order_reward_points: Long? = null,
    val fee_save_info: FeeSaveInfoModel? = null,
)

/** Points redeemed across the bill's points payments. */
fun BillModel.getPointsRedeemed(): Long =
    paymentInfoList.orEmpty().filter { it.payChannel == "points" }.sumOf { it.point_used_to_redeem ?: 0L }

/** Fare of a bill or of the whole order at checkout (amounts in minor units). */
data class CheckoutFareModel(
    val dishes_total: Long? = null,
    val receivable_total: Long? = null,
    val payable_cash_price: Long? = null,
    val payable_card_price: Long? = null,
    val change_total: Long? = null,
    val round_down_total: Long = 0L,
    val cash_discount_total: Long? = null,
    val package_fee: Long? = null,
    val delivery_fee: Long? = null,
    val service_fee: ServiceFeeModel? = null,
    val gratuity: ServiceFeeModel? = null,
    val taxes: List<TaxesModel>? = null,
    val coupon_list: List<CouponListModel>? = null,
    val additional_costs: List<AdditionalCost>? = null,
    val dual_price_list: List<CheckoutDualPriceModel>? = null,
)

/** Cash-price or card-price part of a dual-priced bill. */
data class CheckoutDualPriceModel(
    val type: String = "",
    val package_fee: Long? = null,
    val additional_costs: List<AdditionalCost>? = null,
)

/** The order as the checkout page loads it. */
data class CheckoutOrderDetailModel(
    val orderId: String? = null,
    val belongStaffId: String? = null,
    val employeeId: String? = null,
    val fare: CheckoutFareModel? = null,
    val billList: List<BillModel>? = null,
)
