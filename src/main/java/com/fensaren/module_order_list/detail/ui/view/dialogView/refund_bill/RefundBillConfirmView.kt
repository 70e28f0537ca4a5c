/*
 * Renders the bill refund confirmation dialog. The top composable reads the current bill and its
 * refund transactions from OrderOperationViewModel, works out the refund total and the amount left
 * to distribute, and enables confirmation only when the amounts, the view model's refund checks
 * and the user's cash permission all allow it. Each transaction is drawn as a card. The card shows
 * either a reason it cannot be refunded or an amount row with editable refund and tip values.
 * Editing works through shared view model state: a tap seeds editingAmount and editingMaxAmount
 * and registers a confirm callback, while the plus icon calls the start-edit methods with
 * isIncrease set. Every composable gets its view model through viewModel(), so they share one
 * instance when they run under the same ViewModelStoreOwner.
 */
package com.fensaren.module_order_list.detail.ui.view.dialogView.refund_bill

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.DialogProperties
import androidx.lifecycle.viewmodel.compose.viewModel

import com.fensaren.data.crm.model.isPointPaymentRuleOpen
import com.fensaren.data.order.model.detail_v2.BillRefundTransactionModel
import com.fensaren.data.order.model.detail_v2.getRefundPoint
import com.fensaren.data.order.model.detail_v2.notAllowRefundString
import com.fensaren.data.order.model.detail_v2.refundAmountTotal
import com.fensaren.data.order.model.detail_v2.refundAmountTotalNotTips
import com.fensaren.data.user.model.permissionCashCheckout
import com.fensaren.module_common.ext.clickableNoIndication
import com.fensaren.module_common.ui.view.CommonDivider
import com.fensaren.module_common.ui.view.CommonLazyColumnScrollbar
import com.fensaren.module_common.ui.view.CommonVerticalDialog
import com.fensaren.module_common.ui.view.NewButtonArrangement
import com.fensaren.module_order_list.R
import com.fensaren.module_order_list.detail.view_model.OrderDetailViewModel
import com.fensaren.module_order_list.detail.view_model.OrderOperationViewModel

import app.common.util.MoneyFormatter
import app.payment.PayChannelFormatter
import app.shift.ShopSettingsStore
import theme.AppColors
import theme.AppShapes
import theme.AppTypography
import app.util.DateFormatter
import app.util.PhoneFormatter

/**
 * 退款确认弹窗
 * 显示退款支付明细,允许修改退款金额
 */

/**
 * 退款确认弹窗内容
 */
