package com.fensaren.data.order.model.detail_v2

import com.blankj.utilcode.util.StringUtils
import com.fensaren.data.checkout.model.ShareQuantity
import app.payment.PayChannelFormatter
import com.fensaren.module_data.R
import decimal.DecimalMath
import java.math.BigDecimal

/*
 * The refund of a bill from the order history: the dish lines and transactions picked
 * for a refund, what is sent to the payment terminal and to the backend, and the sums the refund
 * dialogs show.
 */

/** A dish line picked for a partial refund; [quantity] is how much of it is refunded. */
data class BillRefundDishItemModel(
    var dishId: String = "",
    var subOrderId: String = "",
    var quantity: ShareQuantity = ShareQuantity(),
    var position: Int = 0,
    var itemId: String? = null,
    var rawDish: BillDishModel? = null,
) {
    val id: String get() = dishId

    /** The dish's index in the bill's dishes_list. */
    val index: Int get() = position

    val dish: BillDishModel get() = rawDish ?: BillDishModel()
}

/** A transaction picked for a refund, with the amounts to give back (null: still to be entered). */
data class BillRefundTransactionModel(
    var transId: String = "",
    var refund_amount: Long? = null,
    var refund_tips_amount: Long? = null,
    var allowRefund: Boolean = true,
    var hasTips: Boolean = false,
    var editableAmount: Boolean = false,
    var editableTips: Boolean = false,
    var transaction: BillTransactionModel = BillTransactionModel(),
    var result: BillRefundTransactionResultModel? = null,
) {
    val id: String get() = transId
    val hasRefundAmount: Boolean get() = allowRefund
    val canEditRefundAmount: Boolean get() = editableAmount
    val hasRefundTipsAmount: Boolean get() = hasTips
    val canEditRefundTipsAmount: Boolean get() = editableTips
}

/** The terminal's answer to one transaction refund. */
data class BillRefundTransactionResultModel(
    var code: String = "",
    var desc: String = "",
    var result: Boolean = false,
)

/** A transaction refund sent to a payment terminal, with the terminal's result once done. */
data class BillTransactionRefundModel(
    var transactionId: String = "",
    var enum: String = "",
    var isOpen: Boolean = false,
    var refundAmount: Long = 0,
    var refundTipsAmount: Long = 0,
    var amount: Long = 0,
    var tipsAmount: Long = 0,
    var thirdTranId1: String? = null,
    var thirdTranId2: String? = null,
    var thirdTranId3: String? = null,
    var isBartab: Boolean = false,
    var deviceId: String = "",
    var paymentId: String? = null,
    var isSettled: Boolean = false,
    var isBarTabOrder: Boolean = false,
    var isFull: Boolean = false,
    var result: Result<Any?>? = null,
)

/** Bill-level deductions, read from the bill's fees. */
val OrderDetailBillModel.discount_total: Long? get() = fare?.discount_total
val OrderDetailBillModel.coupon_total: Long? get() = fare?.coupon_total
val OrderDetailBillModel.cash_voucher: Long? get() = fare?.cash_voucher
val OrderDetailBillModel.cash_discount_total: Long? get() = fare?.cash_discount_total

/** The tips paid on the bill: the sum of its transactions' tips. */
val OrderDetailBillModel.tipsPrice: Long
    get() = transaction_list.orEmpty().sumOf { it.tips_details?.amount ?: 0L }

/** Refund plus refund tips of every picked transaction. */
fun List<BillRefundTransactionModel>.refundAmountTotal(): Long =
    sumOf { (it.refund_amount ?: 0L) + (it.refund_tips_amount ?: 0L) }

@JvmName("refundAmountTotalOf")
fun refundAmountTotal(list: List<BillRefundTransactionModel>): Long = list.refundAmountTotal()

/** Refund amounts of the picked transactions without their tips. */
fun refundAmountTotalNotTips(list: List<BillRefundTransactionModel>): Long =
    list.sumOf { it.refund_amount ?: 0L }

/**
 * Why a transaction can't be refunded the chosen way, or "" when it can: the payment can't be
 * refunded at all, or only by refunding the entire bill.
 */
fun notAllowRefundString(model: BillRefundTransactionModel, refundType: String): String = when {
    model.transaction.allow_refund == false -> StringUtils.getString(R.string.bill_number_payment_not_refundable)
    refundType != "all" && model.transaction.only_refund_by_all == true ->
        StringUtils.getString(R.string.bill_number_only_refund_entire_bill)
    else -> ""
}

/** True when every refunded transaction of the result went through. */
fun allTransRefundHasSuccess(result: BillRefundResultModel): Boolean =
    result.trans_list.orEmpty().all { it.is_success == true }

/** The picked share of one dish line as a part of the line (1 for all of it). */
private fun BillRefundDishItemModel.selectedPart(): BigDecimal {
    val shareNumerator = dish.share_quantity?.numerator?.toLong() ?: 0L
    val shareDenominator = dish.share_quantity?.denominator?.toLong()?.takeIf { it > 0L } ?: 1L
    val full = if (shareNumerator > 0L) {
        DecimalMath.divide(BigDecimal.valueOf(shareNumerator), BigDecimal.valueOf(shareDenominator))
    } else {
        BigDecimal.valueOf(dish.quantity.toLong())
    }
    val picked = DecimalMath.divide(
        BigDecimal.valueOf(quantity.numerator.toLong()),
        BigDecimal.valueOf(quantity.denominator.toLong().takeIf { it > 0L } ?: 1L)
    )
    return DecimalMath.divide(picked, full)
}

