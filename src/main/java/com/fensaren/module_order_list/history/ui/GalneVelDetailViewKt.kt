/*
 * Renders the in-store order history detail drawer inside a Teleport slot, together with the
 * refund, receipt and permission dialogs that belong to it. Nearly every dialog is composed only
 * while a MutableState flag on OrderOperationViewModel is true, and its callbacks clear that flag
 * and call back into the view model, so the view models hold all shared state and this code only
 * maps flags to dialogs. Order data comes from OrderDetailViewModel, mainly orderDetailV4,
 * detailForDisplay and fareModel. The two helper composables return early when their flag is off,
 * and each opens the other's flow: tapping the amount in the PIN dialog sets the flag that shows
 * the refund detail dialog.
 */
package com.fensaren.module_order_list.history.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import androidx.lifecycle.viewmodel.compose.viewModel
import com.fensaren.data.order.model.detail_v2.OrderSendSmsReceiptModel
import com.fensaren.data.order.model.ext.payment
import com.fensaren.module_checkout.ui.view.dialog.OrderSelectBillDialog
import com.fensaren.module_checkout.ui.view.dialog.TipsInputDialog
import com.fensaren.module_checkout.view_model.BillViewModel
import com.fensaren.module_checkout.view_model.CalculatorViewModel
import com.fensaren.module_common.ext.clickWithEffect
import com.fensaren.module_common.ext.emitWithDebugLog
import com.fensaren.module_common.model.EventModel
import com.fensaren.module_common.ui.teleport.TeleportKey
import com.fensaren.module_common.ui.teleport.view.Teleport
import com.fensaren.module_common.ui.view.dialog.ConfirmDialog
import com.fensaren.module_order_list.detail.ui.view.drawerView.model.transformOrderDetailToVO
import com.fensaren.module_order_list.detail.view_model.EmailReceiptForm
import com.fensaren.module_order_list.detail.view_model.OrderDetailViewModel
import com.fensaren.module_order_list.detail.view_model.OrderOperationViewModel
import com.fensaren.module_order_list.detail.view_model.OrderSelectBillAction
import com.fensaren.module_order_list.detail.ui.view.dialogView.refund_bill.RefundDetailDialog
import com.fensaren.module_order_list.detail.ui.view.dialogView.refund_bill.RefundFailedBillView
import com.fensaren.module_order_list.detail.ui.view.dialogView.refund_bill.RefundSuccessBillView
import com.fensaren.module_order_list.R
import com.fensaren.module_checkout.R as CheckoutR
import theme.AppColors
import theme.AppTypography
import kotlinx.coroutines.launch
import app.common.util.MoneyFormatter
import app.common.util.ShopUtil
import extensions.isTrue
import app.payment.PayChannelFormatter
import order.history.drawer.GalneVelDetailDrawer
import androidutils.findActivity
import teleport.TeleportManager
import analytics.AnalyticsTracker
import app.event.holder.EventFlowHolder
import email.AlreadyEmailDialog
import email.EmailInputDialog
import phone.input.PhoneInputDialog
import permission.PermissionDialog
import permission.PinCodeDialog
import order.detail.dialog.CancelInStoreOrderDialog
import topbar.TopBar
import com.fensaren.module_common.ui.view.LoadingDialog
import errors.ErrorDialog
import orderinfo.OrderInfoDialog
import refund.RefundTypeDialog
import tips.TipsDialog
import receipt.ReceiptResultDialog

