/*
 * Derives two tip flags from a list of bills; a null list gives false for both.
 */
@file:JvmName("BillInfoVOKt")

package com.fensaren.module_order_list.common.model

import utils.BooleanUtils

/**
 * 是否可以添加或修改Tips
 */
fun List<BillInfoVO>?.canTipsEnter(): Boolean {
    this.takeIf { BooleanUtils.isTrue(it?.isNotEmpty()) } ?: return false
    // Example: one CANCELLED bill and one REFUNDED bill without canTipsEnter still allow tips,
    // while any gift-card bill blocks them.
    return this!!.all {
        it.status == "CANCELLED"
    }.not() && this.all {
        it.status == "REFUNDED" && BooleanUtils.isTrue(it.transactionInfoList?.canTipsEnter)
            .not()
    }.not() && this.none { it.isGiftCard == true }
}

/**
 * 是否显示PendingTip，如果有任何一个RefundRecord记录了Tips，则不再显示PendingTip
 */
fun List<BillInfoVO>?.isShowTipPending(): Boolean {
    this ?: return false
    // An empty list returns false, since the second any finds nothing.
    return this.any { refund ->
        refund.transactionInfoList?.transactionList?.any { (it.tipsAmount ?: 0L) > 0 } == true
    }.not() && this.any { BooleanUtils.isTrue(it.transactionInfoList?.canTipsEnter) }
}
