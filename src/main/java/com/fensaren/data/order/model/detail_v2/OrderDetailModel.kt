package com.fensaren.data.order.model.detail_v2

/**
 * An in-store (table, take-away, bar tab) order as the order detail endpoints send it: the order,
 * its table, flags, fees, payment state and its sub-orders (each a round of dishes sent to the
 * kitchen). newSubOrders are rounds still waiting to be confirmed (QR / kiosk self-orders);
 * hisSubOrders are the confirmed ones.
 */
data class OrderDetailModel(
    var orderId: String = "",
    var id2: String? = null,
    var orderType: String = "",
    var type: String? = null,
    var status: String = "",
    var origin: String = "",
    var pickUpCode: String? = null,
    var tableCode: String? = null,
    var create_at: Long? = null,
    var remark: String? = null,
    var table: OrderTableModel? = null,
    var flag: OrderFlagModel? = null,
    var quantity: OrderQuantityModel? = null,
    var fare: OrderDetailFareModel = OrderDetailFareModel(),
    var payment: OrderPaymentModel? = null,
    var service_fee: ServiceFeeModel? = null,
    var tax_setting: OrderTaxSettingModel? = null,
    var fee_version: String? = null,
    var service_fee_name: String? = null,
    var bar_tab_id: String? = null,
    var order_by: String? = null,
    var bar_tab_info: BarTabInfoModel? = null,
    var is_gift_card: Boolean? = null,
    var user: OrderUserModel? = null,
    var crm_user: OrderCrmUserModel? = null,
    var firstBillId: String = "",
    var billList: List<OrderDetailBillModel>? = null,
    var tips: OrderDetailTipsModel? = null,
    var third_party_payment_info_list: List<ThirdPartyPaymentInfoList>? = null,
    var seat_dish_list: List<SeatDishListItemModel>? = null,
    var pre_auth_list: List<PreAuthListItemModel>? = null,
    var newSubOrders: List<SubOrderModel>? = null,
    var hisSubOrders: List<SubOrderModel>? = null,
    var kitchenStatus: Boolean? = null,
    // the order's status parts as the status strategies read them (order.status.Order)
    var orderStatus: String? = null,
    var mealPrepareStatus: String? = null,
    var paidStatus: String? = null,
    var fulfillmentStatus: String? = null,
)

data class OrderTableModel(
    var table_id: String? = null,
    var table_num: String? = null,
    var table_status: String? = null,
    var area_name: String? = null,
)

data class OrderFlagModel(
    var is_table_order: Boolean? = null,
    var is_urge: Boolean? = null,
    var is_split_checkout: Boolean? = null,
    var is_seat_split_checkout: Boolean? = null,
    var is_ongoing_mix_paid: Boolean? = null,
    var enable_refund: Boolean? = null,
) {
    /** Whether the order belongs to a table (false when the detail doesn't say). */
    fun is_table_order(): Boolean = is_table_order == true
}

data class OrderQuantityModel(
    var number_of_diners: Int? = null,
    var dishes_num: Int? = null,
)

data class OrderUserModel(
    var user_id: String? = null,
    var name: String? = null,
)

data class OrderCrmUserModel(
    var user_id: String? = null,
    var name: String? = null,
    var phone: String? = null,
    var email: String? = null,
)

data class OrderTaxSettingModel(
    var is_dishes_inclusive_tax: Boolean? = null,
    var is_service_fee_taxable: Boolean? = null,
)

/** The bar tab an order belongs to: its pre-authorised amount and state ("none" when no pre-auth). */
data class BarTabInfoModel(
    var bar_tab_id: String? = null,
    var customer_name: String? = null,
    var status: String? = null,
    var auth_amount: Long? = null,
    var checkout_info: BarTabCheckoutInfoModel? = null,
    var pre_auth_list: List<PreAuthListItemModel>? = null,
)

data class BarTabCheckoutInfoModel(
    var payment_record_id: String? = null,
    var pay_channel: String? = null,
    var pay_sub_channel: String? = null,
    var card_number: String? = null,
    /** What the tab's pre-authorised card is charged at checkout, and the dish lines it covers. */
    var payable_amount: Long? = null,
    var dishes_item_list: List<BarTabCheckoutDishItem>? = null,
    var round_down_total: Long? = null,
)

/** A dish line of a bar tab checkout with the special discount it was charged with. */
data class BarTabCheckoutDishItem(
    var id: String = "",
    var subOrderId: String? = null,
    var special_discount: com.fensaren.data.checkout.model.SpecialDiscountModel? = null,
)

/**
 * The order's money: totals in cents. dual_price_fare_list holds the cash and card variants when
 * the shop prices by payment method.
 */
