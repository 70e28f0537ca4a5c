/*
 * Shows the bar tab dialogs of an order screen. Each dialog is composed only while its flag or
 * value on the shared OrderBaseViewModel is set, and most of them close by clearing that same
 * flag. There are three main flows. Pre-auth: entering an amount calls startPreAuth, then the
 * waiting dialogs appear, and then the payment tips dialog hands the result to
 * barTabPreAuthOperate. Cancel pre-auth: BillViewModel.cancelPreAuth either fails or resets the
 * tab state and offers to cancel the order. Rename: the duplicate-name notice leads to the name
 * edit dialog and renameBarTab. Several flags can be set at once, and then their dialogs are
 * composed together, in source order.
 */
package com.fensaren.module_order.orderDetail.ui.view

import android.app.Activity
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.compose.viewModel
import bartab.ConfirmDialog
import bartab.PreAuthNoticeDialog
import bartab.TabNameEditDialog
import bartab.TabNameInputDialog
import com.fensaren.data.pay.pax_si.model.PaxEcrPayingModel
import com.fensaren.module_checkout.ui.view.AwaitPaymentConfirmDialog
import com.fensaren.module_checkout.ui.view.AwaitPaymentFailureDialog
import com.fensaren.module_checkout.ui.view.AwaitingPaymentRetryPayDialog
import com.fensaren.module_checkout.ui.view.AwaitingPreAuthDialog
import com.fensaren.module_checkout.ui.view.calculatorInputView
import com.fensaren.module_checkout.view_model.BillViewModel
import com.fensaren.module_checkout.view_model.CalculatorViewModel
import com.fensaren.module_common.ui.bar_tab.model.PreAuthResultDialogDataModel
import com.fensaren.module_common.ui.view.ButtonArrangement
import com.fensaren.module_common.ui.view.CommonDialog
import com.fensaren.module_common.ui.view.LoadingView
import com.fensaren.module_common.ui.view.NewButtonArrangement
import com.fensaren.module_common.ui.view.NewCommonDialog
import com.fensaren.module_order.R
import com.fensaren.module_order.common.view_model.OrderBaseViewModel
import com.fensaren.module_order.orderDetail.OrderDetailViewModel
import com.fensaren.module_order.common.view_model.payingModel
import com.fensaren.module_order.common.view_model.preAuthList
import com.fensaren.module_order.common.view_model.preAuthResultDialog
import com.fensaren.module_order.common.view_model.setPaxPayingModel
import com.fensaren.module_order.orderDetail.changeOrderType
import com.fensaren.module_order.orderDetail.orderDetailInfo
import com.fensaren.module_common.ext.BooleanUtils
import kotlinx.coroutines.launch
import app.common.util.MoneyFormatter
import app.common.util.StringResUtils
import app.common.util.ToastHelper

/**
 * activity is passed only to cancelOrder. The other view model calls get the composition's
 * LocalContext instead.
 */
