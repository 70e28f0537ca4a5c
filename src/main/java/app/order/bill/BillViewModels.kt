/*
 * Three factory functions take the fields of a bill, a transaction line and a transaction record
 * under their server names, and forward each argument unchanged into the matching view model's
 * constructor. Callers holding snake_case data therefore need no mapping of their own. Nulls pass
 * straight through, and nothing here defaults, converts or validates a value. Several fields
 * change name on the way: bill_number becomes billNo and tax_exempt_list becomes feeExemptList.
 * The last function takes a list of the items the middle function builds.
 */
package app.order.bill

import com.fensaren.data.order.model.CommissionFeeModel
import com.fensaren.data.order.model.detail_v2.AdditionalCost
import com.fensaren.data.order.model.detail_v2.FeeExemptModel
import com.fensaren.data.order.model.detail_v2.ServiceFeeModel
import com.fensaren.data.order.model.detail_v2.TaxesModel
import com.fensaren.module_order_list.common.model.BillInfoVO
import com.fensaren.module_order_list.common.model.OrderCustomerVO
import com.fensaren.module_order_list.common.model.TransactionInfoItemVO
import com.fensaren.module_order_list.common.model.TransactionInfoVO

/*
 * The bill panels' view models built from a bill's fields under the bill's own (server) names.
 */

fun BillInfoVO(
    bill_number: String?,
    additional_cost_list: List<AdditionalCost>?,
    cash_voucher: Long?,
    coupon_total: Long?,
    discount_total: Long?,
    dishes_total_excl_tax: Long?,
    package_fee: Long?,
    rounding: Long?,
    service_fee: ServiceFeeModel?,
    gratuity: ServiceFeeModel?,
    tax_list: List<TaxesModel>?,
    tax_exempt_list: List<FeeExemptModel>?,
    cash_discount_total: Long?,
    total: Long?,
    temporary_charge_list: List<AdditionalCost>?,
    commission_fee_list: List<CommissionFeeModel>?,
    customer_info: OrderCustomerVO?,
): BillInfoVO = BillInfoVO(
    billNo = bill_number,
    additionalCostList = additional_cost_list,
    cashVoucher = cash_voucher,
    couponTotal = coupon_total,
    discountTotal = discount_total,
    dishesTotalExclTax = dishes_total_excl_tax,
    packageFee = package_fee,
    rounding = rounding,
    serviceFee = service_fee,
    gratuity = gratuity,
    taxList = tax_list,
    feeExemptList = tax_exempt_list,
    cashDiscountTotal = cash_discount_total,
    total = total,
    temporaryChargeList = temporary_charge_list,
    commissionFeeList = commission_fee_list,
    customerInfo = customer_info,
)

/**
 * tip_amount lands in tipsAmount, and displayName, the only camelCase parameter, lands in
 * paymentMethodShow; the other fields keep their meaning under camelCase names.
 */
fun TransactionInfoItemVO(
    pay_channel: String?,
    pay_sub_channel: String?,
    amount: Long?,
    tip_amount: Long?,
    status: String?,
    displayName: String?,
    is_settled: Boolean?,
): TransactionInfoItemVO = TransactionInfoItemVO(
    payChannel = pay_channel,
    paySubChannel = pay_sub_channel,
    amount = amount,
    tipsAmount = tip_amount,
    status = status,
    paymentMethodShow = displayName,
    isSettled = is_settled,
)

/**
 * items becomes transactionList and created_at becomes checkoutTime; the change amount and change
 * method are passed as given.
 */
fun TransactionInfoVO(
    items: List<TransactionInfoItemVO>?,
    change_amount: Long?,
    change_method: String?,
    operator: String?,
    created_at: Long?,
): TransactionInfoVO = TransactionInfoVO(
    transactionList = items,
    changeAmount = change_amount,
    changeMethod = change_method,
    operator = operator,
    checkoutTime = created_at,
)
