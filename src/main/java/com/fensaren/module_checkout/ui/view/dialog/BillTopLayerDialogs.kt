package com.fensaren.module_checkout.ui.view.dialog

import android.app.Activity
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import app.common.util.MoneyFormatter
import app.util.FlavorUtil
import com.fensaren.module_checkout.R
import com.fensaren.module_checkout.view_model.BillDialogKind
import com.fensaren.module_checkout.view_model.BillViewModel
import com.fensaren.module_checkout.view_model.CalculatorViewModel
import com.fensaren.module_checkout.ui.view.calculatorView
import com.fensaren.module_common.ext.clickableNoIndication
import com.fensaren.module_common.ui.view.LoadingView
import com.fensaren.module_common.ui.view.NewButtonArrangement
import kotlinx.coroutines.launch
import theme.BodyTextStyle
import theme.TextPrimary

/*
 * The dialogs BillPageTopLayerView stacks over the bill page. Each one reads the BillViewModel of
 * the page and shows itself only while its state is set.
 */

/** The confirm/notice dialog of [kind] that the view model raised (BillViewModel.showBillDialog). */
@Composable
internal fun BillDialogOf(kind: BillDialogKind) {
    val vm = viewModel<BillViewModel>()
    val request = vm.billDialog.value ?: return
    if (request.kind != kind) return
    com.fensaren.module_common.ui.view.NewCommonDialog(
        show = true,
        title = request.title,
        message = request.message,
        confirmText = request.confirmText ?: stringResource(R.string.common_confirm),
        cancelText = request.cancelText ?: stringResource(R.string.common_cancel),
        arrangement = if (request.cancelText == null) NewButtonArrangement.Single else NewButtonArrangement.Horizontal,
        onFirst = {
            vm.dismissBillDialog()
            request.onConfirm()
        },
        onCancel = {
            vm.dismissBillDialog()
            request.onCancel()
        },
        onDismissRequest = {
            vm.dismissBillDialog()
            request.onCancel()
        },
    )
}

/** The confirmation of the amount to pay (the 3.0 checkout confirm dialog). */
@Composable
fun CheckoutConfirmDialog() = CheckoutConfirmDialogView3_0()

/** Asks before the bill's discounts, coupon, tips, temporary charges and exemptions are cleared. */
@Composable
fun CheckoutResetDialog() {
    val vm = viewModel<BillViewModel>()
    if (!vm.resetDialogVisible.value) return
    com.fensaren.module_common.ui.view.NewCommonDialog(
        show = true,
        title = stringResource(R.string.common_reset),
        message = stringResource(R.string.bill_reset_confirm_tips),
        onFirst = {
            vm.resetBill()
            vm.resetDialogVisible.value = false
        },
        onCancel = { vm.resetDialogVisible.value = false },
        onDismissRequest = { vm.resetDialogVisible.value = false },
    )
}

@Composable
fun ClearCartDialog() = BillDialogOf(BillDialogKind.CLEAR_CART)

@Composable
fun CheckoutSettingsDialog() = BillDialogOf(BillDialogKind.CHECKOUT_SETTINGS)

@Composable
fun ConfirmTipDialog() = BillDialogOf(BillDialogKind.CONFIRM_TIP)

@Composable
fun ItemSelectDialog() = BillDialogOf(BillDialogKind.ITEM_SELECT)

@Composable
fun ManagerApprovalDialog() = BillDialogOf(BillDialogKind.MANAGER_APPROVAL)

@Composable
fun ServiceChargeDialog() = BillDialogOf(BillDialogKind.SERVICE_CHARGE)

@Composable
fun SplitPaymentDialog() = BillDialogOf(BillDialogKind.SPLIT_PAYMENT)

@Composable
fun PaymentTermsDialog() = BillDialogOf(BillDialogKind.PAYMENT_TERMS)

@Composable
fun CashDrawerDialog() = BillDialogOf(BillDialogKind.CASH_DRAWER)

/** The terminal is taking the card: a blocking progress view while the PAX payment runs. */
@Composable
fun BillPaymentStatusDialog() {
    val vm = viewModel<BillViewModel>()
    if (vm.paxPayLoading.value) {
        LoadingView(msg = stringResource(R.string.bill_terminal_paying))
    }
    BillDialogOf(BillDialogKind.PAYMENT_STATUS)
}

/** The user role may not give discounts. */
@Composable
fun NoRoleForDiscountDialog(state: MutableState<Boolean>) = NoRoleForDiscountDialogView(state)

