package app.amountinput

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import app.common.util.MoneyFormatter
import com.fensaren.module_common.calculator.model.CalculatorOutputModel
import com.fensaren.module_common.ext.clickableNoIndication
import com.fensaren.module_common.ui.amount_input.AmountInputViewModel

/** The amount keypad (digits and the done key) of [viewModel]; done calls [onDoneClick]. */
@Composable
fun AmountKeyboard(viewModel: AmountInputViewModel, onDoneClick: (Long) -> Unit) =
    amountinput.AmountInputView(viewModel, onDoneClick)

/**
 * Quick amounts ([values], in major units like "10") above the keypad; a tap keys the amount into
 * [viewModel]. The one equal to [selected] (minor units) is highlighted.
 */
@Composable
fun QuickAmounts(selected: Long, values: List<String>, viewModel: AmountInputViewModel) {
    val factor = MoneyFormatter.moneyFactorBigDecimal()
    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        values.forEach { text ->
            val amount = text.toBigDecimalOrNull()?.multiply(factor)?.toLong() ?: return@forEach
            val shape = RoundedCornerShape(8.dp)
            Text(
                text = MoneyFormatter.formatMoney(amount),
                textAlign = TextAlign.Center,
                modifier = Modifier
                    .weight(1f)
                    .background(Color.White, shape)
                    .border(2.dp, if (amount == selected) Color(0xFF2F6BFF) else Color(0xFFE0E0E0), shape)
                    .clickableNoIndication { viewModel.applyCalculatorValue(amount) }
                    .padding(vertical = 12.dp),
            )
        }
    }
}

/** The output being keyed (amount or percentage). */
val AmountInputViewModel.activeOutput: CalculatorOutputModel get() = getActiveOutput()

/** Clears the keyed value and goes back to amount mode. */
fun AmountInputViewModel.resetInput() = applyCalculatorValue(null)

/** The zero amount text ("0.00", or "0" when not [solid]) shown while nothing is keyed. */
fun MoneyFormatter.formatMoney(solid: Boolean): String = formatZero(solid)
