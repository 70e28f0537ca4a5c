package com.fensaren.data.order.model.detail_v2

import com.fensaren.data.order.model.CommissionFeeModel

/**
 * One bill (checkout) of an order: what it paid for, its fees, its payment transactions and, when
 * refunded, the refund. The bill list of an order and the bills inside an order detail share it.
 */
data class OrderDetailBillModel(
    var id: String = "",
    var order_id: String? = null,
    var bill_number: String? = null,
    var checkout_record_id: String? = null,
    var type: String? = null,
    var status: String? = null,
    var amount: Long? = null,
    var order_amount: Long? = null,
    var total: Long? = null,
    var checkout_method: String? = null,
    var is_refunded: Boolean? = null,
    var refund_info: BillRefundInfoModel? = null,
    var fare: BillFareModel? = null,
    var dishes_list: List<BillDishModel>? = null,
    var customer: BillCustomerModel? = null,
    var transaction_list: List<BillTransactionModel>? = null,
    var change_amount: Long? = null,
    var change_method: String? = null,
    var operator: String? = null,
    var time_at: Long? = null,
    var edcType: String = "",
    var seat_number: String? = null,
    var is_only_refund_by_entire_bill: Boolean? = null,
) {
    /** The bill's id (the bill list sends it as id). */
    val bill_id: String get() = id
}

/** The bill list endpoint sends the same bill shape. */
typealias OrderBillModel = OrderDetailBillModel

data class BillCustomerModel(
    var user_id: String? = null,
    var name: String? = null,
    var phone: String? = null,
    var email: String? = null,
)

/** The fees of one bill, in cents. */
data class BillFareModel(
    var total: Long? = null,
    var cash_voucher: Long? = null,
    var coupon_total: Long? = null,
    var discount_total: Long? = null,
    var dishes_total_excl_tax: Long? = null,
    var package_fee: Long? = null,
    var rounding: Long? = null,
    var cash_discount_total: Long? = null,
    var service_fee: ServiceFeeModel? = null,
    var gratuity: ServiceFeeModel? = null,
    var tax_list: List<TaxesModel>? = null,
    var tax_exempt_list: List<FeeExemptModel>? = null,
    var additional_cost_list: List<AdditionalCost>? = null,
    var temporary_charge_list: List<AdditionalCost>? = null,
    var commission_fee_list: List<CommissionFeeModel>? = null,
)

/** A dish line of a bill, with the share of its quantity the bill paid. */
data class BillDishModel(
    var id: String = "",
    var item_id: String? = null,
    var sub_order_id: String? = null,
    var name: String = "",
    var spec_list: List<Spec> = emptyList(),
    var quantity: Int = 0,
    var share_quantity: com.fensaren.data.checkout.model.ShareQuantity? = null,
    var fare: DishesFare? = null,
    var special_discount: DishSpecialDiscountModel? = null,
    var remark: String? = null,
    var is_takeaway: Boolean? = null,
    var is_open_price: Boolean? = null,
    var is_inclusive_tax: Boolean? = null,
    var is_tax_free: Boolean? = null,
    var is_weight_dishes: Boolean? = null,
    var weight: Double? = null,
    var weight_unit: String? = null,
    var gift_card_info: com.fensaren.data.table.model.GiftCardInfoModel? = null,
    var extra_needing_list: List<BillExtraModel>? = null,
    var extra_option_list: List<BillExtraModel>? = null,
)

data class BillExtraModel(
    var id: String = "",
    var name: String = "",
    var values: List<BillExtraValueModel> = emptyList(),
)

data class BillExtraValueModel(
    var id: String = "",
    var name: String = "",
    var quantity: Int = 0,
    var single_serving_quantity: Int? = null,
    var price: Long = 0,
)

/** One payment transaction of a bill. */
data class BillTransactionModel(
    var trans_id: String? = null,
    var pay_channel: String? = null,
    var pay_sub_channel: String? = null,
    var amount: Long = 0,
    var total_amount: Long = 0,
    var status: String? = null,
    var is_settled: Boolean? = null,
    var auth_code: String? = null,
    var device_id: String? = null,
    var third_party_trans_id: String? = null,
    var third_party_trans_id2: String? = null,
    var third_party_trans_id3: String? = null,
    var allow_custom_refund_tips_amount: Boolean? = null,
    var tips_details: BillTipsDetailsModel? = null,
    var payment_no: String? = null,
    var third_party_pay_channel: String? = null,
    var create_at: Long = 0,
    var allow_refund: Boolean? = null,
    var only_refund_by_all: Boolean? = null,
    /** The card fee included in the amount, and its name (the checkout success page shows it). */
    var commission_fee_amount: Long? = null,
    var commission_fee_name: String? = null,
)

data class BillTipsDetailsModel(
    var amount: Long = 0,
    var payment_method: String? = null,
    var pre_tips_amount: Long? = null,
    var post_tips_amount: Long? = null,
)

/** The refund of a bill. */
data class BillRefundInfoModel(
    var refund_record_id: String? = null,
    var refund_amount: Long = 0,
    var refund_by: String? = null,
    var refund_reason: String? = null,
    var refunded_at: Long? = null,
    var refund_tips_amount: Long = 0,
    var refund_points: Long = 0,
    var transaction_list: List<BillTransactionModel>? = null,
)

/** The reply of a bill refund: the refund record and each refunded transaction's result. */
data class BillRefundResultModel(
    var refund_record_id: String? = null,
    var trans_list: List<BillRefundTransResultItem>? = null,
)

data class BillRefundTransResultItem(
    var trans_id: String? = null,
    var pay_channel: String? = null,
    var is_success: Boolean? = null,
    var err_msg: String? = null,
)

/**
 * The SMS receipt form: the phone number is edited on screen, so it is held as Compose state.
 * toPlain() gives the request sent to the backend.
 */
data class OrderSendSmsReceiptModel(
    var order_id: String = "",
    var phone_number: androidx.compose.runtime.MutableState<String> = androidx.compose.runtime.mutableStateOf(""),
    var shop_id: String = "",
    var customer_name: String = "",
    var route: String = "",
    var extend_id: String? = null,
    var checkout_record_id: String = "",
    var paper_type: String? = null,
    var is_order_completed: Boolean? = null,
)

/** The SMS receipt request as sent: the phone number as plain text. */
data class PlainOrderSendSmsReceiptModel(
    var order_id: String = "",
    var customer_phone: String = "",
    var shop_id: String = "",
    var customer_name: String = "",
    var route: String = "",
    var extend_id: String? = null,
    var checkout_record_id: String = "",
    var paper_type: String? = null,
    var is_order_completed: Boolean? = null,
)

fun OrderSendSmsReceiptModel.toPlain(): PlainOrderSendSmsReceiptModel = PlainOrderSendSmsReceiptModel(
    order_id = order_id,
    customer_phone = phone_number.value,
    shop_id = shop_id,
    customer_name = customer_name,
    route = route,
    extend_id = extend_id,
    checkout_record_id = checkout_record_id,
    paper_type = paper_type,
    is_order_completed = is_order_completed,
)
