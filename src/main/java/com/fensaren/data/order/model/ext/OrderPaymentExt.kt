package com.fensaren.data.order.model.ext

import com.fensaren.data.order.model.detail_v2.OrderDetailModel
import com.fensaren.data.order.model.detail_v2.OrderPaymentModel

/** The payment of an order that may be missing (null then). */
val OrderDetailModel?.payment: OrderPaymentModel?
    get() = this?.let { it.payment }
