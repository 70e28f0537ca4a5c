/*
 * Renders a full-screen tip-entry dialog: a scrim with a fixed-size panel that holds a title bar,
 * a list of bill transactions on the left and an amount editor on the right. TipsEnterDialog owns
 * the shared state: the selected transaction, the flag that switches the right side between
 * read-only and editing, and the AmountInputViewModel that both the title view and the keypad
 * read. Choosing a row updates the selection and reloads the calculator with that transaction's
 * post tip. Pressing done sends the amount through OrderOperationViewModel with a
 * SingleBillConfirmAction callback, which posts EventBus events on success and then closes the
 * dialog.
 */
package com.fensaren.module_order_list.detail.ui.view.dialogView.tips_enter

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel

import com.fensaren.data.order.model.detail_v2.BillRefundInfoModel
import com.fensaren.data.order.model.detail_v2.BillTransactionModel
import com.fensaren.data.order.model.detail_v2.OrderDetailBillModel
import com.fensaren.data.order.model.detail_v2.canTipsEnter
import com.fensaren.data.order.model.detail_v2.cannotTipsEnterToast
import com.fensaren.data.order.model.detail_v2.getPaymentMethodShow
import com.fensaren.module_common.R as CommonR
import com.fensaren.module_common.ext.clickableNoIndication
import com.fensaren.module_order_list.detail.ui.view.dialogView.tips_enter.AmountCalculatorCallback
import com.fensaren.module_common.ui.amount_input.AmountInputViewModel
import com.fensaren.module_common.ui.view.CommonToastSize
import com.fensaren.module_common.ui.view.CommonVerticalDivider
import com.fensaren.module_common.ui.view.ClickableSheet
import com.fensaren.module_order_list.detail.view_model.OrderOperationViewModel
import com.fensaren.module_order_list.R

import app.common.ui.ToastManager
import app.common.util.MoneyFormatter
import app.common.util.StringResUtils
import app.amountinput.AmountKeyboard
import amount.AmountShowView
import app.ui.button.CommonButton
import ext.isTrue

import theme.AppColors
import theme.AppColors2
import theme.AppShapes
import theme.AppTypography

import org.greenrobot.eventbus.EventBus

/**
 * Read-only block for a tip that the transaction already carries. It shows the label and the
 * amount formatted by MoneyFormatter.formatNumber in a white 48dp rounded box, and it has no click
 * handling.
 */
@Composable
fun PreTipsAmountView(
    modifier: Modifier,
    amount: Long
) {
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Text(
            stringResource(id = R.string.tips_amount),
            modifier = Modifier.fillMaxWidth(), textAlign = TextAlign.Left,
            style = AppTypography.title().copy(color = AppColors.textPrimary())
        )
        Spacer(modifier = Modifier.size(12.dp))
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(48.dp)
                .background(Color.White, shape = RoundedCornerShape(8.dp))
                .padding(horizontal = 20.dp),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = MoneyFormatter.formatNumber(amount),
                color = AppColors.amountPreset(),
                style = AppTypography.amount()
            )
        }
    }
}

/**
 *  @param preTipsAmount 上传的小费，为 null 或 0 则不显示
 *
 */
