package amountinput

import androidx.compose.runtime.Composable
import com.fensaren.module_common.calculator.model.CalculatorOutputModel
import com.fensaren.module_common.ui.amount_input.AmountInputViewModel
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.fensaren.module_common.ext.clickableNoIndication

/** The amount input with the done key reported as [onDoneClick]. */
@JvmName("amountInputViewDone")
@Composable
fun AmountInputView(amountInputViewModel: AmountInputViewModel, onDoneClick: (Long) -> Any?) =
    AmountInputView(amountInputViewModel = amountInputViewModel, onCheckoutClick = { onDoneClick(it) })

/** Clears the keyed value and goes back to amount mode. */
fun AmountInputViewModel.reset() = applyCalculatorValue(null)

/** The keyed amount in minor units. */
val CalculatorOutputModel.amount: Long get() = getAmount()

/** The special keys (clear, delete, done) of the amount keypad. */
val AmountInputViewModel.specialKeys: List<com.fensaren.module_common.calculator.model.CalculatorSpecialModel>
    get() = getSpecialKeys()

/** Whether the done key is enabled. */
val AmountInputViewModel.isEnabled: Boolean get() = isEnabled()

/** A key press of type [keyType] (1 digit, 2 special) with code [code]; done reports the amount. */
fun AmountInputViewModel.handleKeyPress(keyType: Int, code: Int, onCheckoutClick: (Long) -> Unit) =
    handleInput(inputType = keyType, code = code, onValue = onCheckoutClick)

/**
 * The digit keys of the amount keypad (rows of [amountInputViewModel]'s number pad): three quarters
 * of the row, measured before the special keys' column, which fills what is left.
 */
@Composable
fun androidx.compose.foundation.layout.RowScope.AmountInputDisplay(amountInputViewModel: AmountInputViewModel) {
    androidx.compose.foundation.layout.Column(
        modifier = androidx.compose.ui.Modifier.fillMaxWidth(0.75f).fillMaxHeight(),
        verticalArrangement = androidx.compose.foundation.layout.Arrangement.spacedBy(8.dp),
    ) {
        amountInputViewModel.getNumberPad().forEach { row ->
            androidx.compose.foundation.layout.Row(
                modifier = androidx.compose.ui.Modifier.fillMaxWidth().weight(1f),
                horizontalArrangement = androidx.compose.foundation.layout.Arrangement.spacedBy(8.dp),
            ) {
                row.forEach { key ->
                    androidx.compose.foundation.layout.Box(
                        modifier = androidx.compose.ui.Modifier
                            .weight(key.weight)
                            .fillMaxHeight()
                            .background(androidx.compose.ui.graphics.Color.White, androidx.compose.foundation.shape.RoundedCornerShape(8.dp))
                            .clickableNoIndication { amountInputViewModel.handleInput(inputType = 1, code = key.keyboardNumber, keyboardText = key.text) },
                        contentAlignment = androidx.compose.ui.Alignment.Center,
                    ) {
                        androidx.compose.material.Text(key.text, fontSize = 24.sp)
                    }
                }
            }
        }
    }
}

