package com.fensaren.module_order_list.detail.ui.view.drawerView.model

import com.fensaren.module_delivery.common.model.OrderCancelInfoVO
import com.fensaren.module_delivery.common.model.OrderRefundInfoVO
import com.fensaren.module_order_list.common.model.BillInfoVO
import com.fensaren.module_order_list.common.model.OrderAddressInfoVO
import com.fensaren.module_order_list.common.model.OrderCustomerVO
import com.fensaren.module_order_list.common.model.OrderInvoiceInfoVO
import com.fensaren.module_order_list.common.model.OrderProductInfoVO
import com.fensaren.data.order.model.detail_v2.DishesItem
import com.fensaren.data.order.model.detail_v2.getPaymentMethodShow
import com.fensaren.data.order.model.detail_v2.canTipsEnter
import com.fensaren.data.order.model.detail_v4.OrderDetailV4
import com.fensaren.data.order.model.detail_v4.OrderDetailV4SubOrder
import com.fensaren.module_delivery.common.model.DishesItemVO
import com.fensaren.module_delivery.common.model.ExtraOptionVO
import com.fensaren.module_delivery.common.model.ExtraValueVO
import com.fensaren.module_order_list.common.model.OrderSubProductInfoVO
import com.fensaren.module_order_list.common.model.TransactionInfoItemVO
import com.fensaren.module_order_list.common.model.TransactionInfoVO
import com.fensaren.module_order_list.detail.view_model.OrderDetailViewModel
import com.fensaren.module_common.ext.toBoolean

/**
 * 订单详情页
 */
data class OrderDetailBodyVO(
    // 订单id
    val orderId: String,
    // 订单类型
    val type: String,
    // 订单商品信息
    val productInfo: List<OrderProductInfoVO>? = null,
    // 账单信息
    val billInfo: List<BillInfoVO>? = null,
    // 客户信息
    val customerInfo: OrderCustomerVO? = null,
    // 地址信息
    val addressInfo: OrderAddressInfoVO? = null,
    // 退款信息
    val refundInfoVO: OrderRefundInfoVO? = null,
    // 发票信息
    val invoiceInfo: OrderInvoiceInfoVO? = null,
    // 订单取消信息
    val cancelInfo: OrderCancelInfoVO? = null,
) {
    /** The detail as the transform builds it (order type, sub-orders, bills, customer, address ...). */
    constructor(
        orderId: String,
        orderType: String?,
        subOrderList: List<OrderProductInfoVO>?,
        billList: List<BillInfoVO>?,
        customer: OrderCustomerVO?,
        address: OrderAddressInfoVO?,
        cancelInfo: OrderCancelInfoVO?,
        refundInfo: OrderRefundInfoVO?,
        invoiceInfo: OrderInvoiceInfoVO?,
    ) : this(
        orderId = orderId,
        type = orderType.orEmpty(),
        productInfo = subOrderList,
        billInfo = billList,
        customerInfo = customer,
        addressInfo = address,
        refundInfoVO = refundInfo,
        invoiceInfo = invoiceInfo,
        cancelInfo = cancelInfo,
    )
}


// 按座位号进行二级分组
private fun classifyBySeatNumber(
    subOrderList: List<OrderDetailV4SubOrder>?
): List<OrderProductInfoVO>? {
    return subOrderList?.map { subOrder ->
        val hasSeatNumber = subOrder.dishes_items.any { !it.seat_number.isNullOrEmpty() }

        // Once any dish has a seat number, every dish is grouped by seat; dishes with a null seat
        // and with an empty seat then fall into two separate groups.
        val orderSubProductInfoVOList = if (hasSeatNumber) {
            subOrder.dishes_items.fold(mutableListOf<OrderSubProductInfoVO>()) { acc, item ->
                val index = acc.indexOfFirst { it.seatNumber == item.seat_number }
                // Groups keep the order in which each seat first appears, and dishes keep their
                // original order within a group. A new group always starts with one dish, so its
                // list is never null when later dishes are appended.
                if (index != -1) {
                    // 同座位号的菜品归到一起
                    acc[index].dishesList =
                        acc[index].dishesList?.toMutableList()?.apply { add(createDishVO(item)) }
                } else {
                    acc.add(
                        OrderSubProductInfoVO(
                            seatNumber = item.seat_number,
                            dishesList = mutableListOf(createDishVO(item))
                        )
                    )
                }
                acc
            }
        } else {
            // 不存在座位号，不归类座位号
            listOf(
                OrderSubProductInfoVO(dishesList = subOrder.dishes_items.map {
                    // Without seat numbers the sub-order becomes one group holding all of its
                    // dishes in their original order.
                    createDishVO(it)
                })
            )
        }

        OrderProductInfoVO(
            subOrderList = orderSubProductInfoVOList,
            remark = subOrder.remark,
            createAt = subOrder.create_at
        )
    }
}