@Composable
fun TipsEnterAmountInputView(
    isShowAdditionalTip: MutableState<Boolean>,
    preTipsAmount: Long?,
    additionalTip: Long,
    amountInputViewModel: AmountInputViewModel,
    amount: Long? = null,
    totalAmount: Long? = null,
    onDoneClick: (Long) -> Unit,
) {
    // Copied into a List on every recomposition. The quick-amount row below is shown only when
    // this list has entries.
    val currencyList = MoneyFormatter.currencyList.toList()
    Column(
        modifier = Modifier
            .width(480.dp)
            .padding(20.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // The top row holds one or two weighted cells, so a preset tip and the editable or
        // additional amount share the width equally. When only one cell is drawn, it takes the
        // whole row.
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // A null or non-positive preset tip draws nothing here, which matches the KDoc.
            preTipsAmount?.let {
                if (preTipsAmount > 0)
                    PreTipsAmountView(modifier = Modifier.weight(1f), amount = it)
            }

            // isAdditional is true only when a positive preset exists. In that case the editor is
            // labelled as an additional tip and gets a delete icon that sets the shared flag back
            // to false. With no preset there is no icon, so editing cannot be left from here.
            if (isShowAdditionalTip.value) {
                TipsAmountTitleView(
                    modifier = Modifier.weight(1f),
                    isAdditional = (preTipsAmount ?: 0) > 0,
                    amountInputViewModel = amountInputViewModel,
                    onDelete = { isShowAdditionalTip.value = false },
                )
            } else {
                // Not editing: an existing post tip is shown read-only beside the preset. For
                // example, preset 500 and post 200 gives two cells.
                if (additionalTip > 0)
                    AmountShowView(
                        modifier = Modifier.weight(1f),
                        title = stringResource(id = R.string.additional_tip),
                        amount = additionalTip
                    )
            }
        }
        if (isShowAdditionalTip.value) {
            Spacer(modifier = Modifier.size(12.dp))

            // The dialog always passes a non-null amount (it falls back to 0L), so from there only
            // an empty currency list hides the quick amounts.
            if (currencyList.isNotEmpty().isTrue() && amount != null) {
                AmountKeyboard.QuickAmounts(
                    amount = amount,
                    currencyList = currencyList,
                    initialState = amountInputViewModel
                )
            }
            // onDoneClick gets the Long from the keypad. The dialog uses it as the tip amount for
            // the server call.
            AmountKeyboard.Keypad(
                initialState = amountInputViewModel,
                onDoneClick = onDoneClick
            )
        } else {
            // Read-only mode: a hint that the preset cannot be edited, an optional total, and a
            // button pushed to the bottom by the weighted spacer.
            Spacer(modifier = Modifier.size(6.dp))
            Text(
                text = stringResource(R.string.preset_tip_non_editable),
                style = AppTypography.caption().copy(color = AppColors.textHint())
            )
            // The total row appears only after an additional tip exists. It shows the
            // transaction's total_amount as given, without adding the tips here.
            if (additionalTip > 0) {
                Spacer(modifier = Modifier.size(20.dp))
                AmountShowView(
                    modifier = Modifier.fillMaxWidth(),
                    title = stringResource(id = R.string.common_total),
                    amount = totalAmount
                )
            }
            Spacer(modifier = Modifier.weight(1f))

            // The label changes from "add" to "edit" once a post tip exists. Both labels do the
            // same thing: they set the shared flag, so the parent recomposes into editing mode.
            CommonButton(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(40.dp)
                    .clip(RoundedCornerShape(8.dp)),
                text = if (additionalTip > 0)
                    stringResource(id = R.string.edit_additional_tip)
                else
                    stringResource(id = R.string.add_additional_tip),

                textStyle = AppTypography.body().copy(
                    color = AppColors.textPrimary()
                ),
                trailingIcon = painterResource(id = R.drawable.ic_add_additional_tip),
                color = AppColors.buttonBackground(),
                onClick = {
                    isShowAdditionalTip.value = true
                }
            )
        }
    }
}

/**
 * Title and live amount box of the editor. It reads the AmountInputViewModel directly, so it needs
 * the same instance that the keypad writes to.
 */
@Composable
fun TipsAmountTitleView(
    modifier: Modifier,
    isAdditional: Boolean,
    amountInputViewModel: AmountInputViewModel,
    onDelete: () -> Unit,
) {
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start
        ) {
            // The same view serves two roles. It shows the "tips amount" label when there is no
            // preset, and the "additional tip" label when a preset already exists.
            Text(
                stringResource(id = if (isAdditional) R.string.additional_tip else R.string.tips_amount),
                modifier = Modifier.weight(1f), textAlign = TextAlign.Left,
                style = AppTypography.title().copy(color = AppColors.textPrimary())
            )
            if (isAdditional)
                Image(
                    painter = painterResource(id = CommonR.drawable.ic_clear_gray_20),
                    contentDescription = null,
                    modifier = Modifier.clickableNoIndication(
                        onClick = onDelete
                    )
                )
        }

        Spacer(modifier = Modifier.size(12.dp))
        // Besides the title, the highlighted 3dp border is the only visual difference between the
        // additional and the plain input.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(48.dp)
                .background(Color.White, shape = RoundedCornerShape(8.dp))
                .let {
                    if (isAdditional) {
                        it.border(
                            3.dp, AppColors.highlight(),
                            AppShapes.inputBorderShape()
                        )
                    } else {
                        it
                    }
                }
                .padding(horizontal = 20.dp),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Reads showText during composition. If it is a Compose state, this box updates as
            // keys are pressed.
            val showText = amountInputViewModel.activeOutput.showText.value
            Text(
                text = showText.ifEmpty {
                    // An empty input shows a formatted zero built from activeOutput.solid instead
                    // of a blank box.
                    MoneyFormatter.formatZero(amountInputViewModel.activeOutput.solid)
                },
                color = AppColors.amountInput(),
                style = AppTypography.amount()
            )
        }
    }
}

