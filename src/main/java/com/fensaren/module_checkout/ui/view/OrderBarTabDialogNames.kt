package com.fensaren.module_checkout.ui.view

import androidx.compose.runtime.Composable
import com.fensaren.module_checkout.model.PaymentSuccessDialogTipsModel
import com.fensaren.module_checkout.view_model.BillViewModel
import com.fensaren.module_checkout.view_model.CalculatorViewModel

/*
 * The payment dialogs under the argument names the order pages' bar tab dialogs (module_order
 * BarTabDialogView) use. Written for the ordering area; each one shows the dialog of this package.
 */

/** The bill keypad as the bar tab's pre-auth amount input: [saveDraft] gets the amount entered. */
@Composable
fun calculatorInputView(
    billViewModel: BillViewModel,
    viewModel: CalculatorViewModel,
    actionsEnabled: Boolean,
    saveDraft: (String) -> Unit,
) = CalculatorView(billViewModel, viewModel, longClickedCallback = saveDraft)

/** Waiting for the card on the terminal; [onDismiss] closes it. */
@Composable
fun AwaitingPreAuthDialog(onDismiss: () -> Unit, unit: Unit = Unit) = AwaitingPreAuthDialog(onClose = onDismiss)

/** The terminal gave no answer: No ([onCancel]) or Yes, the payment was completed ([onComplete]). */
@Composable
fun AwaitingPaymentRetryPayDialog(onCancel: () -> Unit, onComplete: () -> Unit) =
    AwaitingPaymentRetryPayDialog(onDismiss = onCancel, onConfirm = onComplete)

/** The payment could not be verified ([cashier]: the reason shown): query it ([completePayment]) or cancel. */
@Composable
fun AwaitPaymentFailureDialog(
    cashier: String,
    onCancel: () -> Unit,
    completePayment: () -> Unit,
    onDismiss: () -> Unit,
) = AwaitPaymentFailureDialog(
    failureText = cashier,
    showRetry = true,
    onConfirm = completePayment,
    onCancel = onCancel,
    onDismiss = onDismiss,
)

/** The terminal's payment was verified: the amount ([title] its label) and the card; [onDismiss] confirms. */
@Composable
fun AwaitPaymentConfirmDialog(
    title: String,
    paymentStatus: PaymentSuccessDialogTipsModel,
    onDismiss: () -> Unit,
) = AwaitPaymentConfirmDialog(amountTitle = title, model = paymentStatus, onConfirm = onDismiss)