@Composable
fun GalneVelDetailView(
    teleportManager: TeleportManager,
    onBack: (() -> Unit)? = null
) {
    // Each viewModel call resolves through the current LocalViewModelStoreOwner, so these
    // instances are shared with any composable below that asks the same owner for the same class,
    // as the two helper dialogs do for OrderDetailViewModel.
    val detailViewModel = viewModel<OrderDetailViewModel>()
    val operationViewModel = viewModel<OrderOperationViewModel>()
    val billViewModel = viewModel<BillViewModel>()
    val calculatorViewModel = viewModel<CalculatorViewModel>()

    val context = LocalContext.current
    // Keyed on context so the activity lookup reruns only when the context changes; the result may
    // be null, which is why later uses go through ?. and then do nothing.
    val activity = remember(context) { context.findActivity() }

    // The scope is bound to this composition, so work launched from it is cancelled once this view
    // leaves composition; no dispatcher is given here.
    val ioScope = rememberCoroutineScope()

    Teleport(
        teleportManager,
        TeleportKey.IN_STORE_HISTORY_DETAIL_DRAWER,
        LocalContext.current,
        LocalViewModelStoreOwner.current
    ) {
        // The drawer shows only when the order is flagged as V4 and a row index is selected; -1
        // means no selection. Dismissing writes -1 first, so the next recomposition hides the
        // drawer, and then calls onBack when one was supplied.
        GalneVelDetailDrawer(
            isShow = detailViewModel.isV4OrderState.value && detailViewModel.detailIndexState.value >= 0,
            onDismiss = {
                detailViewModel.detailIndexState.value = -1
                onBack?.invoke()
            },
            v4Detail = detailViewModel.orderDetailV4,
        )

        // These five take no arguments here, so whatever decides their visibility and content
        // lives inside them.
        LoadingDialog()
        ErrorDialog()
        RefundDetailDialog()
        RefundFailedBillView()
        RefundSuccessBillView()

        // Confirming an in-store cancel closes the hosting activity; when findActivity found none,
        // the callback has no effect.
        CancelInStoreOrderDialog {
            activity?.finish()
        }

        // Visible while onlineRefundEnabled is true; that flag is set by tapping the amount in
        // CheckRefundPermissionDialog and cleared by this dialog's own dismiss.
        CheckRefundDetailDialog(operationViewModel.onlineRefundEnabled, operationViewModel)

        ConfirmDialog(
            operationViewModel.noShiftDialogState,
            stringResource(R.string.shift_unable_refund_yet)
        ) {
            // Flushing analytics and emitting the jump-to-shift event run in sequence in one
            // coroutine, so the flush call comes before the event is emitted.
            ioScope.launch {
                AnalyticsTracker.flush()
                EventFlowHolder.events.emitWithDebugLog(
                    EventModel("event_jump_shift_page")
                )
            }
        }

        TipsInputDialog(
            viewModel = billViewModel,
            calculatorViewModel = calculatorViewModel
        )

        // The tip amount is read from tipAmountState at composition time and passed as a plain
        // Long, so the dialog recomposes with a new value only when this caller does.
        CheckRefundPermissionDialog(
            operationViewModel.canRefund,
            operationViewModel.tipAmountState.value,
            operationViewModel
        )

        OrderInfoDialog(detailViewModel.orderInfoDialogVisible, detailViewModel.orderInfo)

        // Only onDismiss clears the visibility flag here; both refund callbacks rebuild the bill
        // info by transforming the whole V4 detail, and they do nothing when that yields no
        // billInfo.
        if (operationViewModel.refundTypeDialogVisible.value) {
            RefundTypeDialog(
                onRefundBills = {
                    val billInfo = transformOrderDetailToVO(
                        detailViewModel,
                        detailViewModel.orderDetailV4
                    ).billInfo
                    if (billInfo != null) {
                        // Bills are refunded against the V4 order_id with the billInfo built just
                        // above.
                        operationViewModel.refundBills(detailViewModel.orderDetailV4.order_id, billInfo)
                    }
                },
                onRefundOrder = {
                    if (transformOrderDetailToVO(detailViewModel, detailViewModel.orderDetailV4).billInfo != null) {
                        // An origin of "applet" or "online_ordering" marks the order online; any
                        // other origin, including null, gives false. For example, origin "applet"
                        // calls refundOrder(order_id, true).
                        val isOnlineOrder = listOf("applet", "online_ordering")
                            .contains(detailViewModel.orderDetailV4.origin)
                        operationViewModel.refundOrder(detailViewModel.orderDetailV4.order_id, isOnlineOrder)
                    }
                },
                onDismiss = {
                    operationViewModel.refundTypeDialogVisible.value = false
                }
            )
        }

        // The top bar renders from topBarState held on the operation view model.
        TopBar(operationViewModel.topBarState)

        if (operationViewModel.unsupportedRefundDialogVisible.value) {
            // Takes the first payment line whose channel is in the unsupported-refund list; a null
            // payment, a null list or no match all leave payInfo null.
            val payInfo = detailViewModel.fareModel.payment?.pay_amount_infos?.firstOrNull {
                PayChannelFormatter.unsupportedRefundChannels().contains(it.pay_channel)
            }
            // When payInfo is null, calling toString on the null channel produces the text "null",
            // and the sub-channel and form are passed as null.
            val channelName = PayChannelFormatter.formatPayChannel(
                payInfo?.pay_channel.toString(),
                payInfo?.pay_sub_channel,
                payInfo?.payment_form
            )
            // The channel name is formatted into the message, and dismissing the tip only clears
            // the flag.
            TipsDialog(
                { operationViewModel.unsupportedRefundDialogVisible.value = false },
                stringResource(R.string.payment_unsupport_refund, channelName)
            )
        }

        // A null bill list becomes empty. selectBillAction picks both the title and the send call:
        // EmailReceipt gives the email title and sendEmailReceipt, and every other action gives
        // the SMS title and sendSmsReceipt. onSelect hides the dialog before sending and indexes
        // the same billList captured at this composition.
        if (operationViewModel.selectBillDialogVisible.value) {
            val billList = detailViewModel.detailForDisplay.billList ?: emptyList()
            OrderSelectBillDialog(
                stringResource(
                    if (operationViewModel.selectBillAction == OrderSelectBillAction.EmailReceipt) {
                        R.string.cds_email_receipt
                    } else {
                        R.string.sms_sms_receipt
                    }
                ),
                billList,
                onSelect = { index ->
                    operationViewModel.selectBillDialogVisible.value = false
                    if (operationViewModel.selectBillAction == OrderSelectBillAction.EmailReceipt) {
                        operationViewModel.sendEmailReceipt(detailViewModel.detailForDisplay, billList[index])
                    } else {
                        operationViewModel.sendSmsReceipt(detailViewModel.detailForDisplay, billList[index])
                    }
                },
                onDismiss = {
                    operationViewModel.selectBillDialogVisible.value = false
                }
            )
        }

        if (operationViewModel.receiptResultVisible.value) {
            // Takes no arguments, so the result text it shows comes from state it reads itself.
            ReceiptResultDialog()
        }

        if (operationViewModel.phoneInputDialogVisible.value) {
            // Every keystroke is written to smsReceipt.phone_number, which is also the field's
            // value, so the typed number survives recomposition. Sending clears the previous
            // success and error messages first so an old result is not shown for the new request.
            // Dismissing replaces smsReceipt with a fresh model, discarding the typed number.
            PhoneInputDialog(
                phone = operationViewModel.smsReceipt.phone_number.value,
                maxLength = 15,
                onPhoneChange = {
                    operationViewModel.smsReceipt.phone_number.value = it
                },
                onSend = { phone ->
                    operationViewModel.phoneInputDialogVisible.value = false
                    operationViewModel.receiptSuccessMessage.value = null
                    operationViewModel.receiptErrorMessage.value = null
                    operationViewModel.sendSmsToPhone(phone)
                },
                onDismiss = {
                    operationViewModel.phoneInputDialogVisible.value = false
                    operationViewModel.updateSmsReceipt(OrderSendSmsReceiptModel())
                }
            )
        }

        if (operationViewModel.existingEmailDialogVisible.value) {
            val email = operationViewModel.emailInput.value.trim()
            AlreadyEmailDialog(
                email,
                onConfirm = {
                    operationViewModel.existingEmailDialogVisible.value = false
                    operationViewModel.receiptSuccessMessage.value = null
                    operationViewModel.receiptErrorMessage.value = null
                    operationViewModel.sendEmailToAddress(
                        email,
                        {
                            // The first callback resets the saved email form and empties the
                            // input.
                            operationViewModel.updateEmailReceipt(EmailReceiptForm())
                            operationViewModel.emailInput.value = ""
                        },
                        {
                            // The second callback reopens this dialog; emailInput was not cleared,
                            // so the same address is offered again.
                            operationViewModel.existingEmailDialogVisible.value = true
                        }
                    )
                },
                onChangeEmail = {
                    operationViewModel.existingEmailDialogVisible.value = false
                    operationViewModel.emailInput.value = ""
                    operationViewModel.emailInputDialogVisible.value = true
                },
                onDismiss = {
                    operationViewModel.existingEmailDialogVisible.value = false
                }
            )
        }

        if (operationViewModel.emailInputDialogVisible.value) {
            // Follows the same pattern as the existing-email dialog: sending hides the dialog and
            // clears both messages. The first callback resets the form and input, and the second
            // reopens the input dialog with the typed text kept. Dismissing clears the form and
            // the input.
            EmailInputDialog(
                email = operationViewModel.emailInput.value,
                shopEmail = ShopUtil.shopEmail,
                onEmailChange = {
                    operationViewModel.emailInput.value = it
                },
                onSend = { email ->
                    operationViewModel.emailInputDialogVisible.value = false
                    operationViewModel.receiptSuccessMessage.value = null
                    operationViewModel.receiptErrorMessage.value = null
                    operationViewModel.sendEmailToAddress(
                        email,
                        {
                            operationViewModel.updateEmailReceipt(EmailReceiptForm())
                            operationViewModel.emailInput.value = ""
                        },
                        {
                            operationViewModel.emailInputDialogVisible.value = true
                        }
                    )
                },
                onDismiss = {
                    operationViewModel.emailInputDialogVisible.value = false
                    operationViewModel.updateEmailReceipt(EmailReceiptForm())
                    operationViewModel.emailInput.value = ""
                }
            )
        }
    }
}

