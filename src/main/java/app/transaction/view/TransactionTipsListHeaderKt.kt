/*
 * Draws the fixed column header for the transaction tips list as a 48dp-tall row on the theme
 * background, with white label-style text. Horizontal scrolling is driven by the ScrollState the
 * caller passes in, so any other row given the same state scrolls in step with this header.
 */
package app.transaction.view

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.background
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.fensaren.module_order_list.R
import app.theme.AppColors
import app.theme.AppTypography

@Composable
fun TransactionTipsListHeader(scrollState: ScrollState) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(48.dp)
            .background(AppColors.backgroundColor())
            .horizontalScroll(scrollState),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Six labels in display order: a literal "#" for the index column, then five localized
        // titles. Each label's position in this list decides which branch below styles it.
        val list = listOf(
            "#", stringResource(R.string.bill_number_bill_no),
            stringResource(R.string.payment_card_types),
            stringResource(R.string.bill_checkout),
            stringResource(R.string.tips_xiaofei),
            stringResource(R.string.common_total)
        )
        list.forEachIndexed { index, it ->
            // The first column is a fixed-width index, the rest share the remaining width
            if (index == 0) {
                // Index 0 only: the label is centered in a 48dp-wide box.
                Text(
                    it, modifier = Modifier.width(48.dp),
                    color = Color.White,
                    textAlign = TextAlign.Center,
                    style = AppTypography.labelStyle()
                )
            } else {
                // Indices 1 to 5: the labels are start-aligned, and each gets the same weight of
                // 1f.
                Text(
                    it, modifier = Modifier.weight(1f),
                    color = Color.White,
                    textAlign = TextAlign.Start,
                    style = AppTypography.labelStyle()
                )
            }
        }

    }
}