data class OrderDetailFareModel(
    var origin_total: Long? = null,
    var sub_total: Long? = null,
    var dishes_total: Long? = null,
    var dishes_total_pre_tax: Long? = null,
    var receivable_total: Long = 0,
    var unpaid_total: Long? = null,
    var change_total: Long? = null,
    var round_down_total: Long? = null,
    var cash_discount_total: Long? = null,
    var pay_in_total: Long? = null,
    var tips_amount: Long? = null,
    var coupon_total: Long? = null,
    var package_fee: Long? = null,
    var delivery_fee: Long? = null,
    var service_fee: ServiceFeeModel? = null,
    var gratuity: ServiceFeeModel? = null,
    var taxes: List<TaxesModel>? = null,
    var dishes_taxes: List<TaxesModel>? = null,
    var coupon_list: List<CouponListModel>? = null,
    var additional_costs: List<AdditionalCost>? = null,
    var dual_price_fare_list: List<DualPriceFareModel>? = null,
)

/** One side of a dual price fare: type "cash_price" or "card_price". */
data class DualPriceFareModel(
    var type: String = "",
    var dishes_total: Long = 0,
    var dishes_total_excl_tax: Long = 0,
    var package_fee: Long = 0,
    var receivable_total: Long = 0,
    var unpaid_total: Long = 0,
    var service_fee: ServiceFeeModel? = null,
    var gratuity: ServiceFeeModel? = null,
    var taxes: List<TaxesModel>? = null,
    var dishes_taxes: List<TaxesModel>? = null,
    var additional_costs: List<DualPriceAdditionalCost>? = null,
    /** A dish's / option's price of this kind (in a dish fare's or option value's dual_price_list). */
    var sale_price: Long = 0,
)

/** A fee charged by amount or by rate (cal_method). */
data class ServiceFeeModel(
    var name: String? = null,
    var amount: Long? = null,
    var cal_method: CalculateMethod? = null,
    var tax: TaxModel? = null,
    var rate: String? = null,
    var is_taxable: Boolean? = null,
)

/** How a fee is calculated: type "rate" (value in percent) or "amount". */
data class CalculateMethod(
    var type: String? = null,
    var value: String = "",
    var taken_type: String? = null,
    var is_taxable: Boolean? = null,
) {
    /** Whether tax applies to the fee (false when the fare doesn't say). */
    fun is_taxable(): Boolean = is_taxable == true
}

data class TaxModel(
    var id: String? = null,
    var name: String? = null,
    var rate: String? = null,
)

data class TaxesModel(
    var id: String? = null,
    var name: String? = null,
    var rate: String? = null,
    var payable_amount: Long? = null,
    var amount_without_exempt: Long? = null,
)

data class CouponListModel(
    var id: String? = null,
    var name: String? = null,
    var amount: Long? = null,
    /** The customer's coupon (user coupon) this discount came from. */
    var coupon_id: String? = null,
)

/** A miscellaneous order fee (camel-case names, as the fare sends them). */
data class AdditionalCost(
    var id: String? = null,
    var name: String? = null,
    var amount: Long = 0,
    var calculateMethod: CalculateMethod = CalculateMethod(),
    var tax: TaxModel? = null,
)

/** A miscellaneous fee inside a dual price fare. */
data class DualPriceAdditionalCost(
    var name: String? = null,
    var amount: Long = 0,
    var cal_method: CalculateMethod? = null,
)

data class FeeExemptModel(
    var is_service_fee_exempt: Boolean? = null,
    var is_tax_exempt: Boolean? = null,
    var name: String? = null,
    var amount: Long? = null,
)

/** The order's payment state. offline_payment is what is still to be paid at the counter. */
data class OrderPaymentModel(
    var amount: Long? = null,
    var checkout_method: String? = null,
    var platform: String? = null,
    var external_channel: String? = null,
    var is_settled: Boolean? = null,
    var tipsAmount: Long? = null,
    var offline_payment: OfflinePaymentModel? = null,
    var pay_amount_infos: List<PayInfo>? = null,
    var pay_records: List<PayRecord>? = null,
)

data class OfflinePaymentModel(
    var unpaid_service_fee: UnpaidServiceFeeModel? = null,
    var pay_amount_infos: List<PayInfo>? = null,
)

data class UnpaidServiceFeeModel(
    var amount: Long? = null,
    var tax: TaxModel? = null,
)

/** Paid / payable amounts of one pay channel. */
data class PayInfo(
    var pay_channel: String? = null,
    var pay_sub_channel: String? = null,
    var payment_form: String? = null,
    var paid_amount: Long = 0,
    var payable_amount: Long = 0,
)

data class PayRecord(
    var checkout_record_id: String? = null,
    var pay_channel: String? = null,
    var amount: Long = 0,
    var change_info: PayChangeInfo? = null,
)

data class PayChangeInfo(
    var change_amount: Long = 0,
    var change_method: String? = null,
)

data class ThirdPartyPaymentInfoList(
    var pay_channel: String? = null,
    var platform: String? = null,
    var pay_sub_channel: String? = null,
    var payment_no: String? = null,
    var payment_id: String? = null,
    var payment_id2: String? = null,
    var payment_id3: String? = null,
    var external_channel: String? = null,
    var amount: Long = 0,
)

