/*
 * Holds an online order's bill breakdown as nullable Long amounts, alongside delivery-side service
 * fee, extra fee and tax models.
 */
package com.fensaren.module_delivery.common.model

import com.fensaren.data.order.model.detail_v2.AdditionalCost
import com.fensaren.data.order.model.detail_v2.ServiceFeeModel
import com.fensaren.data.order.model.detail_v2.TaxModel

/**
 * The service fee, extra fee list, taxes and extraInfo default to null and may be left out; every
 * other amount must be passed explicitly, though null is accepted.
 */
data class OnlineOrderBillInfoVO(
    val dishesTotalPreTax: Long?,
    val couponAmount: Long?,
    val serviceFee: com.fensaren.data.delivery.common.model.DeliveryServiceFeeModel? = null,
    val extraFeeList: List<com.fensaren.data.delivery.common.model.DeliveryExtraFeeModel>? = null,
    val deliveryFee: Long?,
    val packageFee: Long?,
    val taxes: List<com.fensaren.data.delivery.common.model.DeliveryTaxModel>? = null,
    val totalPrice: Long?,
    val extraInfo: String? = null,
    val tipsAmount: Long? //小费
)
