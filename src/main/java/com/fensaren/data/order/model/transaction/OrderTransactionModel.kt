package com.fensaren.data.order.model.transaction

import com.fensaren.module_data.R
import kd.isTrue
import app.payment.PayChannelFormatter

/**
 * Returns the string resource explaining why tips cannot be entered for this transaction,
 * or 0 when tip entry is allowed.
 */
fun OrderTransactionItemModel.cannotTipsEnterToast(isCompanyOrShopOwner: Boolean): Int {
    // Company or shop owners skip the shift-end lock, and checks run in order, so the first
    // matching rule picks the message.
    return if (!isCompanyOrShopOwner && is_shift_end.isTrue()) {
        R.string.tips_cannot_be_modified_1
    } else if (status == "settled" && PayChannelFormatter.settledNoTipPayChannels().contains(pay_channel)) {
        R.string.tips_cannot_be_modified_3
    } else if (status == "voided") {
        R.string.tips_cannot_be_modified_2
    } else if (status == "refunded" || is_refunded_success == true) {
        R.string.tips_cannot_be_modified_2
    } else if (PayChannelFormatter.noTipPayChannels().contains(pay_channel)) {
        R.string.tips_cannot_be_modified_6
    } else if (is_delivery_transaction.isTrue()) {
        R.string.tips_cannot_be_modified_8
    } else if (pay_channel == "points") {
        R.string.point_not_support_tip_entry
    } else {
        0
    }
}