/** A notice the view model raised with BillViewModel.showNotice. */
@Composable
fun NoticeDialog() {
    val vm = viewModel<BillViewModel>()
    if (!vm.showNotice.value) return
    com.fensaren.module_common.ui.view.NewCommonDialog(
        show = true,
        title = stringResource(R.string.common_notice),
        message = vm.noticeMessage.value,
        arrangement = NewButtonArrangement.Single,
        onFirst = { vm.showNotice.value = false },
        onDismissRequest = { vm.showNotice.value = false },
    )
}

/**
 * A card payment was started on the terminal before the tip: the terminal payment must be
 * cancelled first. Confirm cancels it and goes back to the bill; No keeps waiting.
 */
@Composable
fun CancelBeforeTipsDialog(activity: Activity) {
    val vm = viewModel<BillViewModel>()
    com.fensaren.module_common.ui.view.NewCommonDialog(
        show = true,
        title = stringResource(R.string.common_notice),
        message = stringResource(R.string.cancel_payment_before_tips),
        onFirst = {
            vm.cancelBeforeTipsShown = false
            vm.payActivity = activity
            vm.cancelPendingPayment(true)
        },
        onCancel = { vm.cancelBeforeTipsShown = false },
        onDismissRequest = { vm.cancelBeforeTipsShown = false },
    )
}

/**
 * The bar tab holds a pre-authorisation: Confirm captures the pre-authorised card for the bill,
 * the second button picks another pay method (PayMethodDialog).
 */
@Composable
fun PreAuthDialog() {
    val vm = viewModel<BillViewModel>()
    if (!vm.showPreAuthDialogState.value) return
    val activity = LocalContext.current as? Activity
    val scope = rememberCoroutineScope()
    com.fensaren.module_common.ui.view.NewCommonDialog(
        show = true,
        title = stringResource(R.string.bar_tab_pre_auth),
        message = stringResource(R.string.bill_pre_auth_capture_tips),
        confirmText = stringResource(R.string.bill_pre_auth_capture),
        secondText = stringResource(R.string.bill_other_pay_method),
        arrangement = NewButtonArrangement.VerticalTypeI,
        onFirst = {
            vm.showPreAuthDialogState.value = false
            val barTabId = vm.orderDetail?.bar_tab_info?.bar_tab_id.orEmpty()
            if (activity != null && barTabId.isNotEmpty()) {
                scope.launch { vm.checkoutBarTab(activity, barTabId, true) }
            }
        },
        onSecond = {
            vm.showPreAuthDialogState.value = false
            vm.showDialogState.value = true
        },
        onCancel = { vm.showPreAuthDialogState.value = false },
        onDismissRequest = { vm.showPreAuthDialogState.value = false },
    )
}

/** The pay methods of the shop; a tap selects one for the bill. */
@Composable
fun PayMethodDialog() {
    val vm = viewModel<BillViewModel>()
    if (!vm.showDialogState.value) return
    com.fensaren.module_common.ui.view.NewCommonDialog(
        show = true,
        title = stringResource(R.string.bill_choose_pay_method),
        arrangement = NewButtonArrangement.None,
        showCloseIcon = true,
        onDismissRequest = { vm.showDialogState.value = false },
        content = {
            Column(Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(16.dp)) {
                vm.paymentList().forEachIndexed { index, payment ->
                    Text(
                        text = payment.paymentName,
                        style = BodyTextStyle.copy(color = TextPrimary),
                        modifier = Modifier
                            .fillMaxWidth()
                            .clickableNoIndication {
                                vm.showDialogState.value = false
                                vm.selectPaymentMethod(FlavorUtil.getCountryCode(), index)
                            }
                            .padding(vertical = 8.dp),
                    )
                }
            }
        },
    )
}

/**
 * The even split of the bill: the number of bills is keyed on the split keypad, whose done key
 * splits the bill into that many bills (CalculatorViewModel, split_number: applySplitNumber).
 */
@Composable
fun SplitBillDialog() {
    val vm = viewModel<BillViewModel>()
    val calculator = viewModel<CalculatorViewModel>()
    if (!vm.isSplitNumberInput()) return
    com.fensaren.module_common.ui.view.NewCommonDialog(
        show = true,
        overlay = true,
        title = stringResource(R.string.bill_split_order),
        arrangement = NewButtonArrangement.None,
        showCloseIcon = true,
        onDismissRequest = {
            calculator.clearSplitModels()
            vm.setShowSplitNumberCalculator(false)
        },
        content = {
            Column(verticalArrangement = Arrangement.spacedBy(16.dp)) {
                InputBox(content = calculator.getSplitNumberModel().showText.value, placeholder = "0")
                Box(Modifier.height(280.dp)) { calculatorView(vm, calculator, isDialog = true) }
            }
        },
    )
}

