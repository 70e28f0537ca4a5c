/*
 * Holds one bill's figures for the order list: amounts as nullable Longs, with lists of extra
 * charges, taxes, exemptions and commission fees, plus transaction info, status, gift-card flag
 * and customer. The data class gives value equality and copy, and every field may be null.
 */
package com.fensaren.module_order_list.common.model

import com.fensaren.data.order.model.CommissionFeeModel
import com.fensaren.data.order.model.detail_v2.AdditionalCost
import com.fensaren.data.order.model.detail_v2.FeeExemptModel
import com.fensaren.data.order.model.detail_v2.ServiceFeeModel
import com.fensaren.data.order.model.detail_v2.TaxesModel

/**
 * Only the three ids, cashDiscountTotal and the trailing fields have defaults, so billNo through
 * feeExemptList and total must always be passed, even as null.
 */
data class BillInfoVO(
    val orderId: String? = null,
    val checkoutRecordId: String? = null,
    val refundRecordId: String? = null,
    val billNo: String?,
    val additionalCostList: List<AdditionalCost>?,
    val cashVoucher: Long?,
    val couponTotal: Long?,
    val discountTotal: Long?,
    val dishesTotalExclTax: Long?,
    val packageFee: Long?,
    val rounding: Long?,
    val serviceFee: ServiceFeeModel?,
    val gratuity: ServiceFeeModel?,
    val taxList: List<TaxesModel>?,
    val feeExemptList: List<FeeExemptModel>?,
    val cashDiscountTotal: Long? = null,
    val total: Long?,
    val transactionInfoList: TransactionInfoVO? = null,
    val status: String? = null,
    val temporaryChargeList: List<AdditionalCost>? = null,
    val commissionFeeList: List<CommissionFeeModel>? = null,
    val isGiftCard: Boolean? = null,
    val customerInfo: OrderCustomerVO? = null,
)