/**
 * Shows the order status, receivable total and order_by of detailForDisplay in a PermissionDialog,
 * with each column weighted 1f so the header and value rows line up in three equal columns.
 * Dismissing clears onlineRefundEnabled, which is the flag passed as isShow in this file.
 */
@Composable
fun CheckRefundDetailDialog(
    isShow: MutableState<Boolean>,
    viewModel: OrderOperationViewModel
) {
    // Returning before any composable call means nothing is drawn and no view model is looked up
    // while the flag is off.
    if (!isShow.value.isTrue()) {
        return
    }

    // Looked up from the local owner rather than passed in, so it is the same instance the caller
    // uses only when both sit under the same ViewModelStoreOwner.
    val detailViewModel = viewModel<OrderDetailViewModel>()
    val detailFloat = detailViewModel.detailForDisplay

    PermissionDialog(
        content = {
            Row(
                modifier = Modifier
                    .background(
                        AppColors.cardBackground,
                        RoundedCornerShape(4.dp)
                    )
                    .height(42.dp)
                    .fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    text = stringResource(R.string.table_meal_number),
                    modifier = Modifier
                        .padding(start = 16.dp)
                        .weight(1f),
                    style = AppTypography.body.copy(color = AppColors.textSecondary)
                )
                Text(
                    text = stringResource(id = CheckoutR.string.permission_amount),
                    modifier = Modifier
                        .padding(start = 16.dp)
                        .weight(1f),
                    style = AppTypography.body.copy(color = AppColors.textSecondary)
                )
                Text(
                    text = stringResource(id = CheckoutR.string.primission_order_by),
                    modifier = Modifier
                        .padding(start = 16.dp)
                        .weight(1f),
                    style = AppTypography.body.copy(color = AppColors.textSecondary)
                )
            }
            Row(
                modifier = Modifier.fillMaxWidth()
            ) {
                Text(
                    text = detailViewModel.orderStatusText.value,
                    modifier = Modifier
                        .padding(start = 16.dp)
                        .weight(1f),
                    style = AppTypography.body.copy(color = AppColors.textSecondary)
                )
                // receivable_total is passed straight to MoneyFormatter, so its unit is whatever
                // that formatter expects.
                Text(
                    text = MoneyFormatter.formatMoney(detailFloat.fare.receivable_total),
                    modifier = Modifier
                        .padding(start = 16.dp)
                        .weight(1f),
                    style = AppTypography.body.copy(color = AppColors.textSecondary)
                )
                // A missing order_by shows as empty text instead of failing.
                Text(
                    text = detailFloat.order_by ?: "",
                    modifier = Modifier
                        .padding(start = 16.dp)
                        .weight(1f),
                    style = AppTypography.body.copy(color = AppColors.textSecondary)
                )
            }
        },
        onDismiss = {
            viewModel.onlineRefundEnabled.value = false
        }
    )
}