/** What the picked dish lines came to, in major units (12.34). */
fun List<BillRefundDishItemModel>.selectDishAmountTotal(): BigDecimal {
    val minor = fold(BigDecimal.ZERO) { sum, item ->
        sum.add(DecimalMath.multiply(BigDecimal.valueOf(item.dish.fare?.sub_total ?: 0L), item.selectedPart()))
    }
    return DecimalMath.divide(minor, DecimalMath.moneyFactor())
}

/** The picked dish lines' part of all dish lines of the bill (0..1), by amount. */
fun List<BillRefundDishItemModel>.getSelectDishRate(): BigDecimal {
    val all = sumOf { it.dish.fare?.sub_total ?: 0L }
    if (all == 0L) return BigDecimal.ZERO
    val picked = fold(BigDecimal.ZERO) { sum, item ->
        sum.add(DecimalMath.multiply(BigDecimal.valueOf(item.dish.fare?.sub_total ?: 0L), item.selectedPart()))
    }
    return DecimalMath.divide(picked, BigDecimal.valueOf(all))
}

/** The dish lines of an item refund as the backend takes them. */
fun toRefundDishItemMap(items: List<BillRefundDishItemModel>): List<Map<String, Any>> = items.map {
    buildMap {
        put("id", it.dishId)
        put("sub_order_id", it.subOrderId)
        it.itemId?.let { itemId -> put("item_id", itemId) }
        put("quantity", mapOf("numerator" to it.quantity.numerator, "denominator" to it.quantity.denominator))
    }
}

/** The transaction amounts of a bill refund as the backend takes them. */
fun toRefundTransactionMap(items: List<BillRefundTransactionModel>): List<Map<String, Any>> = items.map {
    mapOf(
        "trans_id" to it.transId,
        "refund_amount" to (it.refund_amount ?: 0L),
        "refund_tips_amount" to (it.refund_tips_amount ?: 0L),
    )
}

/**
 * Whether the terminal reverses the payment as a whole ("VOID") or lowers it ("ADJUST"): lowering
 * needs a terminal that supports adjustment and a refund that leaves something of the payment.
 */
fun getVoidTransactionType(refund: BillTransactionRefundModel, isSupportTransactionAdjustment: Boolean): String {
    val leftOver = refund.amount + refund.tipsAmount - refund.refundAmount - refund.refundTipsAmount
    return if (isSupportTransactionAdjustment && !refund.isFull && leftOver > 0) "ADJUST" else "VOID"
}

/** The payment amount the terminal keeps after the refund (the whole amount for a void). */
fun requestTransactionAmount(refund: BillTransactionRefundModel, isSupportTransactionAdjustment: Boolean): String =
    if (getVoidTransactionType(refund, isSupportTransactionAdjustment) == "ADJUST") {
        (refund.amount - refund.refundAmount).coerceAtLeast(0L).toString()
    } else {
        refund.amount.toString()
    }

/** The tips the terminal keeps after the refund (the whole tips for a void). */
fun requestTipAmount(refund: BillTransactionRefundModel, isSupportTransactionAdjustment: Boolean): String =
    if (getVoidTransactionType(refund, isSupportTransactionAdjustment) == "ADJUST") {
        (refund.tipsAmount - refund.refundTipsAmount).coerceAtLeast(0L).toString()
    } else {
        refund.tipsAmount.toString()
    }

/**
 * Why tips can't be entered (or changed) on a payment of a bill, as a string resource, or 0 when
 * they can: settled on a channel that takes no tips after settling, voided or refunded, or a
 * channel that takes no tips at all.
 */
fun BillTransactionModel.cannotTipsEnterToast(refundInfo: BillRefundInfoModel?, isMemberTipsEnter: Boolean): Int = when {
    status == "settled" && PayChannelFormatter.settledNoTipPayChannels().contains(pay_channel) -> R.string.tips_cannot_be_modified_3
    status == "voided" -> R.string.tips_cannot_be_modified_2
    status == "refunded" || refundInfo != null -> R.string.tips_cannot_be_modified_2
    PayChannelFormatter.noTipPayChannels().contains(pay_channel) -> R.string.tips_cannot_be_modified_6
    pay_channel == "points" -> R.string.point_not_support_tip_entry
    else -> 0
}

/** Whether tips can be entered on this payment of a bill. */
fun BillTransactionModel.canTipsEnter(refundInfo: BillRefundInfoModel?, isMemberTipsEnter: Boolean): Boolean =
    cannotTipsEnterToast(refundInfo, isMemberTipsEnter) == 0

/**
 * The points a refund gives back when the transaction was paid with points: the refund amount
 * turned into points by the activity's payment rule ([com.fensaren.data.crm.model.PointPaymentRuleModel]:
 * `point` points pay `amount`), rounded down. 0 for other pay channels or without a rule.
 * E.g. rule 100 points = 1.00 (amount 100), refund 2.50 (250) → 250 points.
 */
fun BillRefundTransactionModel.getRefundPoint(activity: com.fensaren.data.crm.model.PointsActivityModel): Long {
    if (transaction.pay_channel != "points") return 0L
    val rule = activity.point_payment_rule ?: return 0L
    if (rule.amount <= 0L || rule.point <= 0L) return 0L
    val amount = refund_amount ?: 0L
    return BigDecimal.valueOf(amount).multiply(BigDecimal.valueOf(rule.point))
        .divide(BigDecimal.valueOf(rule.amount), 0, java.math.RoundingMode.DOWN).toLong()
}
