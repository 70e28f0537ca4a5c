/*
 * Hosts the overlay layer of the checkout bill page. It is a single composable that reads flags
 * and data from BillViewModel, CalculatorViewModel and SpecialDiscountViewModel, then emits
 * whichever dialogs, loading views and toasts those flags call for. One group of dialogs is
 * emitted on every composition; the rest sit behind if-checks on view-model state, so a dialog is
 * shown or hidden by writing that state, usually from inside the dialog's own callbacks. Several
 * flows pass data through shared view-model fields, such as the terminal picker filling the shift
 * fields that the cancel-before-tips confirm later reads. Work that must outlive this layer runs
 * in viewModelScope; retries run in the composition's own scope.
 */
package com.fensaren.module_checkout.ui.view

import android.annotation.SuppressLint
import android.app.Activity
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.compose.viewModel
import com.fensaren.data.order.model.detail_v2.OrderSendSmsReceiptModel
import com.fensaren.module_checkout.R
import com.fensaren.module_checkout.model.isCancellableWhilePending
import com.fensaren.module_checkout.online_pay.view_model.PayRecordViewModel
import com.fensaren.module_checkout.special_discount.ui.view.SpecialDiscountDishListDialog
import com.fensaren.module_checkout.special_discount.ui.view.SpecialDiscountEmptyDialog
import com.fensaren.module_checkout.special_discount.view_model.SpecialDiscountViewModel
import com.fensaren.module_checkout.ui.view.dialog.AdjustCheckOutAmountDialog
import com.fensaren.module_checkout.ui.view.dialog.BillPaymentStatusDialog
import com.fensaren.module_checkout.ui.view.dialog.CancelBeforeTipsDialog
import com.fensaren.module_checkout.ui.view.dialog.CashDrawerDialog
import com.fensaren.module_checkout.ui.view.dialog.ChangePaymentMethodConfirmDialog
import com.fensaren.module_checkout.ui.view.dialog.CheckoutConfirmDialog
import com.fensaren.module_checkout.ui.view.dialog.CheckoutCustomerLeaveTipsDialog
import com.fensaren.module_checkout.ui.view.dialog.CheckoutResetDialog
import com.fensaren.module_checkout.ui.view.dialog.CheckoutSettingsDialog
import com.fensaren.module_checkout.ui.view.dialog.CheckoutTipsInputDialog
import com.fensaren.module_checkout.ui.view.dialog.ClearCartDialog
import com.fensaren.module_checkout.ui.view.dialog.ConfirmTipDialog
import com.fensaren.module_checkout.ui.view.dialog.DiscountDialogView
import com.fensaren.module_checkout.ui.view.dialog.CouponSelectDialog
import com.fensaren.module_checkout.ui.view.dialog.DiscountSelectDialog
import com.fensaren.module_checkout.ui.view.dialog.ExemptFeeDetailDialog
import com.fensaren.module_checkout.ui.view.dialog.InvoiceDialogHost
import com.fensaren.module_checkout.ui.view.dialog.ItemSelectDialog
import com.fensaren.module_checkout.ui.view.dialog.ManagerApprovalDialog
import com.fensaren.module_checkout.ui.view.dialog.NoRoleForDiscountDialog
import com.fensaren.module_checkout.ui.view.dialog.NoticeDialog
import com.fensaren.module_checkout.ui.view.dialog.PaxEcrPendingPaymentDialog
import com.fensaren.module_checkout.ui.view.dialog.PayMethodDialog
import com.fensaren.module_checkout.ui.view.dialog.PaymentFailedDialogView
import com.fensaren.module_checkout.ui.view.dialog.PaymentTermsDialog
import com.fensaren.module_checkout.ui.view.dialog.PreAuthDialog
import com.fensaren.module_checkout.ui.view.dialog.ServiceChargeDialog
import com.fensaren.module_checkout.ui.view.dialog.ShiftNeedStartDialogView
import com.fensaren.module_checkout.ui.view.dialog.SpecialDiscountDialog
import com.fensaren.module_checkout.ui.view.dialog.SplitBillDialog
import com.fensaren.module_checkout.ui.view.dialog.SplitPaymentDialog
import com.fensaren.module_checkout.ui.view.dialog.TaxExemptListDialog
import com.fensaren.module_checkout.ui.view.dialog.TaxExemptReasonDialog
import com.fensaren.module_checkout.ui.view.dialog.TemporaryChargeDialog
import com.fensaren.module_checkout.view_model.BillViewModel
import com.fensaren.module_checkout.view_model.CalculatorViewModel
import com.fensaren.module_checkout.view_model.OrderSendEmailReceiptModel
import com.fensaren.module_checkout.view_model.confirmEmailReceipt
import com.fensaren.module_checkout.view_model.confirmSmsReceipt
import com.fensaren.module_checkout.view_model.currentBillAmount
import com.fensaren.module_common.calculator.model.deepCopy
import com.fensaren.module_common.ext.clickableNoIndication
import com.fensaren.module_common.model.LoadState
import com.fensaren.module_common.ui.view.CommonDialog
import com.fensaren.module_common.ui.view.CommonToastForMainEvent
import com.fensaren.module_common.ui.view.LoadingView
import com.fensaren.module_common.ui.view.MainEventDialogs
import com.fensaren.module_common.ui.view.dialog.ShiftLoadingDialog
import com.fensaren.module_crm.invoice.contract.InvoiceResultContract
import com.fensaren.module_common.ext.BooleanUtils
import app.checkout.ghl.GhlWanDeviceListView
import invoice.EInvoiceDialog
import kotlinx.coroutines.launch
import permission.ExemptFeePinCodeDialog
import permission.PermissionItemsDialog
import permission.PinCodeDialog
import email.AlreadyEmailDialog
import email.EmailInputDialog
import result.ResultDialog
import phone.input.PhoneInputDialog
import theme.BodyTextStyle
import theme.LabelTextStyle
import theme.PanelBackground
import theme.TextDark
import theme.TextLink
import theme.TextPrimary
import theme.TextSecondary
import app.common.ui.ToastManager
import utils.InputUtils
import app.common.util.MoneyFormatter
import app.common.util.StringResUtils

