/*
 * Holds the transaction data shapes (list item, full detail, tips, refund and third-party payment
 * info), a conversion from detail to list item, and a rule for whether tips may be entered. A
 * detail model can be turned into an item model, and the item model is what the tip rule reads.
 * The rule checks its conditions in a fixed order and returns the message of the first one that
 * matches. It returns 0 when none match.
 */
package com.fensaren.data.order.model.transaction

import com.fensaren.module_data.R
import com.fensaren.module_common.ext.isTrue
import app.payment.PayChannelFormatter

/**
 * Returns the string resource explaining why tips cannot be entered for this transaction,
 * or 0 when tip entry is allowed.
 */
fun OrderTransactionItemModel.cannotTipsEnterToast(isCompanyOrShopOwner: Boolean): Int {
    // Conditions are tried top to bottom and the first match wins. The shift-end check is skipped
    // for company or shop owners. For example, a voided transaction at shift end gives message 1
    // for a cashier, but message 2 for an owner.
    return if (!isCompanyOrShopOwner && is_shift_end.isTrue()) {
        R.string.tips_cannot_be_modified_1
    } else if (status == "settled" && PayChannelFormatter.settledNoTipPayChannels().contains(pay_channel)) {
        // This check needs both the settled status and a channel in the settled list. The same
        // channel with another status falls through to the later checks.
        R.string.tips_cannot_be_modified_3
    } else if (status == "voided") {
        R.string.tips_cannot_be_modified_2
    } else if (status == "refunded" || is_refunded_success == true) {
        // The refund flag is nullable, so only an explicit true counts here. A successful refund
        // gives the same message as a void even when the status is not refunded.
        R.string.tips_cannot_be_modified_2
    } else if (PayChannelFormatter.noTipPayChannels().contains(pay_channel)) {
        // This channel check applies whatever the status is. A settled transaction on a channel in
        // both lists still gets message 3, because the settled check comes first.
        R.string.tips_cannot_be_modified_6
    } else if (is_delivery_transaction.isTrue()) {
        R.string.tips_cannot_be_modified_8
    } else if (pay_channel == "points") {
        // Points payments reach this check only when no earlier reason applies.
        R.string.point_not_support_tip_entry
    } else {
        // A result of 0 means tip entry is allowed, so callers must test for 0 before using the
        // result as a string resource.
        0
    }
}

/** A payment transaction of the shop, as the transaction list shows it. tips_ratio is a fraction. */
data class OrderTransactionItemModel(
    var id: String = "",
    var order_id: String? = null,
    var bill_number: String = "",
    var table_num: String? = null,
    var pick_up_code: String? = null,
    var pay_channel: String? = null,
    var pay_sub_channel: String? = null,
    var sub_channel: String? = null,
    var status: String? = null,
    var amount: Long? = null,
    var total_amount: Long? = null,
    var tips_amount: Long? = null,
    var tips_ratio: java.math.BigDecimal? = null,
    var card_details: String? = null,
    var cashier: String? = null,
    var nickname: String? = null,
    var account: String? = null,
    var user_id: String? = null,
    var edcType: String? = null,
    var device_id: String? = null,
    var device_name: String? = null,
    var third_party_trans_id: String? = null,
    var third_party_payment_info: TransactionThirdPartyPaymentInfo? = null,
    var create_at: Long = 0,
    var is_shift_end: Boolean? = null,
    var is_refunded_success: Boolean? = null,
    var is_delivery_transaction: Boolean? = null,
)

/**
 * Auth code and reference number from the external payment processor, carried by both the item
 * model and the detail model.
 */
data class TransactionThirdPartyPaymentInfo(
    var auth_code: String? = null,
    var reference_no: String? = null,
)

/** The tips of a transaction: preset (pre), added later (post) and their sum (amount). */
data class TransactionTipsModel(
    var amount: Long = 0,
    var pre_tips_amount: Long? = null,
    var post_tips_amount: Long? = null,
)

typealias TransactionRefundInfo = OrderTransactionDetailModel.RefundInfo

/** One transaction in full: the list fields plus its order and refund. */
data class OrderTransactionDetailModel(
    var id: String = "",
    var order_id: String? = null,
    var order_type: String? = null,
    var bill_number: String = "",
    var table_num: String? = null,
    var pick_up_code: String? = null,
    var is_gift_card: Boolean? = null,
    var pay_channel: String = "",
    var pay_sub_channel: String? = null,
    var status: String = "",
    var amount: Long = 0,
    var total_amount: Long = 0,
    var tips: TransactionTipsModel = TransactionTipsModel(),
    var tips_amount: Long? = null,
    var tips_ratio: java.math.BigDecimal? = null,
    var card_details: String? = null,
    var cashier: String? = null,
    var edcType: String? = null,
    var device_id: String? = null,
    var device_name: String? = null,
    var third_party_trans_id: String? = null,
    var third_party_payment_info: TransactionThirdPartyPaymentInfo? = null,
    var err_msg: String? = null,
    var create_at: Long = 0,
    var refunded_at: Long? = null,
    var is_refunded_success: Boolean? = null,
    var refund_info: TransactionRefundInfo? = null,
) {
    /** The refund of the transaction: amount, reason, who and when, and whether it went through. */
    data class RefundInfo(
        var refund_amount: Long? = null,
        var refund_reason: String? = null,
        var refund_by: String? = null,
        var refunded_at: Long = 0,
        var is_refunded_success: Boolean? = null,
        var err_msg: String? = null,
    )
}

/**
 * When tips_amount is null, the tip sum is used instead: for example, tips_amount null and
 * tips.amount 150 gives 150. Order type, gift card flag, the pre and post tip split, refund info
 * and error fields are not carried over. The shift-end and delivery flags stay at their null
 * defaults.
 */
fun OrderTransactionDetailModel.toOrderTransactionItemModel(): OrderTransactionItemModel = OrderTransactionItemModel(
    id = id,
    order_id = order_id,
    bill_number = bill_number,
    table_num = table_num,
    pick_up_code = pick_up_code,
    pay_channel = pay_channel,
    pay_sub_channel = pay_sub_channel,
    status = status,
    amount = amount,
    total_amount = total_amount,
    tips_amount = tips_amount ?: tips.amount,
    tips_ratio = tips_ratio,
    device_name = device_name,
    card_details = card_details,
    cashier = cashier,
    edcType = edcType,
    device_id = device_id,
    third_party_trans_id = third_party_trans_id,
    third_party_payment_info = third_party_payment_info,
    create_at = create_at,
    is_refunded_success = is_refunded_success,
)