@Composable
fun BarTabDialogView(
    viewModel: OrderBaseViewModel,
    activity: Activity,
) {
    // viewModel() returns the instance held by the current ViewModelStoreOwner. The calculator
    // input and cancelPreAuth below therefore share this one BillViewModel.
    val billViewModel: BillViewModel = viewModel()
    val context = LocalContext.current
    val coroutineScope = rememberCoroutineScope()
    // dishListLoaded is the visibility flag of the "order has exceeded pre-auth" notice.
    // Dismissing clears it and runs onDismissCallback. Review order clears it and drops the
    // callback without running it, so a later dismiss cannot run it.
    if (viewModel.dishListLoaded.value) {
        PreAuthNoticeDialog(
            stringResource(R.string.bar_tab_notice),
            stringResource(R.string.bar_tab_order_has_exceeded_pre_auth),
            onDismissRequest = { viewModel.dishListLoaded.value = false
                               viewModel.onDismissCallback?.invoke()
            },
            reviewOrder = { viewModel.dishListLoaded.value = false
                            viewModel.onDismissCallback = null },
            payBill = {})
    }
    // ordering shows the pre-auth amount input. Every way out of it goes through onDismiss, which
    // clears the flag.
    if (viewModel.ordering.value) {
        val calculatorViewModel: CalculatorViewModel = viewModel()
        // Remembered only while this branch stays composed. It holds the formatted default amount,
        // shown as the price until the calculator has text. With no bar tab setting, it formats 0.
        val priceString = remember {
            val defaultAmount = viewModel.barTabSetting.value?.default_auth_amount ?: 0L
            mutableStateOf(MoneyFormatter.formatNumber(defaultAmount))
        }
        // Reset the calculator each time the pre-auth amount input is opened
        LaunchedEffect(viewModel.ordering.value) {
            // The effect is keyed on the flag, but it also rechecks it, so the reset runs only for
            // a true value. Clearing showText and calculatorValue makes the price fall back to
            // priceString until the user types.
            if (viewModel.ordering.value) {
                calculatorViewModel.initInputEnabled()
                calculatorViewModel.setSelectedMode(0)
                calculatorViewModel.setCalcMode(0)
                calculatorViewModel.setInPaymentSelect(false)
                calculatorViewModel.setInputEnabled(false)
                calculatorViewModel.amountModel.showText.value = ""
                calculatorViewModel.amountModel.calculatorValue.value = ""
                calculatorViewModel.amountModel.decimalPosition.value = -1
                calculatorViewModel.amountModel.decimalInputIndex = 0
                calculatorViewModel.amountModel.diffMoney = 0L
            }
        }
        TabNameInputDialog(
            content = {
                calculatorInputView(
                    billViewModel = billViewModel,
                    viewModel = calculatorViewModel,
                    actionsEnabled = true,
                    saveDraft = {amount ->
                        // Fall back to the configured default amount when nothing was entered
                        val preAuthAmount = if (amount.isNotBlank() && amount != "0") {
                            // Blank input or "0" means "use the default". For example, "" with a
                            // default of 5000 starts a pre-auth for 5000. Any other text must be a
                            // plain integer string, because toLong throws on anything else.
                            amount.toLong()
                        } else {
                            viewModel.barTabSetting.value?.default_auth_amount ?: 0L
                        }
                        if (preAuthAmount > 0) {
                            // The source event and the success action come from the pending
                            // pre-auth operation, if one is set. On success, that action receives
                            // the amount that was actually requested.
                            val srcEvent = viewModel.barTabPreAuthOperation?.srcEvent ?: ""
                            viewModel.startPreAuth(context, preAuthAmount, srcEvent) {
                                viewModel.barTabPreAuthOperation?.successOperation?.invoke(preAuthAmount)
                            }
                        }
                      },
                )

            },
            price = calculatorViewModel.amountModel.showText.value.ifEmpty { priceString.value },
            onDismiss = { viewModel.ordering.value = false})
    }
    // submitState shows the wait-for-card-swipe dialog. Closing it goes through
    // hidePreAuthWaitingSwipeCardDialog rather than clearing the flag here.
    if (viewModel.submitState.value) {
        AwaitingPreAuthDialog(onDismiss = { viewModel.hidePreAuthWaitingSwipeCardDialog() })
    }
    // Retry dialog. Cancel marks the paying model as a retry and restarts the payment flow with
    // true. Complete replaces the paying model with a fresh PaxEcrPayingModel.
    if (viewModel.autoPayState.value) {
        AwaitingPaymentRetryPayDialog(
            onCancel = {
                viewModel.autoPayState.value = false
                viewModel.payingModel.setRetryPay(true)
                viewModel.startPaymentFlow(context,true)
            },
            onComplete = {
                viewModel.setPaxPayingModel(
                    PaxEcrPayingModel()
                )
                viewModel.autoPayState.value = false
            }
        )
    }

    // This view never clears isSettingOpen, so the loading indicator stays up until the flag is
    // set back to false.
    if (viewModel.isSettingOpen.value) {
        LoadingView(stringResource(R.string.ecr_verifying))
    }


    // A non-empty cashierName doubles as the visibility flag. Setting it to "" hides the failure
    // dialog. Cancel also restarts the payment flow, with false.
    if (viewModel.cashierName.value.isNotEmpty()) {
        AwaitPaymentFailureDialog(cashier = viewModel.cashierName.value,
            onCancel = { viewModel.cashierName.value = ""
                viewModel.startPaymentFlow(context,false)},
            completePayment = {

                viewModel.setPaxPayingModel(
                    PaxEcrPayingModel()
                )
                viewModel.cashierName.value = ""
            },
            onDismiss = {viewModel.cashierName.value = ""})
    }

    // On dismiss, a pending payment result is handed to barTabPreAuthOperate in viewModelScope.
    // That work therefore keeps running after this dialog leaves the composition. The tips are
    // cleared whether or not a result exists.
    val paymentSuccessDialogTipsModel = viewModel.paymentTips.value
    if(paymentSuccessDialogTipsModel != null){
        AwaitPaymentConfirmDialog(
            title = stringResource(R.string.bar_tab_pre_auth_amount),
            paymentStatus = paymentSuccessDialogTipsModel,
            onDismiss = {
                    viewModel.payingModel.result?.let { result ->
                        viewModel.viewModelScope.launch {
                            viewModel.barTabPreAuthOperate(
                                activity = context,
                                it = viewModel.payingModel,
                                result = result
                            )
                        }
                    }

                viewModel.paymentTips.value = null
            },
        )
    }




    // Confirm only runs the model's callback and leaves the value set. Only onDismissRequest
    // clears it here.
    val preAuthResultDialog = viewModel.preAuthResultDialog.value
    if(preAuthResultDialog != null){
        ConfirmDialog(
            preAuthResultDialog.title,
            preAuthResultDialog.content,
            isSuccess = preAuthResultDialog.isSuccess,
            optionClick = preAuthResultDialog.onContinueButtonClick,
            confirmClick = {
                preAuthResultDialog.onConfirmButtonClick?.invoke()
            },
            onDismissRequest = {
                viewModel.preAuthResultDialog.value = null
            }
        )
    }
    // payDialogVisible asks whether to cancel the pre-authorization. A non-null errorMessage2 on
    // OrderDetailViewModel marks this cancel as part of an order type change. It switches the
    // title, and each exit path clears that pending reason.
    if (viewModel.payDialogVisible.value) {
        val payViewModel: OrderDetailViewModel = viewModel()
        val barTabCancelFlag = if (payViewModel.errorMessage2.value != null) { R.string.change_order_type } else { R.string.cancel_order }
        NewCommonDialog(
            true,
            title = stringResource(barTabCancelFlag),
            message = stringResource(R.string.bar_tab_cancel_auth_tips),
            confirmButtonText = stringResource(R.string.bar_tab_yes),
            cancelButtonText = stringResource(R.string.bar_tab_no),
            onConfirmClick = {
                viewModel.payDialogVisible.value = false
                val barTabId =
                    if (viewModel.orderDetailState.value != null) {
                        // When order detail is loaded, the tab id comes from it, or is empty if it
                        // has none. Otherwise remark is passed as the tab id.
                        viewModel.orderDetailState.value?.bar_tab_id ?: ""
                    } else {
                        viewModel.remark ?: ""
                    }
                val paymentMethod = viewModel.barTabSetting.value?.pre_auth_payment_method ?: ""
                billViewModel.cancelPreAuth(
                    { viewModel.statusText.value = it },
                    context,
                    barTabId,
                    viewModel.preAuthList,
                    paymentMethod,
                    {
                        // This callback opens the "failed to connect" dialog composed further
                        // down.
                        viewModel.cancelDialogVisible.value = true
                        if (payViewModel.errorMessage2.value != null) { payViewModel.clearCancelReason() }
                    },
                    { errorMessage ->
                        ToastHelper.showInfoText(errorMessage)
                        // On failure with a message, the message is shown as a toast and no dialog
                        // opens.
                        if (payViewModel.errorMessage2.value != null) { payViewModel.clearCancelReason() }
                    },
                    {
                        // Pre-authorization cancelled: reset the bar tab state
                        viewModel.preAuthList.clear()
                        // The loaded bar tab info, the tab status and the authorized amount are
                        // all reset. The screen then shows no active pre-auth.
                        val barTabInfo = payViewModel.orderDetailInfo.value?.bar_tab_info
                        barTabInfo?.status = "none"
                        viewModel.barTabStatus.value = "none"
                        viewModel.authorizedAmount.value = 0L
                        if (payViewModel.errorMessage2.value != null) {
                            // When a type change started this cancel, the change continues with
                            // the pending type, and no result dialog is shown.
                            payViewModel.changeOrderType(payViewModel.errorMessage2.value!!)
                        } else {
                            // The confirm action runs uiEventFlow when it is set. Otherwise it
                            // either asks for a new pre-auth or opens the cancel-order confirm
                            // composed at the end.
                            viewModel.preAuthResult.value = PreAuthResultDialogDataModel(
                                true,
                                StringResUtils.getString(R.string.bar_tab_authorization_successful_cancel),
                                StringResUtils.getString(R.string.bar_tab_cancel_order_tips),
                                onConfirmButtonClick = {
                                    viewModel.uiEventFlow?.invoke() ?: run {
                                        // An order detail with a non-empty orderId leads to
                                        // preAuthRequired. If the detail or its id is missing,
                                        // hasMatch is false or null, and the cancel-order confirm
                                        // opens instead.
                                        val hasMatch = viewModel.orderDetailState.value?.orderId?.isNotEmpty()
                                        if (BooleanUtils.isTrue(hasMatch)) {
                                            viewModel.preAuthRequired.value = true
                                        } else {
                                            viewModel.payButtonEnabled.value = true
                                        }
                                    }
                                }
                            )
                        }
                    }
                )
            },
            onCancelClick = {
                viewModel.payDialogVisible.value = false
                if (payViewModel.errorMessage2.value != null) { payViewModel.clearCancelReason() }
            },
            onDismissRequest = {
                viewModel.payDialogVisible.value = false
                if (payViewModel.errorMessage2.value != null) { payViewModel.clearCancelReason() }
            }
        )
    }
    // The value is cleared before the callback runs. A result the callback sets is then not wiped
    // out afterwards.
    val preAuthResult = viewModel.preAuthResult.value
    if(preAuthResult != null) {
        ConfirmDialog(
            preAuthResult.title,
            preAuthResult.content,
            isSuccess = preAuthResult.isSuccess,
            confirmClick = {
                viewModel.preAuthResult.value = null
                preAuthResult.onConfirmButtonClick?.invoke()
            },onDismissRequest = {
                viewModel.preAuthResult.value= null
            }
        )
    }
    // Single-button notice. All three exits clear cancelDialogVisible.
    if (viewModel.cancelDialogVisible.value) {
        NewCommonDialog(
            true,
            title = stringResource(R.string.bar_tab_cancel_order_failed),
            message = stringResource(R.string.bar_tab_failed_to_connect),
            confirmButtonText = stringResource(R.string.got_it),
            arrangement = NewButtonArrangement.Single,
            onConfirmClick = { viewModel.cancelDialogVisible.value = false },
            onCancelClick = { viewModel.cancelDialogVisible.value = false },
            onDismissRequest = {
                viewModel.cancelDialogVisible.value = false
            }
        )
    }
    // errorMessage holds the current tab name and seeds the edit field. The confirm lambda stores
    // the entered name in barTabNote first.
    if (viewModel.resultDialogVisible.value) {
        TabNameEditDialog(dialogInitialNameState = viewModel.errorMessage.value, onCancel = {
            viewModel.resultDialogVisible.value = false
        }) {
            viewModel.resultDialogVisible.value = false
            viewModel.barTabNote.value = it
            // A request is sent only when the name changed and remark, used as the tab id, is
            // non-null. For example, leaving "Table 4" unchanged sends nothing.
            if (viewModel.barTabNote.value != viewModel.errorMessage.value){
                viewModel.remark?.let { it1 ->
                    viewModel.renameBarTab(it1,it) {
                        // After a successful rename, the current name and the resource provider
                        // both take the new name. The next edit then starts from it.
                        viewModel.errorMessage.value = viewModel.barTabNote.value
                        viewModel.resourceProvider.updateTabName(viewModel.barTabNote.value)
                    }
                }
            }

        }
    }

    // Duplicate-name notice. It quotes the rejected name kept in barTabNote. Its button reopens
    // the edit dialog, which starts again from errorMessage.
    if (viewModel.confirmDialogVisible.value) {
        CommonDialog(
            isDismiss = true,
            title = stringResource(R.string.bar_tab_notice),
            content = "\"${viewModel.barTabNote.value}\" " + stringResource(R.string.bar_tab_exist_same_bar_tab),
            confirmText = stringResource(R.string.bar_tab_rename),
            buttonArrangement = ButtonArrangement.Single,
            onConfirmClick = {
                viewModel.confirmDialogVisible.value = false
                viewModel.resultDialogVisible.value = true
            },
            onDismiss = {
                viewModel.confirmDialogVisible.value = false
            }
        )
    }


    // payButtonEnabled is the visibility flag of the cancel-order confirm. Every exit also resets
    // preAuthRequired, and only confirm calls cancelOrder with the activity.
    if (viewModel.payButtonEnabled.value) {
        NewCommonDialog(
            true,
            title = stringResource(R.string.cancel_order),
            message = stringResource(R.string.bar_tab_cancel_order_tips),
            confirmButtonText = stringResource(R.string.bar_tab_yes),
            cancelButtonText = stringResource(R.string.bar_tab_no),
            onConfirmClick = {
                viewModel.payButtonEnabled.value = false
                viewModel.preAuthRequired.value = false
                viewModel.cancelOrder(activity)
            },
            onCancelClick = {
                viewModel.payButtonEnabled.value = false
                viewModel.preAuthRequired.value = false
            },
            onDismissRequest = {
                viewModel.payButtonEnabled.value = false
                viewModel.preAuthRequired.value = false
            }
        )
    }

}

/** The bar tab dialogs when the page may have no activity (nothing is shown without one). */
@Composable
fun BarTabDialogView(activity: Activity?, viewModel: OrderBaseViewModel, unit: Unit = Unit) {
    // The named arguments select the overload above, which takes a non-null activity.
    activity?.let { BarTabDialogView(viewModel = viewModel, activity = it) }
}
