/*
 * Builds a row of tap-to-enter cash amounts. Banknote strings are scaled into payable's money
 * units, kept when they cover the payable, de-duplicated and sorted. They are then placed after
 * the exact amount, with at most five buttons in all. A tap sends the chosen amount to the amount
 * input view model.
 */
package keyboard

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import app.common.util.MoneyFormatter
import com.fensaren.module_common.ext.clickableNoIndication
import com.fensaren.module_common.ui.amount_input.AmountInputViewModel
import java.math.BigDecimal

/**
 * Quick cash amounts for the cashier: the exact amount [payable] and the shop's banknotes
 * ([currencies], in major units, e.g. "20") at or above it; a tap keys the amount in
 * [amountInputViewModel].
 */
@Composable
fun CurrencySelector(payable: Long, currencies: List<String>, amountInputViewModel: AmountInputViewModel) {
    // This factor converts major units into payable's units. For example, with a factor of 100,
    // "20" becomes 2000.
    val factor = MoneyFormatter.moneyFactorBigDecimal()
    // Entries that are not numbers are dropped. toLong drops any fraction left after scaling.
    // Notes below payable are filtered out.
    val notes = currencies.mapNotNull { it.toBigDecimalOrNull()?.multiply(factor)?.toLong() }
        .filter { it >= payable }
        .distinct()
        .sorted()
    // The exact amount always comes first. For example, payable 1500 with notes "10", "20", "50"
    // and "20" at a factor of 100 gives 1500, 2000 and 5000. A note equal to payable collapses
    // into one button.
    val options = (listOf(payable) + notes).distinct().take(5)
    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        // Each button takes an equal share of the width.
        options.forEach { amount ->
            Text(
                text = MoneyFormatter.formatMoney(amount),
                color = Color.White,
                modifier = Modifier
                    .weight(1f)
                    .background(Color(0xFF3A3A3C), RoundedCornerShape(8.dp))
                    .clickableNoIndication { amountInputViewModel.applyCalculatorValue(amount) }
                    .padding(vertical = 12.dp, horizontal = 8.dp),
            )
        }
    }
}
