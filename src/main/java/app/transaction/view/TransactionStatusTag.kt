/*
 * Draws a fixed-height tag for a transaction status string, with background colour and label both
 * chosen by matching that string. The two lookups follow the same list of known statuses. Unknown
 * statuses still render, using the default colour and the raw text.
 */
package app.transaction.view

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.fensaren.module_order_list.R
import theme.AppColors
import theme.AppShapes
import theme.AppTypography

@Composable
fun TransactionStatusTag(status: String) {
    // "captured" and any unrecognised status share the default tag colour.
    val color = when (status) {
        "sale" -> AppColors.saleColor()
        "auth" -> AppColors.authColor()
        "captured" -> AppColors.defaultTagColor()
        "settled" -> AppColors.settledColor()
        "voided" -> AppColors.voidedColor()
        "refunded" -> AppColors.refundedColor()
        else -> AppColors.defaultTagColor()
    }

    // An unknown status such as "pending" is shown as the raw string rather than a string
    // resource.
    val text = when (status) {
        "sale" -> stringResource(R.string.transaction_sale)
        "auth" -> stringResource(R.string.transaction_auth)
        "captured" -> stringResource(R.string.transaction_captured)
        "settled" -> stringResource(R.string.transaction_settled)
        "voided" -> stringResource(R.string.transaction_voided)
        "refunded" -> stringResource(R.string.transaction_refunded)
        else -> status
    }

    // Clipping comes before background, so the colour fills only the tag shape. The height is
    // fixed at 28dp and the text is centred.
    Box(
        modifier = Modifier
            .height(28.dp)
            .clip(AppShapes.tagShape())
            .background(color),
        contentAlignment = Alignment.Center
    ) {
        // White text is used over every status colour.
        Text(
            text = text,
            modifier = Modifier.padding(
                horizontal = 12.dp
            ),
            style = AppTypography.tagTextStyle().copy(
                color = Color.White
            )
        )
    }
}