/** A dish of a sub-order ordered for one seat, for seat ordering. */
data class SeatDishListItemModel(
    var seatNumber: String = "",
    var subOrder: SubOrderModel = SubOrderModel(),
    var dish: DishesItem = DishesItem(),
)

/** One card pre-authorisation on a bar tab. */
data class PreAuthListItemModel(
    var id: String? = null,
    var payment_record_id: String? = null,
    var auth_amount: Long = 0,
    var status: String? = null,
    var pay_channel: String? = null,
)

/**
 * One round of dishes of an order. QR / kiosk rounds come in as new sub-orders waiting to be
 * confirmed or flagged abnormal.
 */
data class SubOrderModel(
    var id: String = "",
    var parent_order_id: String? = null,
    var status: String? = null,
    var remark: String? = null,
    var origin: String? = null,
    var create_at: Long? = null,
    var is_abnormal: Boolean? = null,
    var dishesItems: SubOrderDishesModel = SubOrderDishesModel(),
    // pick-up code and order type of the sub order, printed on its dish labels
    var pick_up_code: String? = null,
    var type: String = "",
    // the round's dish count, note and customer, printed on its ticket
    var quantity: Int? = null,
    var note: String? = null,
    var customerName: String? = null,
    // a self-order round's amounts and who placed it (shown while it waits to be confirmed)
    var fare: OrderDetailFareModel? = null,
    var order_by: String? = null,
)

data class SubOrderDishesModel(
    var items: List<DishesItem>? = null,
    var total: Int? = null,
)

/** A dish line of an order. */
data class DishesItem(
    var id: String = "",
    var spu_id: String? = null,
    var skuId: String? = null,
    var name: String = "",
    var spuName: String = "",
    var skuName: String? = null,
    var imgs: List<String>? = null,
    var custom_code: String? = null,
    var collect_code: String? = null,
    var categories: List<String>? = null,
    var quantity: Int = 0,
    var share_quantity: com.fensaren.data.checkout.model.ShareQuantity? = null,
    var status: String? = null,
    var remark: String? = null,
    var spec: Spec = Spec(),
    var spec_type: String? = null,
    var fare: DishesFare? = null,
    var extraOptions: List<ExtraOptions>? = null,
    var extraNeedings: List<ExtraNeeding>? = null,
    var special_discount: DishSpecialDiscountModel? = null,
    var is_weight_dishes: Boolean? = null,
    var weight: Double? = null,
    var weight_unit: String? = null,
    var is_open_price: Boolean = false,
    var is_takeaway: Boolean? = null,
    var is_inclusive_tax: Boolean? = null,
    var is_tax_free: Boolean? = null,
    var seat_number: String? = null,
    var gift_card_info: com.fensaren.data.table.model.GiftCardInfoModel? = null,
) {
    /** spu_id under the name the checkout's dish matching uses. */
    val spuId: String?
        get() = spu_id
}

/** The share of a dish line paid in one bill: numerator / denominator of its quantity. */
data class ShareQuantityModel(
    var numerator: Long = 0,
    var denominator: Long = 1,
)

data class DishesFare(
    var price: Long = 0,
    var sale_price: Long = 0,
    var item_sale_price: Long = 0,
    var origin_sale_price: Long = 0,
    var weight_sale_price: Long = 0,
    var sub_total: Long = 0,
    var origin_total: Long = 0,
    var dual_price_list: List<DualPriceFareModel>? = null,
)

data class DishSpecialDiscountModel(
    var id: String? = null,
    var name: String = "",
    var amount: Long = 0,
)

data class DishGiftCardInfoModel(
    var card_number: String? = null,
    var amount: Long = 0,
)

data class Spec(
    var id: String = "",
    var name: String = "",
)

/** An option group chosen on a dish line with its values. */
data class ExtraOptions(
    var id: String = "",
    var name: String = "",
    var type: String? = null,
    var values: List<Values> = emptyList(),
)

/** A needing group chosen on a dish line with its values (priced, with quantities). */
data class ExtraNeeding(
    var id: String = "",
    var name: String = "",
    var type: String? = null,
    var values: List<Values> = emptyList(),
)

data class Values(
    var id: String = "",
    var name: String = "",
    var custom_code: String = "",
    var quantity: Int = 1,
    var sale_price: Long = 0,
    var single_serving_quantity: Int? = null,
    var dual_price_list: List<DualPriceFareModel>? = null,
)

/** An open-price (market price) or weighed dish line of an order still to be priced. */
data class OpenPriceListModel(
    var dishes_item_id: String = "",
    var name: String = "",
    var open_price: Long? = null,
    var weight: Double? = null,
)

/** The tips of an order: total and the single tip entries. */
data class OrderDetailTipsModel(
    var tips_total: Long = 0,
    var amount: Long = 0,
    var payment_method: String? = null,
    var pre_tips_amount: Long? = null,
    var post_tips_amount: Long? = null,
    var tips_items: List<OrderDetailTipsItemModel>? = null,
)

data class OrderDetailTipsItemModel(
    var id: String? = null,
    var amount: Long = 0,
    var payment_method: String? = null,
    var staff_name: String? = null,
)
