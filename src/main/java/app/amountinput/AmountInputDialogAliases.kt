package app.amountinput

import androidx.compose.runtime.Composable

/**
 * The amount input with the tip dialog's names: [inputTitle], the starting amount
 * [defaultNumber], the upper bound [max], quick amounts, [paidAmount] (the bill the tip is for);
 * [onCustom] gets the keyed amount, [onError] runs when the input is left without one.
 */
@Composable
fun AmountInputDialog(
    inputTitle: String,
    defaultNumber: Long,
    max: Long,
    quickAmounts: List<String>,
    paidAmount: Long,
    onCustom: (Long) -> Unit,
    onError: () -> Unit,
) = AmountInputDialog(
    isVisible = true,
    title = inputTitle,
    initialValue = defaultNumber,
    maxAmount = max,
    suggestions = quickAmounts,
    onDoneClick = onCustom,
    onDismiss = onError,
)

/**
 * The amount input with the checkout tips dialog's names: [amount] to start with, [rate] the
 * upper bound, quick amounts [amountList], the bill's [payable]; [onValueChange] gets the keyed
 * amount.
 */
@JvmName("amountInputDialogTips")
@Composable
fun AmountInputDialog(
    title: String,
    amount: Long,
    rate: Long,
    amountList: List<String>,
    payable: Long,
    onValueChange: (Long) -> Any?,
    onDismiss: () -> Unit,
) = AmountInputDialog(
    isVisible = true,
    title = title,
    initialValue = amount,
    maxAmount = rate,
    suggestions = amountList,
    selectedAmount = amount,
    onDoneClick = { onValueChange(it) },
    onDismiss = onDismiss,
)