/**
 * 72dp header bar. The close icon sits in a 64x72 tap area aligned to the end and calls the same
 * onDismiss as tapping the scrim.
 */
@Composable
fun TipsEnterTitle(
    onDismiss: () -> Unit
) {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(72.dp)
            .background(AppColors.titleBackground()),
        contentAlignment = Alignment.CenterStart
    ) {
        Text(
            text = stringResource(R.string.tip_entry),
            modifier = Modifier
                .padding(start = 20.dp)
                .fillMaxWidth(),
            textAlign = TextAlign.Left,
            style = AppTypography.headline().copy(color = AppColors.textPrimary())
        )
        Box(
            modifier = Modifier
                .width(64.dp)
                .height(72.dp)
                .align(alignment = Alignment.CenterEnd)
                .clickableNoIndication(
                    onClick = onDismiss
                ),
            contentAlignment = Alignment.Center
        ) {
            Image(
                painter = painterResource(CommonR.drawable.icon_common_dialog_close),
                contentDescription = null
            )
        }
    }
}


/**
 * onSelect 点击回调，仅可录入小费的交易点击才会触发，否则弹出提示
 */
@Composable
fun TipsEnterBillItemView(
    billTitle: String,
    bill: OrderDetailBillModel,
    selected: BillTransactionModel? = null,
    isMemberTipsEnter: Boolean = false,
    onSelect: (BillTransactionModel) -> Unit,
) {

    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(12.dp),
        horizontalAlignment = Alignment.Start
    ) {
        if (billTitle.isNotEmpty()) Text(
            text = billTitle,
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = 4.dp),
            textAlign = TextAlign.Left,
            style = AppTypography.caption().copy(
                color = AppColors.textSecondary()
            )
        )


        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.spacedBy(16.dp),
            horizontalAlignment = Alignment.Start
        ) {
            // Rows are placed in a plain Column, so all transactions of a bill are composed at
            // once inside the outer LazyColumn item.
            bill.transaction_list?.forEach {
                TipsEnterTransactionItemView(
                    selected = it.trans_id == selected?.trans_id,
                    transaction = it,
                    bill.refund_info,
                    isMemberTipsEnter = isMemberTipsEnter,
                    onSelect = onSelect
                )
            }
        }


    }


}

/**
 * Left pane, 400dp wide. Each bill is one lazy item, and every bill is passed an empty title, so
 * TipsEnterBillItemView never draws its caption from here.
 */
@Composable
fun TipsEnterBillListView(
    billList: List<OrderDetailBillModel>,
    selected: BillTransactionModel? = null,
    isMemberTipsEnter: Boolean = false,
    onSelect: (BillTransactionModel) -> Unit,
) {
    Column(
        modifier = Modifier
            .width(400.dp)
            .padding(20.dp),
        verticalArrangement = Arrangement.spacedBy(20.dp),
        horizontalAlignment = Alignment.Start
    ) {
        Text(
            stringResource(id = R.string.select_a_transaction),
            modifier = Modifier.fillMaxWidth(), textAlign = TextAlign.Left,
            style = AppTypography.title().copy(color = AppColors.textPrimary())
        )
        // weight(1f) gives the list the height that is left under the heading, so long bill lists
        // scroll inside the fixed-height dialog.
        LazyColumn(
            modifier = Modifier
                .fillMaxWidth()
                .weight(1f),
            state = rememberLazyListState(),
            verticalArrangement = Arrangement.spacedBy(20.dp)
        ) {

            itemsIndexed(billList) { _, bill ->
                TipsEnterBillItemView(
                    billTitle = "",
                    bill = bill,
                    selected = selected,
                    isMemberTipsEnter = isMemberTipsEnter,
                    onSelect = onSelect
                )
            }
        }
    }
}

/**
 * Entry composable. Both view models come from viewModel(), so they are scoped to the surrounding
 * ViewModelStoreOwner rather than to this dialog. The amount state can therefore outlive one
 * opening, and it is reset in the LaunchedEffect below.
 */
