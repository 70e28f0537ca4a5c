/*
 * Lays out the amount entry area as one 276dp-tall row, with the amount display first and the
 * special key column after it, both reading from the same view model.
 */
package amountinput

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.fensaren.module_common.ui.amount_input.AmountInputViewModel

@Composable
fun AmountInputView(
    amountInputViewModel: AmountInputViewModel,
    onCheckoutClick: (Long) -> Unit
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(276.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        // Only the special key column receives onCheckoutClick; the display gets the view model
        // alone.
        AmountInputDisplay(amountInputViewModel)
        AmountInputSpecialView(amountInputViewModel, onCheckoutClick)
    }
}
