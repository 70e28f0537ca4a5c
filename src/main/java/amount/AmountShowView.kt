package amount

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

/** An amount with its title (app.transaction.view.AmountShowView) as the tips entry dialog calls it. */
@Composable
fun AmountShowView(
    modifier: Modifier,
    title: String,
    amount: Long?,
) {
    app.transaction.view.AmountShowView(modifier = modifier, amountTitle = title, amount = amount)
}