/**
 * Dishes with status "canceled" or "food_back" are both marked as canceled.
 */
private fun createDishVO(item: DishesItem) = DishesItemVO(
    extraNeedings = item.extraNeedings?.map { needing ->
        val dishes = needing.values.map {
            // A needing's price is its unit sale price times the single-serving quantity, e.g. 2 ×
            // 3 = 6. A missing quantity counts as 0, so both quantity and price become 0.
            ExtraValueVO(
                it.name,
                it.single_serving_quantity ?: 0,
                it.sale_price.times(it.single_serving_quantity ?: 0)
            )
        }
        ExtraOptionVO(dishes)
    },
    extraOptions = item.extraOptions?.map { options ->
        val dishes = options.values.map {
            // Option values keep their own quantity and unit sale price unmultiplied.
            ExtraValueVO(it.name, it.quantity, it.sale_price)
        }
        ExtraOptionVO(dishes)
    },
    share_quantity = item.share_quantity,
    dish_id = item.id,
    name = item.spuName,
    sku_name = item.skuName,
    sku_id = item.skuId,
    quantity = item.quantity,
    sub_total = item.fare?.sub_total,
    origin_sale_price = item.fare?.origin_sale_price,
    sale_price = item.fare?.sale_price,
    specialDiscount = item.special_discount?.let { discount ->
        discount.name?.let {
            // A special discount without a name is dropped, even if it has an amount.
            com.fensaren.data.checkout.model.SpecialDiscount(
                it,
                discount.amount
            )
        }
    },
    remark = item.remark,
    isTakeaway = item.is_takeaway,
    is_open_dish = item.is_open_price,
    is_inclusive_tax = item.is_inclusive_tax,
    is_weight_dishes = item.is_weight_dishes,
    weight = item.weight,
    weight_unit = item.weight_unit,
    is_tax_free = item.is_tax_free,
    isCanceled = item.status == "canceled" || item.status == "food_back",
    giftCardInfo = item.gift_card_info
)


