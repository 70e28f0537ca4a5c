/*
 * Draws the order detail header as three stacked parts. The first row holds back, the table name,
 * an optional guest count button and the caller's moreMenu slot. Below it is one info line,
 * followed by an optional action row. Every callback defaults to a no-op, so a caller passes only
 * the clicks it handles. The action row offers print, transfer table, remark and urge, each shown
 * under its own condition.
 */
package header

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.fensaren.module_order.R
import theme.AppColors
import theme.AppTypography

/**
 * The order detail's top bar: back, the table (or bar tab), diners, bill number, staff and time,
 * and the order actions (print, transfer table, diners, remark, urge, more) when [showActions].
 */
@Composable
fun OrderDetailTopBar(
    tableName: String,
    headerInfo: Any?,
    guestCount: Int?,
    orderNo: String?,
    staffName: String,
    orderTime: String,
    isTableOrder: Boolean,
    isBarTabOrder: Boolean,
    isGiftCardOrder: Boolean = false,
    showActions: Boolean = true,
    isSeatMode: Boolean = false,
    isUrge: Boolean = false,
    onBackClick: () -> Unit = {},
    onPrintClick: () -> Unit = {},
    onTransferTableClick: () -> Unit = {},
    onGuestCountClick: () -> Unit = {},
    onRemarkClick: () -> Unit = {},
    onUrgeClick: () -> Unit = {},
    moreMenu: @Composable () -> Unit = {},
) {
    // The whole bar is padded 12dp left and right and 8dp top and bottom.
    Column(modifier = Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 8.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            TextButton(onClick = onBackClick) { Text("<") }
            Text(text = tableName, style = AppTypography.title().copy(color = AppColors.primaryText()))
            // The guest count button appears only for table orders with a known count. A null
            // count hides it even on a table order.
            if (isTableOrder && guestCount != null) {
                TextButton(onClick = onGuestCountClick) { Text(guestCount.toString()) }
            }
            moreMenu()
        }
        // Null or empty parts are left out rather than showing gaps. For example, orderNo null,
        // staffName "Cashier" and orderTime "12:30" give "Cashier  12:30". All three empty gives
        // an empty line.
        Text(
            text = listOfNotNull(orderNo?.takeIf { it.isNotEmpty() }, staffName.takeIf { it.isNotEmpty() }, orderTime.takeIf { it.isNotEmpty() })
                .joinToString("  "),
            style = AppTypography.body().copy(color = AppColors.secondaryText()),
        )
        // A gift card order never gets the action row, even when showActions is true.
        if (showActions && !isGiftCardOrder) {
            Row(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                TextButton(onClick = onPrintClick) { Text(stringResource(R.string.common_print)) }
                // Transfer table appears only for table orders that are not bar tabs.
                if (isTableOrder && !isBarTabOrder) {
                    TextButton(onClick = onTransferTableClick) { Text(stringResource(R.string.order_transfer_table)) }
                }
                TextButton(onClick = onRemarkClick) { Text(stringResource(R.string.order_remark)) }
                // The urge button is hidden while isUrge is true.
                if (!isUrge) {
                    TextButton(onClick = onUrgeClick) { Text(stringResource(R.string.urge)) }
                }
            }
        }
    }
}
