/*
 * Builds the order detail body's view objects and reads the order fields they need. Each top-level
 * function shares its name with a VO type, takes the order's own field names, and passes them to
 * that type's named constructor parameters, for example billNumber to billNo and subTotal to
 * dishesTotalExclTax. DishesItemVO derives one value as it maps: an origin_sale_price of 250 with
 * a quantity of 3 gives an originTotal of 750, a null price gives null, and sub_total fills both
 * dishesTotal and subTotal. The bill's fee getters read through a nullable fare, and the address
 * and cancel getters rename fields.
 */
package com.fensaren.module_order_list.detail.ui.view.drawerView.model

import com.fensaren.data.checkout.model.ShareQuantity
import com.fensaren.data.checkout.model.SpecialDiscount
import com.fensaren.data.order.model.CommissionFeeModel
import com.fensaren.data.order.model.detail_v2.AdditionalCost
import com.fensaren.data.order.model.detail_v2.BillTransactionModel
import com.fensaren.data.order.model.detail_v2.FeeExemptModel
import com.fensaren.data.order.model.detail_v2.OrderDetailBillModel
import com.fensaren.data.order.model.detail_v2.ServiceFeeModel
import com.fensaren.data.order.model.detail_v2.TaxesModel
import com.fensaren.data.order.model.detail_v2.getPaymentMethodShow
import com.fensaren.data.order.model.detail_v4.OrderDetailV4Address
import com.fensaren.data.order.model.detail_v4.OrderDetailV4CancelInfo
import com.fensaren.data.table.model.GiftCardInfoModel
import com.fensaren.module_delivery.common.model.DishesItemVO
import com.fensaren.module_delivery.common.model.ExtraOptionVO
import com.fensaren.module_order_list.common.model.BillInfoVO
import com.fensaren.module_order_list.common.model.OrderAddressInfoVO
import com.fensaren.module_order_list.common.model.OrderCustomerVO
import com.fensaren.module_order_list.common.model.OrderProductInfoVO
import com.fensaren.module_order_list.common.model.OrderSubProductInfoVO
import com.fensaren.module_order_list.common.model.TransactionInfoItemVO
import com.fensaren.module_order_list.common.model.TransactionInfoVO
import com.fensaren.module_delivery.common.model.OrderCancelInfoVO
import com.fensaren.module_delivery.common.model.OrderRefundInfoVO

/*
 * The view models of the order detail body as transformOrderDetailToVO builds them, and the order
 * fields it reads under the names it uses.
 */

/** A bill of the detail body, from the bill's fees, payments and refund. */
internal fun BillInfoVO(
    orderId: String?,
    checkoutRecordId: String?,
    refundRecordId: String?,
    billNumber: String?,
    additionalCostList: List<AdditionalCost>?,
    cashVoucher: Long?,
    couponTotal: Long?,
    discountTotal: Long?,
    subTotal: Long?,
    packageFee: Long?,
    rounding: Long?,
    serviceFee: ServiceFeeModel?,
    gratuity: ServiceFeeModel?,
    taxList: List<TaxesModel>?,
    feeExemptList: List<FeeExemptModel>?,
    cashDiscount: Long?,
    total: Long?,
    transactionInfoVO: TransactionInfoVO?,
    isRefund: String,
    temporary_charge_list: List<AdditionalCost>?,
    commission_fee_list: List<CommissionFeeModel>?,
    isGiftCard: Boolean?,
    customer: OrderCustomerVO?,
) = BillInfoVO(
    orderId = orderId,
    checkoutRecordId = checkoutRecordId,
    refundRecordId = refundRecordId,
    billNo = billNumber,
    additionalCostList = additionalCostList,
    cashVoucher = cashVoucher,
    couponTotal = couponTotal,
    discountTotal = discountTotal,
    dishesTotalExclTax = subTotal,
    packageFee = packageFee,
    rounding = rounding,
    serviceFee = serviceFee,
    gratuity = gratuity,
    taxList = taxList,
    feeExemptList = feeExemptList,
    cashDiscountTotal = cashDiscount,
    total = total,
    transactionInfoList = transactionInfoVO,
    status = isRefund,
    temporaryChargeList = temporary_charge_list,
    commissionFeeList = commission_fee_list,
    isGiftCard = isGiftCard,
    customerInfo = customer,
)

/** The payments of a bill, with the change given and whether tips can still be entered. */
internal fun TransactionInfoVO(
    transactionInfoList: List<TransactionInfoItemVO>?,
    changeAmount: Long?,
    changeMethod: String?,
    operator: String?,
    billTime: Long?,
    isShowTip: Boolean,
) = TransactionInfoVO(
    transactionList = transactionInfoList,
    changeAmount = changeAmount,
    changeMethod = changeMethod,
    operator = operator,
    checkoutTime = billTime,
    canTipsEnter = isShowTip,
)

/**
 * A payment line. The order's tipsDetail becomes tipsAmount, payChannelContentShow becomes
 * paymentMethodShow and is_settled becomes isSettled; every other value passes under its own name.
 */
internal fun TransactionInfoItemVO(
    payChannel: String?,
    paySubChannel: String?,
    amount: Long?,
    tipsDetail: Long?,
    status: String?,
    payChannelContentShow: String?,
    is_settled: Boolean?,
) = TransactionInfoItemVO(
    payChannel = payChannel,
    paySubChannel = paySubChannel,
    amount = amount,
    tipsAmount = tipsDetail,
    status = status,
    paymentMethodShow = payChannelContentShow,
    isSettled = is_settled,
)