fun transformOrderDetailToVO(
    orderDetailViewModel: OrderDetailViewModel,
    orderDetailV4: OrderDetailV4
): OrderDetailBodyVO {
    // A null sub-order list stays null instead of becoming empty.
    val subOrderList = orderDetailV4.sub_order_list?.let {
        classifyBySeatNumber(it)
    }

    return OrderDetailBodyVO(
        orderId = orderDetailV4.order_id,
        orderType = orderDetailV4.type,
        subOrderList = subOrderList,
        billList = orderDetailV4.bill_list?.map { bill ->
            BillInfoVO(
                orderId = orderDetailV4.order_id,
                checkoutRecordId = bill.checkout_record_id,
                refundRecordId = bill.refund_info?.refund_record_id,
                billNumber = bill.bill_number,
                additionalCostList = bill.additional_cost_list,
                cashVoucher = bill.cash_voucher,
                couponTotal = bill.coupon_total,
                discountTotal = bill.discount_total,
                subTotal = bill.dishes_total_excl_tax,
                packageFee = bill.package_fee,
                rounding = bill.rounding,
                serviceFee = bill.service_fee,
                gratuity = bill.gratuity,
                taxList = bill.tax_list,
                feeExemptList = bill.fee_exempt_list,
                cashDiscount = bill.cash_discount_total,
                total = bill.total,
                transactionInfoVO = if (bill.transaction_list != null) {
                    // Built only when the bill has a transaction list; otherwise transactionInfoVO
                    // is null rather than an empty list.
                    TransactionInfoVO(
                        transactionInfoList = bill.transaction_list?.map {
                            TransactionInfoItemVO(
                                // 支付渠道
                                payChannel = it.pay_channel,
                                paySubChannel = it.pay_sub_channel,
                                // 支付金额
                                amount = it.amount,
                                // 小费
                                tipsDetail = it.tips_details?.amount,
                                status = it.status,
                                // 支付方式展示
                                payChannelContentShow = getPaymentMethodShow(it),
                                // 是否已结算
                                is_settled = it.is_settled,
                            )
                        },
                        changeAmount = bill.change_amount,
                        changeMethod = bill.change_method,
                        operator = bill.operator,
                        billTime = bill.time_at,
                        isShowTip = bill.transaction_list?.any {
                            // Tips are shown only if at least one transaction allows them and the
                            // bill's edcType is not "debit"; a null transaction list gives false.
                            canTipsEnter(
                                it,
                                refund_info = bill.refund_info,
                                isGiftCard = orderDetailV4.is_gift_card == true,
                            )
                        } == true && bill.edcType != "debit",
                    )
                } else null,
                isRefund = if (bill.refund_info != null) {
                    "REFUNDED"
                } else {
                    ""
                },
                temporary_charge_list = bill.temporary_charge_list,
                commission_fee_list = bill.commission_fee_list,
                isGiftCard = orderDetailV4.is_gift_card,
                customer = bill.customer?.let {
                    // Bill-level customer is kept only when the order has more than one bill; with
                    // zero or one bill it is null and only the order-level customer below is
                    // filled.
                    if (orderDetailV4.bill_list != null && orderDetailV4.bill_list!!.size > 1) {
                        OrderCustomerVO(
                            name = it.name,
                            phone = it.phone
                        )
                    } else {
                        null
                    }

                },
            )
        },
        customer = orderDetailV4.customer?.let {
            OrderCustomerVO(
                name = it.name,
                phone = it.phone
            )
        },
        address = orderDetailV4.address?.let {
            OrderAddressInfoVO(
                name = it.name,
                phone = it.mobile,
                address = it.detail
            )
        },
        cancelInfo = orderDetailV4.cancel_info?.let {
            OrderCancelInfoVO(
                total = orderDetailV4.fare.receivable_total,
                canceler = it.canceler,
                reason = it.reason_message,
                cancelAt = it.cancelled_at,
            )
        },
        refundInfo = orderDetailV4.bill_list?.takeIf { it.size == 1 }?.get(0)?.refund_info?.let {
            // Refund details come only from a single-bill order; with zero or several bills
            // refundInfo stays null even if a bill was refunded.
            OrderRefundInfoVO(
                refundBy = it.refund_by,
                refundAmount = it.refund_amount,
                refundReason = it.refund_reason,
                refundAt = it.refunded_at,
                isSupportVoid = if (it.transaction_list?.any { transactionItem ->
                        transactionItem.pay_channel == "payments_hub" || transactionItem.pay_channel == "pax_store"
                    }.toBoolean()
                ) {
                    // isSupportVoid is set only when a refund transaction used payments_hub or
                    // pax_store; it is then true if any of those refund transactions is settled.
                    it.transaction_list?.any { transactionItem ->
                        transactionItem.is_settled.toBoolean()
                    }
                } else {
                    // Null, not false, when no payments_hub or pax_store transaction exists, so
                    // the void state stays unknown.
                    null
                }
            )
        },
        invoiceInfo = orderDetailV4.invoice_info?.let {
            OrderInvoiceInfoVO(
                status = it.status
            )
        },
    )
}
