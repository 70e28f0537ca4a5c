package amountinput

import androidx.compose.runtime.Composable
import com.fensaren.module_common.ui.amount_input.AmountInputViewModel

/**
 * The customer display's amount input with the tip page's names: [inputed] is the starting
 * amount, [max] the upper bound, [maxLength] the largest amount the keypad takes.
 */
@Composable
fun Screen2AmountInputDialog(
    title: String,
    inputed: Long,
    max: Long,
    amountInput: AmountInputViewModel,
    maxLength: Long,
    onConfirm: (Long) -> Unit,
    onCancel: () -> Unit,
) = Screen2AmountInputDialog(
    title = title,
    defaultAmount = inputed,
    amountInputViewModel = amountInput,
    maxAmount = minOf(max, maxLength),
    onDoneClick = onConfirm,
    onDismiss = onCancel,
)
