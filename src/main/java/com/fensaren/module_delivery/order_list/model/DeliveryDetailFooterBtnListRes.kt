/*
 * Pairs optional confirm and cancel footer buttons, each null by default.
 */
package com.fensaren.module_delivery.order_list.model

data class DeliveryDetailFooterBtnListRes(
    val confirmBtnInfo: DeliveryDetailFooterBtnInfo? = null,
    val cancelBtnInfo: DeliveryDetailFooterBtnInfo? = null,
)
