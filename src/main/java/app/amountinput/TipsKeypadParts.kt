/*
 * Draws the tips keypad's keys: a single full-height digit key, and a row of preset tip-rate
 * buttons. Each preset button works out its rate's share of the amount and passes it to
 * AmountInputViewModel.applyCalculatorValue.
 */
package app.amountinput

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import app.ui.button.CommonButton
import com.fensaren.module_common.ui.amount_input.AmountInputViewModel
import java.math.BigDecimal
import java.math.RoundingMode

/** A digit key of the tips keypad. */
@Composable
fun AmountKeyButton(
    modifier: Modifier = Modifier,
    text: String,
    onClick: () -> Unit,
) {
    // fillMaxHeight makes the key as tall as the row or cell it is placed in, so the caller's
    // modifier only has to set its width.
    CommonButton(
        modifier = modifier.fillMaxHeight(),
        text = text,
        onClick = onClick,
    )
}

/**
 * The preset tip rates (e.g. "15" for 15 %) as buttons; a tap keys that share of [amount] into
 * the tips input.
 */
@Composable
fun PresetTipsView(
    amount: Long,
    presetTips: List<String>,
    amountInputViewModel: AmountInputViewModel,
) {
    Row(
        modifier = Modifier.fillMaxWidth().height(60.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        // A rate whose text is not a number once trailing % signs are removed gets no button. "15"
        // and "15%" both give 15, and the label always ends with a single %.
        presetTips.forEach { rate ->
            val percent = rate.trimEnd('%').toBigDecimalOrNull() ?: return@forEach
            // Every button has weight 1f, so the buttons split the row evenly. The tip is amount ×
            // percent / 100, rounded half up to a whole unit: an amount of 1999 at rate 15 gives
            // 29985 / 100 = 299.85, which is keyed in as 300.
            CommonButton(
                modifier = Modifier.weight(1f).fillMaxHeight(),
                text = "${rate.trimEnd('%')}%",
                onClick = {
                    val tip = BigDecimal.valueOf(amount).multiply(percent)
                        .divide(BigDecimal(100), 0, RoundingMode.HALF_UP)
                        .toLong()
                    amountInputViewModel.applyCalculatorValue(tip)
                },
            )
        }
    }
}