@Composable
fun TipsEnterDialog(
    billList: List<OrderDetailBillModel>,
    isMemberTipsEnter: Boolean = false,
    onDismiss: () -> Unit,
) {
    val mContext = LocalContext.current
    // Used only when done is pressed, to send the tip for the selected transaction.
    val orderViewModel: OrderOperationViewModel = viewModel()
    val amountInputViewModel: AmountInputViewModel = viewModel()
    // First transaction that allows tip entry, taken from the first bill that has one
    val selected = remember {
        // Bills are scanned in order and the predicate is evaluated again to pick the transaction.
        // If no transaction qualifies, or billList is empty, the selection starts as null: the
        // amount panel then shows zeros and pressing done does nothing.
        mutableStateOf(
            billList.find {
                it.transaction_list?.find { trans ->
                    trans.canTipsEnter(it.refund_info, isMemberTipsEnter)
                } != null
            }?.let { bill ->
                bill.transaction_list?.find {
                    it.canTipsEnter(bill.refund_info, isMemberTipsEnter)
                }
            }
        )
    }
    val isShowAdditionalTip = remember {
        // Editing starts open when the selection has no preset tip, either null or 0L. For
        // example, pre_tips_amount 500 starts in read-only mode with the "add additional tip"
        // button. Because it is remembered once, later changes follow only the rules in onSelect
        // and the buttons.
        mutableStateOf((selected.value?.tips_details?.pre_tips_amount ?: 0L) == 0L)
    }

    // Keyed on Unit, so it runs once per entry into composition. Later selections reload the
    // amount through onSelect instead.
    LaunchedEffect(Unit) {
        amountInputViewModel.setOutputListener(object : AmountCalculatorCallback {
            // Returns the selected transaction's existing post tip, or 0, as the starting value
            // for the calculator. It reads selected.value, which is current at the time of the
            // call.
            override fun setInitialValue(): Long {
                return selected.value?.tips_details?.post_tips_amount ?: 0
            }

            override fun doneBtnAvailable(doneAction: () -> Unit) {
            }

            override fun doneBtnUnavailable() {
            }
        })
        // Loads the existing post tip into the calculator so the editor opens with it, for example
        // post_tips_amount 300 opens showing 300. The cap below is then applied on the same view
        // model.
        amountInputViewModel.applyCalculatorValue(selected.value?.tips_details?.post_tips_amount ?: 0)
        amountInputViewModel.setMaxAmount(1000000)
    }

    // Tapping the scrim outside the panel dismisses the dialog.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(AppColors2.scrim())
            .clickableNoIndication(onClick = onDismiss),
        contentAlignment = Alignment.Center
    ) {
        // 880x570 panel. Its empty click handler consumes taps inside the panel so they do not
        // reach the scrim and dismiss.
        Column(
            modifier = Modifier
                .width(880.dp)
                .height(570.dp)
                .clip(AppShapes.dialogShape())
                .background(AppColors.dialogBackground())
                .clickableNoIndication(
                    onClick = {}),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            TipsEnterTitle(onDismiss = onDismiss)

            Row(
                modifier = Modifier.weight(1f),
                verticalAlignment = Alignment.Top,
                horizontalArrangement = Arrangement.Start
            ) {
                // Row clicks only arrive here for transactions that pass cannotTipsEnterToast.
                // Disabled rows show a toast instead.
                TipsEnterBillListView(
                    billList = billList,
                    selected = selected.value,
                    isMemberTipsEnter = isMemberTipsEnter,
                    onSelect = { transaction ->
                        selected.value = transaction
                        if ((transaction.tips_details?.pre_tips_amount ?: 0L) == 0L) {
                            // Picking a transaction without a preset forces editing on. Picking
                            // one with a preset leaves the flag as it was, so an open editor stays
                            // open while switching.
                            isShowAdditionalTip.value = true
                        }
                        amountInputViewModel.applyCalculatorValue(
                            selected.value?.tips_details?.post_tips_amount ?: 0
                        )
                    }
                )
                CommonVerticalDivider(modifier = Modifier.fillMaxHeight(), color = AppColors.divider())

                // All values are derived from the current selection on each recomposition. Both
                // the additional tip and the total fall back to 0 when there is no selection or no
                // tips_details.
                TipsEnterAmountInputView(
                    isShowAdditionalTip = isShowAdditionalTip,
                    preTipsAmount = selected.value?.tips_details?.pre_tips_amount,
                    additionalTip = selected.value?.tips_details?.post_tips_amount ?: 0,
                    amountInputViewModel = amountInputViewModel,
                    amount = selected.value?.amount ?: 0L,
                    totalAmount = selected.value?.total_amount ?: 0,
                    onDoneClick = {
                        selected.value?.apply {
                            // Runs only while a transaction is selected. `it` is the keypad amount
                            // and `this` is the selected transaction. The callback receives the
                            // same transaction so that it can find the bill it belongs to.
                            orderViewModel.orderTipsEnterWithTransaction(
                                mContext = mContext,
                                tipsAmount = it,
                                billTransactionModel = this,
                                callback = SingleBillConfirmAction(
                                    amountInputViewModel = amountInputViewModel,
                                    billList = billList,
                                    transaction = this,
                                    closeFn = onDismiss
                                )
                            )
                        }

                    }
                )
            }
        }

    }

}