/**
 * A plain-function form of the imported extension. The receiver-style call inside resolves to that
 * extension and not back to this function, because this one takes no receiver.
 */
internal fun getPaymentMethodShow(transaction: BillTransactionModel): String = transaction.getPaymentMethodShow()

/**
 * The order's phone becomes mobile and its address becomes detail.
 */
internal fun OrderAddressInfoVO(name: String?, phone: String?, address: String?) =
    OrderAddressInfoVO(name = name, mobile = phone, detail = address)

/**
 * The parameter order differs from the VO's: the sub-orders go to list, the creation time goes to
 * time, and the remark stays remark.
 */
internal fun OrderProductInfoVO(subOrderList: List<OrderSubProductInfoVO>, remark: String?, createAt: Long?) =
    OrderProductInfoVO(time = createAt, remark = remark, list = subOrderList)

/**
 * The cancel total goes to totalAmount, the canceler to server, and cancelAt to cancelTime.
 */
internal fun OrderCancelInfoVO(total: Long?, canceler: String?, reason: String?, cancelAt: Long?) =
    OrderCancelInfoVO(totalAmount = total, server = canceler, reason = reason, cancelTime = cancelAt)

/**
 * The refunder goes to server, refundAmount to amount, refundReason to reason and refundAt to
 * time, and isSupportVoid is passed as the VO's isSettled.
 */
internal fun OrderRefundInfoVO(
    refundBy: String?,
    refundAmount: Long?,
    refundReason: String?,
    refundAt: Long?,
    isSupportVoid: Boolean?,
) = OrderRefundInfoVO(server = refundBy, amount = refundAmount, reason = refundReason, time = refundAt, isSettled = isSupportVoid)

/** A dish line of the detail body. */
internal fun DishesItemVO(
    extraNeedings: List<ExtraOptionVO>?,
    extraOptions: List<ExtraOptionVO>?,
    share_quantity: ShareQuantity?,
    dish_id: String?,
    name: String?,
    sku_name: String?,
    sku_id: String?,
    quantity: Int,
    sub_total: Long?,
    origin_sale_price: Long?,
    sale_price: Long?,
    specialDiscount: SpecialDiscount?,
    remark: String?,
    isTakeaway: Boolean?,
    is_open_dish: Boolean?,
    is_inclusive_tax: Boolean?,
    is_weight_dishes: Boolean?,
    weight: Double?,
    weight_unit: String?,
    is_tax_free: Boolean?,
    isCanceled: Boolean,
    giftCardInfo: GiftCardInfoModel?,
) = DishesItemVO(
    extraNeeding = extraNeedings,
    extraOptions = extraOptions,
    id = dish_id,
    name = name,
    skuName = sku_name,
    skuId = sku_id,
    quantity = quantity,
    shareQuantity = share_quantity,
    dishesTotal = sub_total,
    subTotal = sub_total,
    originTotal = origin_sale_price?.let { it * quantity },
    specialDiscount = specialDiscount,
    remark = remark,
    isTakeaway = isTakeaway,
    isOpenPrice = is_open_dish,
    isInclusiveTax = is_inclusive_tax,
    isTaxFree = is_tax_free,
    isWeightDishes = is_weight_dishes,
    weight = weight,
    weightUnit = weight_unit,
    giftCardInfo = giftCardInfo,
    isCanceled = isCanceled,
)

// The bill's fees, read from its fare
internal val OrderDetailBillModel.additional_cost_list get() = fare?.additional_cost_list
/**
 * Like additional_cost_list, each of these getters yields null when the bill has no fare, so
 * BillInfoVO receives a null field rather than a failing read.
 */
internal val OrderDetailBillModel.cash_voucher get() = fare?.cash_voucher
internal val OrderDetailBillModel.coupon_total get() = fare?.coupon_total
internal val OrderDetailBillModel.discount_total get() = fare?.discount_total
/**
 * This is the value BillInfoVO stores as dishesTotalExclTax.
 */
internal val OrderDetailBillModel.dishes_total_excl_tax get() = fare?.dishes_total_excl_tax
internal val OrderDetailBillModel.package_fee get() = fare?.package_fee
internal val OrderDetailBillModel.rounding get() = fare?.rounding
internal val OrderDetailBillModel.service_fee get() = fare?.service_fee
internal val OrderDetailBillModel.gratuity get() = fare?.gratuity
internal val OrderDetailBillModel.tax_list get() = fare?.tax_list
/**
 * This reads the fare's tax_exempt_list; only the name it is read under differs.
 */
internal val OrderDetailBillModel.fee_exempt_list get() = fare?.tax_exempt_list
internal val OrderDetailBillModel.cash_discount_total get() = fare?.cash_discount_total
internal val OrderDetailBillModel.temporary_charge_list get() = fare?.temporary_charge_list
internal val OrderDetailBillModel.commission_fee_list get() = fare?.commission_fee_list

// The order's address and cancel record under the names the transform reads
internal val OrderDetailV4Address.mobile get() = phone
/**
 * Together with mobile, these let the transform pass a V4 address straight into
 * OrderAddressInfoVO's parameter names.
 */
internal val OrderDetailV4Address.detail get() = address
/**
 * The cancel record's cancel_by, reason and cancel_at are read under the transform's names. A null
 * field stays null and is passed on as is.
 */
internal val OrderDetailV4CancelInfo.canceler get() = cancel_by
internal val OrderDetailV4CancelInfo.reason_message get() = reason
internal val OrderDetailV4CancelInfo.cancelled_at get() = cancel_at