/** The fees exempted on the bill and their amounts. */
@Composable
fun ExemptFeeDetailDialog(onDismiss: () -> Unit) {
    val vm = viewModel<BillViewModel>()
    val isCard = vm.currentBillAmount()
    permission.PermissionDetailDialog(
        content = {
            Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
                vm.selectedExemptFees.value.forEach { fee ->
                    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
                        Text(fee.name.orEmpty(), style = BodyTextStyle.copy(color = TextPrimary))
                        Text(
                            "-" + MoneyFormatter.formatMoney((if (isCard) fee.cardAmount else fee.amount) ?: 0L),
                            style = BodyTextStyle.copy(color = TextPrimary),
                        )
                    }
                }
            }
        },
        onDismiss = onDismiss,
    )
}

/**
 * After the checkout, when the shop issues invoices: issue the invoice ([onSubmitInvoice]),
 * print the checkout receipt ([onClearRecord]) or close the bill ([onDismiss]).
 */
@Composable
fun InvoiceDialogHost(
    onSubmitInvoice: () -> Unit,
    onClearRecord: () -> Unit,
    onDismiss: () -> Unit,
) {
    com.fensaren.module_common.ui.view.NewCommonDialog(
        show = true,
        title = stringResource(R.string.e_invoice_e_invoice),
        message = stringResource(R.string.bill_issue_invoice_tips),
        confirmText = stringResource(R.string.e_invoice_process_application),
        secondText = stringResource(R.string.common_print),
        arrangement = NewButtonArrangement.VerticalTypeI,
        onFirst = onSubmitInvoice,
        onSecond = onClearRecord,
        onCancel = onDismiss,
        onDismissRequest = onDismiss,
    )
}

/**
 * A PAX ECR payment is still pending on the terminal: [message]; Confirm ([onConfirm]) checks the
 * payment records, Cancel ([onCancel]) closes. [retrying] shows the retry wording.
 */
@Composable
fun PaxEcrPendingPaymentDialog(
    message: String,
    retrying: Boolean,
    onConfirm: () -> Unit,
    onCancel: () -> Unit,
) {
    com.fensaren.module_common.ui.view.NewCommonDialog(
        show = true,
        title = stringResource(R.string.common_notice),
        message = message,
        confirmText = stringResource(if (retrying) R.string.bill_check_again else R.string.common_confirm),
        onFirst = onConfirm,
        onCancel = onCancel,
        onDismissRequest = onCancel,
    )
}

/**
 * The discount choice of the bill page: bill discount (the calculator, prepared by [onLoadingEnd])
 * or dish discounts ([onAddonSelected]).
 */
@JvmName("discountSelectDialogWithLoading")
@Composable
fun DiscountSelectDialog(
    billViewModel: BillViewModel,
    onLoadingStart: () -> Unit,
    onLoadingEnd: () -> Unit,
    onAddonSelected: () -> Any?,
) {
    DiscountSelectDialog(
        billViewModel = billViewModel,
        onDismiss = { billViewModel.discountDialogVisible.value = false },
        onBillDiscountClick = {
            onLoadingStart()
            billViewModel.discountDialogVisible.value = false
            onLoadingEnd()
        },
        onDishDiscountClick = {
            billViewModel.discountDialogVisible.value = false
            onAddonSelected()
        },
    )
}

/**
 * The bill's coupon choice ("Bill voucher", SetTrueStateAction): the coupons of the member on the
 * bill, loaded when it opens; the one tapped is applied to the bill (applyCoupon), and the dialog
 * closes (SetDialogHiddenLambda).
 */
@Composable
fun CouponSelectDialog() {
    val vm = viewModel<BillViewModel>()
    if (!vm.dialogVisible.value) return
    androidx.compose.runtime.LaunchedEffect(Unit) { vm.loadUserCoupons() }
    val hide = com.fensaren.module_checkout.ui.view.screen2.SetDialogHiddenLambda(vm)
    com.fensaren.module_common.ui.view.NewCommonDialog(
        visible = true,
        title = stringResource(R.string.bill_voucher),
        showClose = true,
        buttonArrangement = NewButtonArrangement.None,
        onDismissRequest = hide,
        onDismiss = hide,
        content = {
            Column(Modifier.padding(vertical = 20.dp), verticalArrangement = Arrangement.spacedBy(16.dp)) {
                vm.userCoupons().forEach { coupon ->
                    OrderSelectBillItem(
                        label = coupon.name.orEmpty(),
                        amount = if (coupon.coupon_type == "rate") "${coupon.discount_rate}%" else "-" + MoneyFormatter.formatMoney(coupon.discount_amount),
                        enabled = vm.currentBillOrder?.selectUserCoupon?.value?.id == coupon.id,
                        onSelect = {
                            vm.applyCoupon(null, coupon, true)
                            hide()
                        },
                    )
                }
            }
        },
    )
}