/**
 * Callback for a tip entry on one transaction. The success event reports the given transaction and
 * the bill in billList that contains it.
 */
private class SingleBillConfirmAction(
    private val amountInputViewModel: AmountInputViewModel,
    private val billList: List<OrderDetailBillModel>,
    private val transaction: BillTransactionModel,
    private val closeFn: (() -> Unit)? = null
) : OrderOperationViewModel.OperateCallback {

    /**
     * Only a non-null success string triggers the events. A failure still closes the dialog
     * through closeFn, and errorMsg is not read here.
     */
    override fun onOperateCallback(success: String?, errorMsg: String?) {

        success?.let {
            NeedCloseEvent.post(NeedCloseEvent.TYPE_CLOSE_ALL)

            EventBus.getDefault().post(
                TipsEnterOperateSuccessEvent()
            )
            EventBus.getDefault().post(
                TipsEnterSingleSuccessEvent(
                    billId = (billList.find { bill ->
                        bill.transaction_list?.contains(transaction) == true
                    } ?: billList.first()).bill_id,
                    transId = transaction.trans_id,
                    tipsAmount = amountInputViewModel.activeOutput.calculatorValue
                )
            )
        }
        closeFn?.invoke()
    }
}

/**
 * One transaction row. cannotTipsEnterToast returns a string resource id, and 0 means a tip can be
 * entered. Any other id disables the row and becomes the text of the error toast shown when the
 * row is tapped.
 */
@Composable
fun TipsEnterTransactionItemView(
    selected: Boolean,
    transaction: BillTransactionModel,
    refundInfo: BillRefundInfoModel? = null,
    isMemberTipsEnter: Boolean = false,
    onSelect: (BillTransactionModel) -> Unit,
) {
    val cannotToast = transaction.cannotTipsEnterToast(refundInfo, isMemberTipsEnter)
    val disable = cannotToast != 0
    // Color order: a disabled row is grey whether or not it is selected. Otherwise a selected row
    // uses the highlight color and the rest use white.
    val primaryTextColor = if (disable.not()) {
        if (selected) AppColors.highlight() else Color.White
    } else {
        AppColors.disabled()
    }
    val secondaryTextColor = if (disable.not()) AppColors.textSecondary() else AppColors.disabled()

    ClickableSheet(
        onClick = {
            if (disable) {
                ToastManager.showError(
                    message = StringResUtils.getStringResource(cannotToast),
                    iconResId = R.drawable.ic_toast_tips,
                    toastSize = CommonToastSize.LARGE,
                )
            } else {
                onSelect(transaction)
            }
        },
        selected = selected,
        modifier = Modifier
            .fillMaxWidth()
            .height(68.dp),
    ) {
        Row(
            modifier = Modifier
                .padding(horizontal = 20.dp)
                .padding(vertical = 12.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start
        ) {
            Column(
                modifier = Modifier
                    .width(200.dp),
                verticalArrangement = Arrangement.spacedBy(4.dp),
                horizontalAlignment = Alignment.Start
            ) {
                Text(
                    text = transaction.getPaymentMethodShow(),
                    style = AppTypography.body().copy(
                        color = primaryTextColor
                    )
                )
                // Shows "auth code: value" only when auth_code is non-null and non-empty.
                // Otherwise it shows a single dash.
                Text(
                    text = if (transaction.auth_code?.isNotEmpty().isTrue()) {
                        "${stringResource(id = R.string.auth_code)}: ${transaction.auth_code}"
                    } else {
                        "-"
                    },
                    style = AppTypography.caption().copy(
                        color = secondaryTextColor
                    )
                )
            }
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.spacedBy(4.dp),
                horizontalAlignment = Alignment.End,
            ) {
                // The paid line always shows transaction.amount. The tip line below shows
                // tips_details.amount, or 0 when that amount is null, and shows "--" only when
                // tips_details itself is null.
                Text(
                    text = stringResource(id = R.string.bill_number_paid) + ": " + MoneyFormatter.formatMoney(
                        transaction.amount
                    ),
                    style = AppTypography.body().copy(
                        color = primaryTextColor
                    )
                )
                Text(
                    text = if (transaction.tips_details != null) {
                        stringResource(
                            id = R.string.tips_tips
                        ) + ": " + MoneyFormatter.formatMoney(transaction.tips_details?.amount ?: 0)
                    } else {
                        "--"
                    },
                    style = AppTypography.caption().copy(
                        color = secondaryTextColor
                    )
                )
            }
        }
    }
}
