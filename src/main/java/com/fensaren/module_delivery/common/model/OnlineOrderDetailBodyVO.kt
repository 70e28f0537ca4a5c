package com.fensaren.module_delivery.common.model

import com.fensaren.data.delivery.common.model.ThirdPartyDeliveryInfoModel

/**
 * Online order detail body VO.
 */
data class OnlineOrderDetailBodyVO(
    val orderId: String,
    val status: String,
    val platform: String,
    val productInfo: OrderProductInfoVO,
    val cancelInfo: OrderCancelInfoVO? = null,
    val refundInfo: OrderRefundInfoVO? = null,
    val customerInfo: OnlineOrderCustomerInfoVO? = null,
    val billInfo: OnlineOrderBillInfoVO? = null,
    val transactionInfo: OnlineOrderTransactionInfoVO? = null,
    val thirdPartyDeliveryInfo: ThirdPartyDeliveryInfoModel? = null,
)
