package app.amountinput

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import app.common.util.MoneyFormatter
import app.ui.button.CommonButton
import com.fensaren.module_common.ui.amount_input.AmountInputViewModel

/**
 * The parts of the amount keyboard the tips dialog lays out one by one: the quick amounts row and
 * the keypad. (The function AmountKeyboard of this package draws the keypad alone.)
 */
object AmountKeyboard {

    /**
     * Quick amounts: the shop's currency denominations ([currencyList], in major units, e.g. "5",
     * "10") as buttons; a tap keys that amount into [initialState]. Shown next to the
     * [amount] being tipped on, which is what they are picked against.
     */
    @Composable
    fun QuickAmounts(amount: Long, currencyList: List<String>, initialState: AmountInputViewModel) {
        val values = currencyList.mapNotNull { text ->
            text.toBigDecimalOrNull()?.let { text to MoneyFormatter.toCents(text, MoneyFormatter.moneyFactor()) }
        }
        if (values.isEmpty() || amount < 0) return
        Row(
            modifier = Modifier.fillMaxWidth().height(60.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            values.forEach { (text, value) ->
                CommonButton(
                    modifier = Modifier.weight(1f).fillMaxHeight(),
                    text = text,
                    onClick = { initialState.applyCalculatorValue(value) },
                )
            }
        }
    }

    /** The digits, clear/delete and done keys; done gives the entered amount to [onDoneClick]. */
    @Composable
    fun Keypad(initialState: AmountInputViewModel, onDoneClick: (Long) -> Unit) {
        amountinput.AmountInputView(initialState, onDoneClick)
    }
}
