/*
 * Builds a refund-picker card from a modifier chain that depends on two flags, then shows two rows
 * of text: title beside bill number, and amount beside tips.
 */
package widget

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import theme.AppColors
import theme.AppShapes
import theme.AppTypography

/**
 * One bill of the bill refund picker: its title, number, paid amount and tips. A selected bill is
 * outlined; a bill that can't be refunded is faded and takes no taps.
 */
@Composable
fun RefundBillItem(
    title: String,
    billNum: String,
    refundAmount: String,
    tips: String,
    isSelect: Boolean,
    isEnable: Boolean,
    onClick: () -> Unit,
) {
    // clip comes before background, so the fill follows the rounded shape. An unselected card's
    // border uses the surface colour, the same as its fill, so it does not show. The alpha fades
    // everything drawn after it, text included.
    var modifier = Modifier
        .fillMaxWidth()
        .clip(AppShapes.medium())
        .background(AppColors.surface())
        .border(if (isSelect) 2.dp else 0.dp, if (isSelect) AppColors.primary() else AppColors.surface(), AppShapes.medium())
        .alpha(if (isEnable) 1f else 0.5f)
    // clickable is added only when the card is enabled and before the padding, so the whole card
    // is the tap area.
    if (isEnable) modifier = modifier.clickable(onClick = onClick)
    // This padding comes after clickable, so it insets the text without shrinking the tap area.
    Column(modifier = modifier.padding(20.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        // SpaceBetween puts the left text at the start and the right text at the end of each row.
        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
            Text(text = title, style = AppTypography.bodyMedium())
            Text(text = billNum, style = AppTypography.bodySmall())
        }
        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
            Text(text = refundAmount, style = AppTypography.bodySmall())
            Text(text = tips, style = AppTypography.bodySmall())
        }
    }
}