@Composable
fun RefundBillConfirmView(
    currentStep: MutableState<Int?>
) {
    // viewModel() returns the instance scoped to the nearest ViewModelStoreOwner, so this is the
    // same object the item views below read and edit.
    val viewModel: OrderOperationViewModel = viewModel()
    // The dialog has no labelled buttons, so both button callbacks only clear the refund-success
    // visibility flag in the view model.
    val onHideView: () -> Unit = {
        viewModel.setRefundSuccessVisible(false)
    }
    // With no current bill the composable returns before emitting anything, so no dialog is shown.
    val bill = viewModel.currentBill ?: return
    // The logged-in user from the shop settings store decides whether cash refunds are permitted.
    val user = ShopSettingsStore.currentUser.value
    val hasCashPermission = user.permissionCashCheckout()
    // These transactions feed both the totals and the list of transaction cards.
    val result = viewModel.refundTransactions
    // True when at least one transaction was paid in cash.
    val hasCash = result.any {
        it.transaction.pay_channel == "cash"
    }
    // The isNotEmpty guard is needed because all() returns true on an empty list, which would
    // otherwise mark an empty refund as cash-only.
    val refundCashUnable = result.isNotEmpty()
            && result.all { it.transaction.pay_channel == "cash" }
    // For a full refund any cash payment counts. For other modes it counts only when every
    // transaction is cash. For example, [cash, card] gives true for "all" and false otherwise.
    val isRefundCash =
        if (viewModel.refundType == "all")
            hasCash
        else
            refundCashUnable

    // 无现金退款权限且涉及现金支付时不可退款
    val cashUnableToRefund = !hasCashPermission && isRefundCash

    // refund_amount为实时退款总额(包含小费refund_tips_amount)
    val refundAmount = refundAmountTotal(result)
    // The remaining amount to distribute excludes tips. For example, an adjustable amount of 5000
    // with 3000 already assigned leaves 2000, and assigning 5500 leaves -500, which the header
    // shows in the error colour.
    val amountLeft = viewModel.adjustableAmount - refundAmountTotalNotTips(result)
    // The amount slot computes whether confirmation is enabled. In "items" mode the whole
    // adjustable amount must be distributed (amountLeft <= 0); in other modes the refund total
    // must be positive. In every mode, the view model's refundability checks must pass and cash
    // must not be blocked. onClear is remembered with cashUnableToRefund as its key, so the
    // handler is rebuilt only when that flag changes.
    CommonVerticalDialog(
        visible = true,
        title = stringResource(R.string.bill_number_refund),
        startBtnText = 0,
        endBtnText = 0,
        onClickStart = onHideView,
        onClickEnd = onHideView,
        amountString = {
            val includeFees = if (viewModel.refundType == "all") {
                // The "including fees" label appears only for a full refund; other modes pass an
                // empty label.
                stringResource(R.string.bill_number_refund_incl)
            } else {
                ""
            }
            val hasText = if (viewModel.refundType == "items")
                amountLeft <= 0L
            else
                refundAmount > 0L
            val btnConfirmEnable =
                hasText
                        && viewModel.allTransactionsRefundable()
                        && viewModel.onlyRefundableByAll()
                        && !cashUnableToRefund
            RefundAmountField(
                label = includeFees,
                onValueChange = RefundAmountInputChange(
                    viewModel = viewModel,
                    currentStep = currentStep
                ),
                onDone = RefundAmountInputDone(
                    viewModel,
                    amountLeft,
                    currentStep
                ),
                onClear = remember(cashUnableToRefund) { RefundAmountInputOnClear(cashUnableToRefund) },
                btnConfirmEnable = btnConfirmEnable,
            )
        },
        isTitleView = true,
        contentView = @Composable {
            // A fixed 448dp height holds the 60dp header, and the scrolling transaction list gets
            // the remaining space.
            Column(
                modifier = Modifier
                    .height(448.dp)
                    .fillMaxWidth(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // The bill number takes weight 1, which pushes the amount summary to the right
                // edge.
                Row(
                    modifier = Modifier
                        .height(60.dp)
                        .padding(horizontal = 20.dp)
                        .fillMaxWidth(),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.End
                ) {
                    // The bill number is prefixed with its localized label.
                    Text(
                        text = "${stringResource(R.string.bill_number_bill_no)} ${bill.bill_number}",
                        style = AppTypography.titleMedium().copy(color = Color.White),
                        textAlign = TextAlign.Start,
                        modifier = Modifier.weight(1f)
                    )
                    // Item refunds show how much is still left to distribute. Other modes show the
                    // running refund total instead.
                    if (viewModel.refundType == "items") {
                        Text(
                            text = "${stringResource(R.string.bill_number_amount_left_distribution)}  ",
                            style = AppTypography.bodySmall().copy(color = AppColors.secondary())
                        )
                        // A negative remainder means more than the adjustable amount has been
                        // assigned, so it is shown in the error colour.
                        Text(
                            text = MoneyFormatter.formatMoney(amountLeft),
                            style = AppTypography.bodySmall()
                                .copy(color = if (amountLeft < 0L) AppColors.error() else AppColors.secondary()),
                        )
                    } else {
                        // This total includes refunded tips, unlike amountLeft.
                        Text(
                            text = "${stringResource(R.string.bill_number_refund_total)}${MoneyFormatter.formatMoney(refundAmount)}",
                            style = AppTypography.bodySmall().copy(color = AppColors.secondary())
                        )
                    }
                }
                // One list state is shared by the scrollbar and the content so the scrollbar
                // follows the list's actual scroll position.
                val state = rememberLazyListState()
                CommonLazyColumnScrollbar(state = state, alwaysShowScrollBar = true) {
                    // The cash permission is passed down so the list can decide which cards to
                    // disable.
                    RefundBillScrollContent(
                        listState = state,
                        viewModel = viewModel,
                        hasCashPermission = hasCashPermission
                    )
                }
            }
        },
        buttonArrangement = NewButtonArrangement.None,
        properties = DialogProperties(dismissOnClickOutside = false),
        showCloseButton = true
    )
}

/**
 * RefundAccountItemView
 * 用于显示单个退款项金额,如"应退金额"或"应退小费"
 * 可用时(enabled)可以点击编辑
 */
@Composable
fun RefundAccountItemView(
    amount: Long? = null,
    enabled: Boolean = true,
    onEdit: () -> Unit  // 点击编辑回调，通过 ViewModel 设置编辑状态
) {
    // Each box is a fixed 100x32dp and is drawn at half opacity when disabled.
    var modifier = Modifier
        .width(100.dp)
        .height(32.dp)
        .alpha(if (enabled) 1f else 0.5f)

    // The click handler is attached only when the box is enabled, so a disabled box ignores taps
    // instead of just looking faded.
    if (enabled) {
        modifier = modifier.clickableNoIndication { onEdit() }
    }

    // The border and padding are applied after the click modifier, so the whole bordered area
    // responds to taps.
    Box(
        modifier = modifier
            .border(
                width = 1.dp,
                color = AppColors.outline(),
                shape = AppShapes.small()
            )
            .padding(horizontal = 8.dp),
        contentAlignment = Alignment.Center
    ) {
        // A null amount still displays as 0 but in the primary colour, while any set value,
        // including 0, is white.
        Text(
            text = MoneyFormatter.formatNumber(amount ?: 0L),
            style = AppTypography.bodyLarge()
                .copy(color = if (amount != null) Color.White else AppColors.primary())
        )
    }
}

/**
 * RefundTransactionItemView
 * 显示单个支付交易的退款选项
 */
@Composable
fun RefundTransactionItemView(
    transaction: BillRefundTransactionModel,
    enabled: Boolean
) {
    // The refund mode is read from the shared view model to decide whether this transaction may be
    // refunded.
    val viewModel: OrderOperationViewModel = viewModel()

    // Only a cash transaction whose card is disabled is tinted and shows the cash permission
    // notice. Non-cash cards passed enabled = false look unchanged.
    val showCash = transaction.transaction.pay_channel == "cash" && !enabled

    Column(
        modifier = Modifier
            .clip(AppShapes.medium())
            .background(AppColors.surface())
            .padding(horizontal = 20.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // header - 固定高度68
        Row(
            modifier = Modifier
                .height(68.dp)
                .fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start
        ) {
            // 支付渠道
            Column(
                modifier = Modifier.weight(2F),
                verticalArrangement = Arrangement.spacedBy(4.dp),
                horizontalAlignment = Alignment.Start
            ) {
                // Missing third-party channels and payment numbers become empty strings, so the
                // text assembly below never sees null.
                val thirdPartyPayChannel: String = transaction.transaction.third_party_pay_channel ?: ""
                val no: String = transaction.transaction.payment_no ?: ""
                // The reference text is assigned exactly once in each branch, which is why it can
                // be a val without an initializer.
                val noText: String
                // For gift cards the payment number is masked by PhoneFormatter, and the
                // third-party channel is ignored.
                if (transaction.transaction.pay_channel == "gift_card") {
                    noText = PhoneFormatter.maskPhoneNumber(no)
                } else {
                    // When both parts are empty there is no reference text. Otherwise the channel
                    // and number are joined by two spaces, either of which may be empty.
                    if (thirdPartyPayChannel.isEmpty() && no.isNullOrEmpty()) {
                        noText = ""
                    } else {
                        noText = "$thirdPartyPayChannel  $no"
                    }
                }
                // The reference is appended in parentheses only when it is non-empty, for example
                // "label  (ref)".
                Text(
                    text = PayChannelFormatter.formatPayChannel(transaction.transaction.pay_channel ?: "", transaction.transaction.pay_sub_channel) + (if (noText.isNotEmpty()) "  ($noText)" else ""),
                    style = AppTypography.bodyMedium()
                        .copy(color = if (showCash) AppColors.primary() else Color.White)
                )
                // The payment creation time is shown to the minute.
                val createAt = transaction.transaction.create_at
                Text(
                    text = DateFormatter.format(createAt, "yyyy-MM-dd HH:mm"),
                    style = AppTypography.labelSmall()
                        .copy(color = if (showCash) AppColors.primary() else AppColors.secondary())
                )
            }
            // 支付金额
            Column(
                modifier = Modifier.weight(1F),
                verticalArrangement = Arrangement.spacedBy(4.dp),
                horizontalAlignment = Alignment.End
            ) {
                // The paid amount is the card's reference point and also serves as the upper bound
                // when the refund amount is edited.
                val paidLabel = stringResource(R.string.bill_number_paid)
                val amount = transaction.transaction.amount
                Text(
                    text = "$paidLabel: ${MoneyFormatter.formatMoney(amount)}",
                    style = AppTypography.bodyMedium()
                        .copy(color = if (showCash) AppColors.primary() else Color.White)
                )
                // The tips line appears only when MoneyFormatter.enabled is set. A transaction
                // without tips_details shows 0.
                if (MoneyFormatter.enabled) {
                    val tipsAmount: Long = transaction.transaction.tips_details?.amount ?: 0L
                    Text(
                        text = "${stringResource(R.string.tips_tips)}: ${MoneyFormatter.formatMoney(tipsAmount)}",
                        style = AppTypography.labelSmall().copy(color = if (showCash) AppColors.primary() else AppColors.secondary())
                    )
                }
            }
        }

        // The divider separates the payment header from the refund section.
        CommonDivider(color = AppColors.divider())
        // A non-empty reason from notAllowRefundString, which depends on both the transaction and
        // the current refund mode, replaces the whole amount section with an error line.
        val label: String = notAllowRefundString(transaction, viewModel.refundType)
        if (label.isNotEmpty()==true) {
            Row(
                modifier = Modifier
                    .height(56.dp)
                    .fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start
            ) {
                Text(
                    text = label,
                    style = AppTypography.bodySmall().copy(color = AppColors.error())
                )
            }
        } else {
            // showCash is passed as disabled, so a cash card blocked for lack of permission cannot
            // be edited.
            RefundTransactionItemAmountView(transaction, showCash)
            // Points payments get an extra warning note under the amount row.
            if (transaction.transaction.pay_channel == "points") {
                Row(
                    modifier = Modifier
                        .padding(bottom = 12.dp)
                        .fillMaxWidth(),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.Start
                ) {
                    Text(
                        text = stringResource(R.string.point_point_refund_tips),
                        style = AppTypography.bodySmall().copy(color = AppColors.error())
                    )
                }
            }
            // This notice appears only for the blocked cash case described above.
            if (showCash) {
                Row(
                    modifier = Modifier
                        .padding(bottom = 12.dp)
                        .fillMaxWidth(),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.Start
                ) {
                    Text(
                        text = stringResource(R.string.cash_refund_permission_denied),
                        style = AppTypography.labelSmall().copy(color = AppColors.error())
                    )
                }
            }
        }
    }

}

/**
 * 退款金额行:左侧为退款金额,右侧为积分退款或小费
 */
@Composable
fun RefundTransactionItemAmountView(
    transaction: BillRefundTransactionModel,
    disabled: Boolean
) {
    // Refund edits go through OrderOperationViewModel. The points activity comes from
    // OrderDetailViewModel.
    val viewModel: OrderOperationViewModel = viewModel()
    val orderDetailViewModel: OrderDetailViewModel = viewModel()

    // The row splits into two equal halves: the refund amount on the left, and points or tips on
    // the right.
    Row(
        modifier = Modifier
            .height(56.dp)
            .fillMaxWidth(),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        Row(
            modifier = Modifier
                .weight(1F)
                .fillMaxHeight(),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(8.dp, Alignment.Start)
        ) {
            // The left half stays empty when the transaction has no refund amount to show.
            if (transaction.hasRefundAmount) {
                Text(
                    text = "${stringResource(R.string.bill_number_refund)}: ",
                    style = AppTypography.bodyMedium().copy(
                        color = if (disabled) AppColors.primary() else Color.White
                    )
                )
                // Editable transactions show a tappable box and a plus icon. Others show the
                // refund amount as plain text.
                if (transaction.canEditRefundAmount) {
                    // A tap seeds the editor with the current refund amount (0 when null), caps it
                    // at the paid amount, and registers a callback that routes the confirmed value
                    // to startRefundEdit for this transaction.
                    RefundAccountItemView(
                        amount = transaction.refund_amount,
                        enabled = !disabled,
                        onEdit = {
                            // 打开金额编辑:当前值为退款金额,上限为支付金额
                            viewModel.editingAmount.value = transaction.refund_amount ?: 0L
                            viewModel.editingMaxAmount.value = transaction.transaction.amount
                            viewModel.setOnEditConfirm { amount ->
                                viewModel.startRefundEdit(transaction, amount)
                            }
                        }
                    )
                    // The icon is dimmed when disabled and gets a click handler only when enabled,
                    // matching the box's behaviour.
                    var iconModifier = Modifier
                        .size(24.dp)
                        .alpha(if (disabled) 0.5f else 1f)
                    if (!disabled) {
                        iconModifier = iconModifier.clickableNoIndication {
                            // The plus icon starts an increase edit directly, without seeding the
                            // editing state the way a box tap does.
                            viewModel.startRefundEdit(transaction, isIncrease = true)
                        }
                    }
                    Image(
                        painter = painterResource(R.drawable.ic_common_symbol_increase),
                        contentDescription = null,
                        modifier = iconModifier
                    )
                } else {
                    // 静态值
                    Text(
                        text = MoneyFormatter.formatMoney(transaction.refund_amount ?: 0L),
                        style = AppTypography.bodyMedium()
                            .copy(color = if (disabled) AppColors.primary() else Color.White)
                    )
                }
            }
        }

        Row(
            modifier = Modifier
                .weight(1F)
                .fillMaxHeight(),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(8.dp, Alignment.End)
        ) {
            // Refund points replace the tips display. They are shown only when an activity exists,
            // its point payment rule is open and this transaction yields more than 0 points, so
            // points and tips never appear together.
            val activity = orderDetailViewModel.pointsActivity
            if (activity != null && activity.isPointPaymentRuleOpen && transaction.getRefundPoint(
                    activity
                ) > 0
            ) {
                // getRefundPoint is evaluated again here to format the points value through the
                // point_pt string resource.
                Text(
                    text = "${stringResource(R.string.point_point_refund)}: ${
                        stringResource(
                            R.string.point_pt,
                            transaction.getRefundPoint(activity)
                        )
                    }",
                    style = AppTypography.bodyMedium()
                        .copy(color = if (disabled) AppColors.primary() else Color.White)
                )
            } else {
                // Tips are shown only when the transaction carries a refundable tip amount.
                if (transaction.hasRefundTipsAmount) {
                    Text(
                        text = "${stringResource(R.string.tips_tips)}: ",
                        style = AppTypography.bodyMedium()
                            .copy(color = if (disabled) AppColors.primary() else Color.White)
                    )

                    if (transaction.canEditRefundTipsAmount) {
                        // The tip editor is capped at the paid tip amount, which is null when the
                        // transaction has no tips_details.
                        RefundAccountItemView(
                            amount = transaction.refund_tips_amount,
                            enabled = !disabled,
                            onEdit = {
                                // 打开小费编辑:当前值为退款小费,上限为支付小费
                                viewModel.editingAmount.value = transaction.refund_tips_amount ?: 0L
                                viewModel.editingMaxAmount.value = transaction.transaction.tips_details?.amount
                                viewModel.setOnEditConfirm { amount ->
                                    viewModel.startRefundTipsEdit(transaction, amount)
                                }
                            }
                        )
                        var iconModifier = Modifier
                            .size(24.dp)
                            .alpha(if (disabled) 0.5f else 1f)
                        if (!disabled) {
                            iconModifier = iconModifier.clickableNoIndication {
                                // This works like the refund-amount plus icon but starts a tip
                                // increase edit.
                                viewModel.startRefundTipsEdit(transaction, isIncrease = true)
                            }
                        }
                        Image(
                            painter = painterResource(R.drawable.ic_common_symbol_increase),
                            contentDescription = null,
                            modifier = iconModifier
                        )
                    } else {
                        // A non-editable tip refund is shown as static text, with null displayed
                        // as 0.
                        Text(
                            text = MoneyFormatter.formatMoney(transaction.refund_tips_amount ?: 0L),
                            style = AppTypography.bodyMedium()
                                .copy(color = if (disabled) AppColors.primary() else Color.White)
                        )
                    }
                }
            }
        }
    }
}