/**
 * The lint suppression covers the whole composable, so any locale-sensitive string formatting
 * added anywhere in this body is silenced as well.
 */
@SuppressLint("DefaultLocale")
@Composable
fun BillPageTopLayerView() {
    // viewModel() resolves against the nearest ViewModelStoreOwner, so these are the same
    // instances that the bill page and its dialogs use, and they keep their state across
    // recompositions.
    val billVM = viewModel<BillViewModel>()
    // The calculator view model is shared between the discount-select flow, the discount PIN panel
    // (which reads calcMode and percentModel) and the save action passed to checkPermission.
    val calculatorVM = viewModel<CalculatorViewModel>()
    // The special-discount view model supplies the selected items and dish list that the
    // special-discount PIN panel and the items dialog render.
    val specialVM = viewModel<SpecialDiscountViewModel>()
    val context = LocalContext.current
    // Precondition: the composition's context must itself be an Activity, because this hard cast
    // throws instead of unwrapping a ContextWrapper. The result is handed to dialogs that need an
    // Activity.
    val currentActivity = context as Activity
    // This scope is cancelled when the layer leaves composition, so coroutines launched from it
    // (the retry handlers below) do not outlive this screen; longer work uses
    // billVM.viewModelScope instead.
    val scope = rememberCoroutineScope()

    // These dialogs are emitted on every composition with no gate here, unlike the flag-checked
    // blocks further down, so any decision about whether they show rests inside each call.
    DiscountDialogView()
    AdjustCheckOutAmountDialog()
    CheckoutConfirmDialog()
    CheckoutResetDialog()
    ClearCartDialog()

    // This call receives the bill view model and the Activity, unlike its neighbours, which take
    // no arguments.
    PaymentFailedDialogView(billVM, currentActivity)

    LoadingIndicators()

    BillPaymentStatusDialog()

    PrintingDialog()

    // The shift loading state is passed in, so the dialog reads it directly rather than through an
    // if-check here.
    ShiftLoadingDialog(billVM.shiftLoading)
    ShiftHasNotStartedDialogView()
    ShiftNeedStartDialogView()

    ItemSelectDialog()

    // The no-role-for-discount dialog gets its state object from billVM instead of a boolean gate.
    NoRoleForDiscountDialog(billVM.noRoleForDiscountState)

    TemporaryChargeDialog()

    // These three tip and payment-method dialogs take billVM explicitly, while most other
    // always-emitted dialogs take no arguments.
    CheckoutCustomerLeaveTipsDialog(billVM)

    ChangePaymentMethodConfirmDialog(billVM)

    CheckoutTipsInputDialog(billVM)

    EInvoiceDialog()

    TaxExemptListDialog()

    TaxExemptReasonDialog()

    CouponSelectDialog()

    SpecialDiscountDialog()
    PayMethodDialog()
    SpecialDiscountDishListDialog()
    SplitBillDialog()
    CheckoutSettingsDialog()
    ConfirmTipDialog()
    ServiceChargeDialog()
    SplitPaymentDialog()
    PaymentTermsDialog()
    CashDrawerDialog()
    ManagerApprovalDialog()
    // End of the unconditional group; every block below is emitted only while its view-model flag
    // or value holds.
    PreAuthDialog()

    // ==================== 折扣选择弹窗 ====================
    DiscountSelectDialog(
        billViewModel = billVM,
        onLoadingStart = {},
        onLoadingEnd = {
            calculatorVM.setSelectedMode(0)
            val discountType = billVM.requireBillOrder().orderDiscountInfo?.discountType
            calculatorVM.setCalcMode(if (discountType == "percent") 1 else 0)
            calculatorVM.initInput("default_discount_amount")
            calculatorVM.setInPaymentSelect(false)

            // 计算器为空时，用已保存的折扣输入恢复
            if (calculatorVM.calcMode == 0) {
                // Amount 模式
                if (calculatorVM.amountModel.calculatorValue.value.isEmpty()) {
                    // The saved calculator output on the bill order is the source for the restore.
                    // It is applied only when the live calculator value is empty, so input the
                    // user has already typed is never overwritten.
                    val save = billVM.requireBillOrder().saveDiscountCalculatorOutputModel
                    // The == true comparison folds a null save, a null calculatorValue and an
                    // empty value into "skip". Example: save present with value "" gives
                    // isNotEmpty false, so no restore happens.
                    if (save?.calculatorValue?.value?.isNotEmpty() == true) {
                        // The model is set from save.deepCopy() rather than from save itself.
                        calculatorVM.setAmountModel(save.deepCopy())
                    }
                }
            } else {
                // Percent 模式
                calculatorVM.percentModel.showText.value
                // Same rule as amount mode: restore from the saved output only when the percent
                // model's value is empty and the saved value is not.
                if (calculatorVM.percentModel.calculatorValue.value.isEmpty()) {
                    val save = billVM.requireBillOrder().saveDiscountCalculatorOutputModel
                    if (save?.calculatorValue?.value?.isNotEmpty() == true) {
                        calculatorVM.setPercentModel(save.deepCopy())
                    }
                }
            }

            billVM.setDiscountCalculatorShown(true)
        },
        onAddonSelected = { billVM.setAddonDialogShown(true) }
    )

    // ==================== Cancel Before Tips 相关弹窗 ====================
    if (billVM.cancelBeforeTipsShown) {
        // Gated on the plain cancelBeforeTipsShown property, which is separate from the
        // showCancelPaymentBeforeTips state used by the confirm dialog further down.
        CancelBeforeTipsDialog(currentActivity)
    }

    // Special Discount Empty Dialog
    if (specialVM.dishListShown.value &&
        specialVM.dishList.isNullOrEmpty().not()
    ) {
        // Emitted only when dishListShown is true and dishList is neither null nor empty. A null
        // or empty list keeps this dialog out of composition even while the flag is set.
        SpecialDiscountEmptyDialog()
    }

    // ==================== GHL Device List Dialog ====================
    if (billVM.showGhlDeviceList.value) {
        // The title is resolved during composition because stringResource is composable and cannot
        // be called from the callbacks below.
        val title = stringResource(R.string.ghl_pay_choose_terminal)

        GhlWanDeviceListView(
            title = title,
            deviceList = billVM.ghlDeviceList,
            searching = billVM.ghlSearching,
            chooseDeviceId = billVM.ghlChosenDeviceId,
            onClose = { billVM.showGhlDeviceList.value = false },
            onChooseDevice = { item, isClaimAllowed, isSaved ->
                billVM.showGhlDeviceList.value = false

                if (billVM.pendingTerminalShift.value) {
                    billVM.pendingTerminalShift.value = false
                    // These three fields must be written before the confirm dialog can open,
                    // because its onConfirm reads shiftDeviceId, shiftClaimAllowed and shiftSaved
                    // to call payWithTerminal.
                    billVM.shiftDeviceId = item.device_id
                    billVM.shiftClaimAllowed = isClaimAllowed
                    billVM.shiftSaved = isSaved
                    // A device reported as needing cancel goes straight to shiftTerminal with the
                    // final argument true. Any other value of is_need_cancel, including one
                    // BooleanUtils.isTrue does not report as true, opens the
                    // cancel-payment-before-tips confirm instead.
                    if (BooleanUtils.isTrue(item.is_need_cancel)) {
                        billVM.shiftTerminal(item.device_id, isClaimAllowed, isSaved, true)
                    } else {
                        billVM.showCancelPaymentBeforeTips.value = true
                    }
                } else {
                    // Without a pending shift, picking a device starts payment on that terminal
                    // with the claim and saved flags the list reported.
                    billVM.payWithTerminal(item.device_id, isClaimAllowed, isSaved)
                }
            }
        )
    }

    // ==================== Cancel Before Tips Dialog ====================
    if (billVM.showCancelPaymentBeforeTips.value) {
        // This dialog is composed only while the flag is true, so showConfirm is always true here.
        val showConfirm = billVM.showCancelPaymentBeforeTips.value
        // All three strings are resolved up front in composition, since the dialog callbacks
        // cannot call stringResource.
        val kachangText = stringResource(R.string.cancel_payment_before_tips)
        val title = stringResource(R.string.cancel_shift)
        val cancelledPayment = stringResource(R.string.have_cancelled_payment)

        // The three exits differ. Confirm pays on the stored shift device, dismiss just closes,
        // and the cancel button ("have cancelled payment") closes this dialog and reopens the GHL
        // device list for a new pick.
        CommonDialog(
            show_confirm = showConfirm,
            kachang = kachangText,
            cancelButtonText = cancelledPayment,
            confirmButton = title,
            onConfirm = {
                billVM.showCancelPaymentBeforeTips.value = false
                billVM.payWithTerminal(billVM.shiftDeviceId, billVM.shiftClaimAllowed, billVM.shiftSaved)
            },
            onDismiss = {
                billVM.showCancelPaymentBeforeTips.value = false
            },
            onCancel = {
                billVM.showCancelPaymentBeforeTips.value = false
                billVM.showGhlDeviceList.value = true
            }
        )
    }

    // ==================== Shifting Terminal Dialog ====================
    if (billVM.shiftingTerminal.value) {
        // Shown for as long as shiftingTerminal stays true; nothing in this block clears it.
        ShiftingTerminalDialog(stringResource(R.string.shifting_terminal), false)
    }

    // ==================== Loading Views ====================
    if (billVM.loadingText.value.isNotBlank()) {
        // The two loading texts are checked independently, so if both are non-blank two loading
        // views are composed at once. Blank or whitespace-only text hides each one.
        LoadingView(msg = billVM.loadingText.value)
    }

    if (billVM.secondLoadingText.value.isNotBlank()) {
        // The secondary loading view is driven by its own text and is cleared by whoever set that
        // text.
        LoadingView(msg = billVM.secondLoadingText.value)
    }

    // ==================== Pending Payment Dialog ====================
    if (billVM.showPendingPayment.value) {
        // isGhl is true only when more than one GHL device is known. Example: a list of 2 gives
        // true, while 1 or 0 gives false.
        PendingPaymentDialog(
            isGhl = billVM.ghlDeviceList.size > 1,
            onClose = { billVM.cancelPendingPayment(true) },
            isGhlCancellable = BooleanUtils.isTrue(
                billVM.selectedPayment.value?.isCancellableWhilePending()
            ),
            onGhlCancellable = { billVM.cancelPendingGhlPay() }
        )
    }

    // ==================== Pax ECR Pending Payment Dialog ====================
    if (billVM.paxEcrPendingMessage.value.isNotBlank()) {
        // This view model is fetched only while the Pax ECR message is non-blank. It resolves from
        // the same store owner, so it returns the shared instance and not a dialog-local one.
        val payRecordViewModel = viewModel<PayRecordViewModel>()
        val activity = LocalContext.current as Activity
        val model = billVM

        // The dialog stays up while paxEcrPendingMessage is non-blank, and both callbacks hide it
        // by blanking that message.
        PaxEcrPendingPaymentDialog(
            billVM.paxEcrPendingMessage.value,
            billVM.paxEcrPendingFlag.value,
            {
                // The first callback checks the pay records as a refund before clearing the
                // message. Clearing afterwards removes the dialog on the next recomposition.
                model.checkPayRecord(activity, payRecordViewModel.records, isRefund = true)
                model.paxEcrPendingMessage.value = ""
            },
            {
                // The second callback only clears the message, so it hides the dialog without
                // checking any records.
                model.paxEcrPendingMessage.value = ""
            }
        )
    }

    // ==================== ECR Pending Payment Dialog ====================
    if (billVM.showEcrPending.value) {
        // The plain ECR pending dialog passes no close callbacks and disables the GHL cancel
        // option, unlike the GHL variant above.
        PendingPaymentDialog(isGhl = false, isGhlCancellable = false)
    }

    // ==================== PaxEcr Pay Error Dialog ====================
    if (billVM.paxEcrPayError.value != null) {
        // The value is re-read into a local so Kotlin can smart-cast it to non-null; a property
        // read through .value cannot be smart-cast across the check above.
        val paxEcrPayErrorModel = billVM.paxEcrPayError.value
        if (paxEcrPayErrorModel != null) {
            // 未提供 onExit 且 onNo/onYes 不全时，使用默认的退出处理
            val onExit: (() -> Unit)? = if (paxEcrPayErrorModel.onExit != null) {
                paxEcrPayErrorModel.onExit
            } else if (paxEcrPayErrorModel.onNo != null && paxEcrPayErrorModel.onYes != null) {
                null
            } else {
                {
                    // The default exit refreshes the bill in viewModelScope, so the refresh is not
                    // cancelled when the error dialog leaves composition.
                    billVM.viewModelScope.launch {
                        BillRefreshLambda(billVM)
                    }
                }
            }
            // The last argument is the retry handler, launched in the composition scope. It is
            // cancelled if this layer leaves composition while the retry is still suspended.
            AwaitingPaxEcrPayErrorDialog(
                paxEcrPayErrorModel.title,
                paxEcrPayErrorModel.message,
                onExit,
                paxEcrPayErrorModel.onNo,
                paxEcrPayErrorModel.onYes,
                {
                    scope.launch { BillRetryLambda(billVM) }
                }
            )
        }
    }

    // ==================== Awaiting Payment Failed Dialog ====================
    if (billVM.showAwaitingPayFailed.value) {
        // In both buttons the flag is cleared before the action starts, so the dialog closes
        // whether the cancel or the retry then succeeds or fails.
        AwaitingPaymentRetryPayDialog(
            onCancel = {
                billVM.showAwaitingPayFailed.value = false
                billVM.cancelAwaitingPay(true)
            },
            onRetry = {
                billVM.showAwaitingPayFailed.value = false
                scope.launch { CheckoutSuccessEventEmitter() }
            }
        )
    }

    // ==================== ECR Network Failure Dialog ====================
    if (billVM.showEcrNetworkFailure.value) {
        // The network-failure variant overrides the message and sub-message; the other two
        // awaiting-payment dialogs use the composable's defaults.
        AwaitingPaymentRetryPayDialog(
            msg = stringResource(R.string.ecr_network_failure_tips_1),
            msgSub = stringResource(R.string.ecr_network_failure_tips_2),
            onCancel = {
                billVM.showEcrNetworkFailure.value = false
                billVM.syncEcrPayment(
                    uuidGenerator = com.blankj.utilcode.util.Utils.getApp(),
                    pin = billVM.pinCode,
                    waitingPaymentMsg = StringResUtils.getStringResource(R.string.ecr_syncing_server),
                    onEnableS3Flag = { EnableS3FlagLambda(billVM) }
                )
            },
            onRetry = {
                billVM.showEcrNetworkFailure.value = false
                scope.launch { CheckoutSuccessEventEmitterB() }
            }
        )
    }

    // ==================== ADY ECR Awaiting Payment Failed Dialog ====================
    if (billVM.showAdyAwaitingPayFailed.value) {
        // The Adyen-named ECR path mirrors the awaiting-payment dialog above but cancels through
        // cancelAdyAwaitingPay and retries through a third emitter.
        AwaitingPaymentRetryPayDialog(
            onCancel = {
                billVM.showAdyAwaitingPayFailed.value = false
                billVM.cancelAdyAwaitingPay(true)
            },
            onRetry = {
                billVM.showAdyAwaitingPayFailed.value = false
                scope.launch { CheckoutSuccessEventEmitterC() }
            }
        )
    }

    // ==================== ECR Verifying Dialog ====================
    if (billVM.showEcrVerifying.value) {
        // A plain loading view covers the ECR verification step for as long as showEcrVerifying
        // stays true.
        LoadingView(msg = stringResource(R.string.ecr_verifying))
    }

    // ==================== Bill Page Setting Dialog ====================
    if (billVM.showBillPageSetting.value) {
        // The flag is passed through as an argument, and inside this branch it is always true.
        ShowBillPageSetting(billVM.showBillPageSetting.value)
    }

    // ==================== Loading State Dialog ====================
    if (billVM.loadState.value == LoadState.Loading) {
        // Only the exact Loading state shows this view; every other LoadState value leaves it
        // hidden.
        LoadingView(msg = stringResource(R.string.common_loading))
    }

    // ==================== Pre-Auth Result Dialog ====================
    val preAuthResult = billVM.preAuthResult.value
    // The result is captured in a local so both callbacks work on the same snapshot. That is why
    // onConfirm can clear the view-model field first and still call the captured
    // onConfirmButtonClick afterwards.
    if (preAuthResult != null) {
        val isSuccess = preAuthResult.isSuccess
        val title = preAuthResult.title
        val content = preAuthResult.content
        ResultDialog(
            title = title,
            content = content,
            isSuccess = isSuccess,
            onConfirm = {
                billVM.preAuthResult.value = null
                preAuthResult.onConfirmButtonClick?.invoke()
            },
            onDismiss = {
                billVM.preAuthResult.value = null
            }
        )
    }

    // ==================== Permission Dialog（折扣配置权限密码）====================
    if (billVM.showDiscountPermission.value) {
        // The permission stores come from billVM and are read fresh on each composition of this
        // dialog.
        val stores = billVM.permissionStores
        PinCodeDialog(
            stores = stores,
            content = {
                // 顶部信息面板
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .background(PanelBackground, RoundedCornerShape(4.dp))
                        .padding(12.dp),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    // Discount 行
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.Top
                    ) {
                        // The suffix is empty in amount mode (calcMode 0). In any other mode it
                        // appends the percent model's text. Example: discountAmountText "5.00"
                        // with showText "10" renders "5.00 / 10".
                        val percentSuffix = if (calculatorVM.calcMode == 0) {
                            ""
                        } else {
                            " / ${calculatorVM.percentModel.showText.value}"
                        }
                        Text(
                            text = stringResource(R.string.permission_discount),
                            style = BodyTextStyle.copy(color = TextPrimary)
                        )
                        Text(
                            text = billVM.discountAmountText.value + percentSuffix,
                            style = BodyTextStyle.copy(color = TextPrimary)
                        )
                    }

                    // Discount reason 行
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(top = 8.dp),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.Top
                    ) {
                        Text(
                            text = stringResource(R.string.permission_reason),
                            style = BodyTextStyle.copy(color = TextPrimary)
                        )
                        // The reason text falls back to an empty string when there is no bill
                        // order or no reason state.
                        Text(
                            text = billVM.billOrder?.discountReasonState?.value ?: "",
                            style = BodyTextStyle.copy(color = TextPrimary)
                        )
                    }
                }
            },
            onPinChange = { billVM.inputPermissionPin(it) },
            onPinSuccess = {
                billVM.checkPermission(
                    arrayOf("discount"),
                    SaveDiscountCalculationAction(calculatorVM, billVM)
                )
            },
            onNewAccount = { billVM.switchPermissionAccount() },
            onDismiss = {
                billVM.resetPermissionInput()
                billVM.showDiscountPermission.value = false
            }
        )
    }

    // ==================== Permission Dialog（Special Discount 权限密码）====================
    if (billVM.showSpecialDiscountPermission.value) {
        // The special-discount PIN dialog shares permissionStores, PIN input and account switching
        // with the discount dialog above, and differs only in its panel and permission key.
        val stores = billVM.permissionStores
        PinCodeDialog(
            stores = stores,
            content = {
                // 顶部信息面板
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .background(PanelBackground, RoundedCornerShape(4.dp))
                        .padding(12.dp),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    // Item 行
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.Top
                    ) {
                        Text(
                            text = stringResource(R.string.pay_special_discount),
                            style = BodyTextStyle.copy(color = TextPrimary)
                        )
                        // The count is concatenated directly with the items label. Example: 3
                        // selected items renders "3" followed by the label text. Tapping it raises
                        // showSpecialDiscountItems, which composes the items dialog further down
                        // on top of this flow.
                        Text(
                            text = "${specialVM.selectedItems.size}${stringResource(R.string.permission_items)}",
                            modifier = Modifier.clickableNoIndication(onClick = {
                                billVM.showSpecialDiscountItems.value = true
                            }),
                            style = BodyTextStyle.copy(color = TextLink)
                        )
                    }

                    // Discount 行
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(top = 8.dp),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.Top
                    ) {
                        Text(
                            text = stringResource(R.string.permission_discount),
                            style = BodyTextStyle.copy(color = TextPrimary)
                        )
                        // The discount name is right-aligned and is empty when no special discount
                        // is selected.
                        Text(
                            text = billVM
                                .selectedSpecialDiscount.value?.name ?: "",
                            textAlign = TextAlign.Right,
                            style = BodyTextStyle.copy(color = TextPrimary)
                        )
                    }
                }
            },
            onPinChange = { billVM.inputPermissionPin(it) },
            onPinSuccess = {
                billVM.checkPermission(
                    arrayOf("special_discount"),
                    ApplySpecialDiscountAction(billVM, specialVM)
                )
            },
            onNewAccount = { billVM.switchPermissionAccount() },
            onDismiss = {
                billVM.resetPermissionInput()
                billVM.showSpecialDiscountPermission.value = false
            }
        )
    }

    // ==================== Permission Dialog（Exempt Fee 权限密码）====================
    if (billVM.showExemptFeePermission.value) {
        // The temporary exempt-fee list is read once per composition, and the panel below computes
        // its total from it.
        val tempBillExemptFeeList = billVM.billOrder?.tempBillExemptFeeList

        ExemptFeePinCodeDialog(
            stores = billVM.permissionStores,
            content = {
                // 顶部信息面板
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .background(Color.White, RoundedCornerShape(8.dp))
                        .padding(horizontal = 16.dp, vertical = 12.dp),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    // Type 行
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.Top
                    ) {
                        Text(
                            text = "${stringResource(R.string.common_type)}:",
                            style = LabelTextStyle.copy(color = TextDark)
                        )
                        // The item count is passed as a string format argument to the dish-items
                        // resource. Tapping the text opens the exempt-fee detail dialog by raising
                        // showExemptFeeDetail.
                        Text(
                            text = "${stringResource(R.string.common_exempt_fee)} (${
                                stringResource(R.string.phone_seat_dish_items, billVM.selectedExemptFees.value.size.toString())
                            })",
                            modifier = Modifier.clickableNoIndication(onClick = {
                                billVM.showExemptFeeDetail.value = true
                            }),
                            style = LabelTextStyle.copy(color = TextLink)
                        )
                    }

                    // Fee exempted 行
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(top = 8.dp),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.Top
                    ) {
                        Text(
                            text = "${stringResource(R.string.common_fee_exempted)}:",
                            style = LabelTextStyle.copy(color = TextDark)
                        )
                        // With no temporary list, feeExempted stays null and the row renders
                        // empty. Otherwise the exempt amount is computed against the current bill
                        // amount and formatted.
                        val feeExempted = if (tempBillExemptFeeList != null) {
                            val feeSum = billVM.calcExemptFeeAmount(
                                tempBillExemptFeeList,
                                billVM.currentBillAmount()
                            )
                            MoneyFormatter.formatMoney(feeSum)
                        } else {
                            null
                        }
                        // A formatted value gets a leading minus sign. Example: if formatMoney
                        // returns "3.50", the row shows "-3.50".
                        Text(
                            text = feeExempted?.let { "-$it" } ?: "",
                            textAlign = TextAlign.Right,
                            style = LabelTextStyle.copy(color = TextDark)
                        )
                    }
                }
            },
            onPinSuccess = {
                billVM.checkPermission(
                    arrayOf("exempt_tax"),
                    ApplyExemptFeeAction(billVM)
                )
            },
            onDismiss = {
                billVM.resetPermissionInput()
                billVM.showExemptFeePermission.value = false
            }
        )
    }

    // ==================== Special Discount Items Dialog ====================
    if (billVM.showSpecialDiscountItems.value) {
        // The header row and the list columns share weight(1f) and a 16.dp start padding, so the
        // item, quantity and discount columns line up.
        PermissionItemsDialog(
            content = {
                Row(
                    modifier = Modifier
                        .background(PanelBackground, RoundedCornerShape(4.dp))
                        .height(42.dp)
                        .fillMaxWidth(),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text(
                        text = stringResource(R.string.permission_items),
                        modifier = Modifier
                            .padding(start = 16.dp)
                            .weight(1f),
                        style = BodyTextStyle.copy(color = TextSecondary)
                    )
                    Text(
                        text = stringResource(R.string.permission_qty),
                        modifier = Modifier
                            .padding(start = 16.dp)
                            .weight(1f),
                        style = BodyTextStyle.copy(color = TextSecondary)
                    )
                    Text(
                        text = stringResource(R.string.permission_discount),
                        modifier = Modifier
                            .padding(start = 16.dp)
                            .weight(1f),
                        style = BodyTextStyle.copy(color = TextSecondary)
                    )
                }
                LazyColumn(modifier = Modifier.fillMaxWidth()) {
                    // The rows come from a LazyListScope extension that reads both view models, so
                    // the list follows the special discount's current selection.
                    specialDiscountItems(specialVM, billVM)
                }
            },
            onDismiss = { billVM.showSpecialDiscountItems.value = false }
        )
    }

    // ==================== Exempt Fee Detail Dialog ====================
    if (billVM.showExemptFeeDetail.value) {
        // The detail dialog is dismissed only through its own callback, which clears the flag that
        // the exempt-fee PIN panel raised.
        ExemptFeeDetailDialog(
            onDismiss = { billVM.showExemptFeeDetail.value = false }
        )
    }

    // The notice dialog takes no arguments, and its visibility is decided only by this flag.
    if (billVM.showNotice.value) {
        NoticeDialog()
    }

    // ==================== Phone Input Dialog ====================
    if (billVM.showPhoneInput.value) {
        // The phone field is bound two-way to smsReceipt.phone_number, and input is capped at 15
        // characters.
        PhoneInputDialog(
            currentPhone = billVM.smsReceipt.phone_number.value,
            maxLength = 15,
            onPhoneChange = { billVM.smsReceipt.phone_number.value = it },
            onConfirm = { confirmedPhone ->
                billVM.showPhoneInput.value = false
                confirmSmsReceipt(
                    billVM = billVM,
                    confirmedPhone = confirmedPhone,
                    onSuccessAction = {
                        SmsReceiptLambda(billVM)
                    },
                    onCompletedAction = {
                        EnableUpdateFlagLambda(billVM)
                    }
                )
            },
            onDismiss = {
                billVM.showPhoneInput.value = false
                billVM.updateSmsReceipt(OrderSendSmsReceiptModel())
            }
        )
    }

    // ==================== Invoice Result Contract ====================
    if (billVM.invoiceRequest != null) {
        // rememberLauncherForActivityResult 必须在 @Composable 函数中调用
        val invoiceResultLauncher =
            rememberLauncherForActivityResult(
                contract = InvoiceResultContract(),
                onResult = { result ->
                    if (result?.isInvoiceSuccess == true) {
                        // Only a result whose isInvoiceSuccess is true closes the bill. A null
                        // result or a failed invoice leaves the bill open.
                        billVM.closeBill(true)
                    }
                },
            )

        InvoiceDialogHost(
            onSubmitInvoice = {
                val invoiceRequestModel = billVM.invoiceRequest
                if (invoiceRequestModel != null) {
                    // invoiceRequest is re-read at click time into a local, because the var may
                    // have been cleared since composition. Nothing is launched if it is null by
                    // then.
                    invoiceResultLauncher.launch(invoiceRequestModel)
                }
            },
            onClearRecord = {
                billVM.viewModelScope.launch { CheckoutRecordSuspendLambda(billVM) }
            },
            onDismiss = {
                billVM.invoiceRequest = null
                billVM.closeBill(true)
            },
        )
    }

    // ==================== Order Reassignment Dialog ====================
    if (billVM.showOrderReassignment) {
        // Gated on the plain showOrderReassignment property rather than a .value state read.
        OrderReassignmentDialog()
    }

    // ==================== Already Email Dialog ====================
    if (billVM.showAlreadyEmail.value) {
        // The stored receipt email is trimmed before it is shown and confirmed. The local keeps
        // the name phone even though it holds the email text.
        val phone = billVM.receiptEmail.value.trim()
        // The success message is resolved during composition because the success callback runs
        // outside it and cannot call stringResource.
        val smsReceiptSentMsg = stringResource(R.string.sms_receipt_sent)

        AlreadyEmailDialog(
            phone,
            {
                billVM.showAlreadyEmail.value = false
                // Confirming resends to the already stored email. On success it clears the bill
                // and shows the message; on completion it clears the loading flag.
                confirmEmailReceipt(
                    billVM = billVM,
                    confirmedEmail = phone,
                    onSuccessAction = {
                        ClearBillAndShowMessage(
                            billVM = billVM,
                            message = smsReceiptSentMsg
                        )
                    },
                    onCompleteAction = {
                        ClearLoadingFlagAction(billVM)
                    }
                )
            },
            {
                // Choosing to enter another email clears the stored email first, so the input
                // dialog below opens empty.
                billVM.showAlreadyEmail.value = false
                billVM.receiptEmail.value = ""
                billVM.showEmailInput.value = true
            },
            {
                billVM.showAlreadyEmail.value = false
            }
        )
    }

    // ==================== Email Receipt Dialog ====================
    if (billVM.showEmailInput.value) {
        val successMessage = stringResource(R.string.sms_receipt_sent)
        // Email input is bound two-way to receiptEmail, using the shared email input
        // configuration.
        EmailInputDialog(
            currentEmail = billVM.receiptEmail.value,
            inputConfig = InputUtils.emailInputConfig(),
            onEmailChange = { billVM.receiptEmail.value = it },
            onConfirm = { confirmedEmail ->
                billVM.showEmailInput.value = false
                confirmEmailReceipt(
                    billVM = billVM,
                    confirmedEmail = confirmedEmail,
                    onSuccessAction = {
                        ResetBillWithMessageAction(
                            billVM = billVM,
                            message = successMessage
                        )
                    },
                    onCompleteAction = {
                        ClearLoadingFlagAction(billVM)
                    }
                )
            },
            onDismiss = {
                billVM.showEmailInput.value = false
                billVM.updateEmailReceipt(OrderSendEmailReceiptModel())
                billVM.receiptEmail.value = ""
            }
        )
    }

    // The global toast layer and the blocks below read the ToastManager singleton, not the bill
    // view model, so messages from other screens also appear here.
    ToastManagerHost()

    // A blank or whitespace-only loading message hides this view; any other text shows it.
    if (!ToastManager.loadingMessage.value.isBlank()) {
        LoadingView(msg = ToastManager.loadingMessage.value)
    }

    if (!ToastManager.toastMessage.value.isBlank()) {
        // When the toast completes, the discount input is cleared through
        // ClearDiscountInputAction.
        CommonToastForMainEvent(
            msg = ToastManager.toastMessage.value,
            tone = ToastManager.tone,
            position = ToastManager.position,
            completeAction = { ClearDiscountInputAction() }
        )
    }

    // The shared main-event dialogs are emitted last, after every bill-specific dialog and toast
    // in this layer.
    MainEventDialogs()
}
