package com.fensaren.data.order.model.detail_v2

/** Whether tips can be entered on a payment of a bill of the order (never on a gift card order). */
fun canTipsEnter(transaction: BillTransactionModel, refund_info: BillRefundInfoModel?, isGiftCard: Boolean): Boolean =
    !isGiftCard && transaction.canTipsEnter(refund_info, false)
