package com.fensaren.data.order.model.ext

import com.fensaren.data.order.model.detail_v2.OrderDetailModel
import com.fensaren.data.order.model.detail_v2.OrderPaymentModel

/** The payment of an order, null before the detail has loaded. */
fun OrderDetailModel?.getPayment(): OrderPaymentModel? = this?.payment

/** [getPayment] called with the order as its argument. */
@JvmName("getPaymentOf")
fun getPayment(order: OrderDetailModel?): OrderPaymentModel? = order.getPayment()