/**
 * PIN-code dialog that gates a refund. Digits are kept in viewModel.logs: onInput appends,
 * onDelete removes, and confirm joins them with no separator into one code for
 * verifyRefundPermission. For example, digits 1, 2, 3, 4 are sent as "1234". Dismissing clears the
 * selected ids and hides the dialog through canRefund.
 */
@Composable
fun CheckRefundPermissionDialog(
    isShow: MutableState<Boolean>,
    amount: Long,
    viewModel: OrderOperationViewModel
) {
    if (!isShow.value.isTrue()) {
        return
    }

    val detailViewModel = viewModel<OrderDetailViewModel>()
    val detailFloat = detailViewModel.detailForDisplay

    // Captured here because verifyRefundPermission runs from the confirm lambda, outside
    // composition, where LocalContext cannot be read.
    val context = LocalContext.current

    PinCodeDialog(
        pinCodeModel = viewModel.logs,
        body = {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(
                        AppColors.cardBackground,
                        RoundedCornerShape(4.dp)
                    )
                    .padding(12.dp)
            ) {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween
                ) {
                    Text(
                        text = stringResource(id = R.string.primission_order_refund),
                        style = AppTypography.body.copy(color = AppColors.textPrimary)
                    )
                    // Tapping the amount sets onlineRefundEnabled, which composes
                    // CheckRefundDetailDialog on top of this dialog.
                    Text(
                        text = MoneyFormatter.formatMoney(amount),
                        modifier = Modifier
                            .clickWithEffect {
                                viewModel.onlineRefundEnabled.value = true
                            },
                        style = AppTypography.body.copy(color = AppColors.textHighlight)
                    )
                }

                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(top = 8.dp),
                    horizontalArrangement = Arrangement.SpaceBetween
                ) {
                    Text(
                        text = stringResource(id = R.string.permission_reason),
                        style = AppTypography.body.copy(color = AppColors.textPrimary)
                    )

                    // An index equal to the number of preset reasons selects the typed-in reason.
                    val refundReason = if (viewModel.getErrorCode().value != viewModel.refundReasons.size) {
                        // refundReasons holds string resource ids. A null code is also unequal to
                        // the size, so it falls back to index 0. With three presets, code 1 shows
                        // the second preset, code 3 shows cancelReason, and null shows the first
                        // preset.
                        stringResource(id = viewModel.refundReasons[viewModel.getErrorCode().value ?: 0])
                    } else {
                        viewModel.cancelReason
                    }

                    Text(
                        text = refundReason,
                        textAlign = TextAlign.Right,
                        style = AppTypography.body.copy(color = AppColors.textPrimary)
                    )
                }
            }
        },
        onInput = {
            viewModel.appendInput(it)
        },
        onConfirm = {
            viewModel.verifyRefundPermission(
                context,
                detailViewModel,
                detailFloat,
                viewModel.logs.joinToString(""),
                {
                    // The first callback clears the selection and hides the dialog through
                    // canRefund.
                    viewModel.clearSelectedIds()
                    viewModel.canRefund.value = false
                },
                {
                    // The second callback only clears the selection, so the dialog and its digits
                    // in logs stay up for another attempt.
                    viewModel.clearSelectedIds()
                }
            )
        },
        onDelete = {
            viewModel.deleteInput()
        },
        onDismiss = {
            viewModel.clearSelectedIds()
            viewModel.canRefund.value = false
        }
    )
}

/** The in-store detail drawer of the order history page, teleported through this manager. */
@Composable
fun TeleportManager.galneVelDetailView() {
    // Passes no onBack, so dismissing the drawer from this entry point only resets the detail
    // index.
    GalneVelDetailView(this)
}
