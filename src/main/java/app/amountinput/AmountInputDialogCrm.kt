package app.amountinput

import androidx.compose.runtime.Composable

/**
 * [AmountInputDialog] with the gift card reload's names: [DEFAULT_AMOUNT] is the highest amount
 * that may be keyed in, [AMOUNT_OPTIONS] the quick amounts (major units), [STRING_HINT] the hint
 * shown while nothing is keyed; [FUNCTION_CONFIRM] gets the amount in minor units.
 */
@Composable
fun AmountInputDialog(
    isVisible: Boolean,
    NAME: String,
    DEFAULT_AMOUNT: Long,
    AMOUNT_OPTIONS: List<String>?,
    AUTO_FOCUS: Boolean,
    FUNCTION_CONFIRM: (Long) -> Unit,
    FUNCTION_DISMISS: () -> Unit,
    STRING_HINT: String?,
) = AmountInputDialog(
    isVisible = isVisible,
    title = NAME,
    maxAmount = DEFAULT_AMOUNT,
    suggestions = AMOUNT_OPTIONS,
    placeholder = STRING_HINT,
    onDoneClick = FUNCTION_CONFIRM,
    onDismiss = FUNCTION_DISMISS,
)
