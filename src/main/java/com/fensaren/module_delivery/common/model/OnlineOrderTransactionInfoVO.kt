/*
 * Holds an order's payment model and payment time, both optional.
 */
package com.fensaren.module_delivery.common.model

import com.fensaren.data.delivery.common.model.PaymentModel

data class OnlineOrderTransactionInfoVO(
    val payment: PaymentModel? = null,
    val payTime: Long? = null,
)
