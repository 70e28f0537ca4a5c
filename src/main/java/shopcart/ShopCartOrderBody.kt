/*
 * Lays out the head of the cart as a padded column: a header row, an optional diners counter, the
 * order-type slot, an optional note caption, the customer prompt and an optional error line. It
 * holds no state of its own. Every count, table and flag comes in as a parameter, and every tap
 * leaves through a callback, so nothing changes until the caller recomposes it with new values.
 */
package shopcart

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import app.customer.state.CustomerScreenState
import app.order.label.orderTypeLabel
import com.fensaren.module_common.ext.clickableNoIndication
import com.fensaren.module_order.R
import theme.AppColors
import theme.AppShapes
import theme.AppTypography

/**
 * The head of the new order's cart: the order type and its table (tap: pick an empty table,
 * refresh the tables), the table picked, the diners (minus / plus, shown when the shop asks for
 * them), the customer prompt, the order-number and table actions, the "more" menu slot and the
 * order-type picker slot, and the error of the last action.
 */
@Composable
fun ShopCartOrderBody(
    orderType: String,
    orderPrintActionModel: CustomerScreenState,
    quantity: Int?,
    tableNum: String,
    errorMsg: String,
    showMergeTitle: Boolean,
    showNote: Boolean,
    showBonus: Boolean,
    showNumberOfCustomer: Boolean,
    showOrderNum: Boolean,
    openChooseEmptyTable: () -> Unit,
    selectedTable: String,
    onRefreshTable: () -> Unit,
    showPickCustomerDialog: @Composable () -> Unit,
    onQuantityChange: (Int) -> Unit,
    onNumOfPeopleChange: (Int) -> Unit,
    onCreateNewOrderClick: () -> Unit,
    onOrderNumOpenDialog: () -> Unit,
    onTableInfoEditorClick: () -> Unit,
    tableNoTempLabelSlot: @Composable () -> Unit,
    orderTypeSlot: (@Composable () -> Unit)?,
) {
    // The 8dp spacing goes only between children that are actually emitted, so hidden sections
    // leave no gaps.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(AppColors.background())
            .padding(horizontal = 20.dp, vertical = 10.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            // The picked table wins over the order's own table number; tableNum shows only while
            // selectedTable is empty, e.g. selectedTable "" with tableNum "A3" gives "A3".
            val table = selectedTable.ifEmpty { tableNum }
            // The table is appended after " · " only when showMergeTitle is set and some table is
            // known; otherwise the title is the order-type label alone. Tapping the whole one-line
            // title opens the empty-table picker.
            Text(
                text = if (showMergeTitle && table.isNotEmpty()) "${orderTypeLabel(orderType)} · $table" else orderTypeLabel(orderType),
                modifier = Modifier.weight(1f).clickableNoIndication { openChooseEmptyTable() },
                style = AppTypography.title().copy(color = AppColors.textPrimary()),
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            // The choose-table link appears only for the "in-store" order type and only while
            // showBonus is false; its tap goes to onRefreshTable, not to the picker the title
            // opens.
            if (orderType == "in-store" && !showBonus) {
                Text(
                    text = stringResource(R.string.order_choose_table),
                    modifier = Modifier.padding(horizontal = 8.dp).clickableNoIndication { onRefreshTable() },
                    style = AppTypography.body().copy(color = AppColors.primary()),
                )
            }
            if (showOrderNum) {
                Text(
                    text = stringResource(R.string.table_meal_number),
                    modifier = Modifier.padding(horizontal = 8.dp).clickableNoIndication { onOrderNumOpenDialog() },
                    style = AppTypography.body().copy(color = AppColors.primary()),
                )
            }
            // The "more" dots are always shown and call onTableInfoEditorClick.
            Text(
                text = "···",
                modifier = Modifier.padding(start = 8.dp).clickableNoIndication { onTableInfoEditorClick() },
                style = AppTypography.title().copy(color = AppColors.textPrimary()),
            )
            tableNoTempLabelSlot()
        }
        if (showNumberOfCustomer) {
            // No count yet (null) is shown and counted as 0.
            val diners = quantity ?: 0
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(
                    text = stringResource(R.string.new_print_guests),
                    modifier = Modifier.weight(1f),
                    style = AppTypography.body().copy(color = AppColors.textSecondary()),
                )
                // Minus is disabled at 1 or below, so a tap never sends a count under 1; at 3 it
                // sends 2 to both onQuantityChange and onNumOfPeopleChange.
                CountButton("−", enabled = diners > 1) {
                    onQuantityChange(diners - 1)
                    onNumOfPeopleChange(diners - 1)
                }
                Text(
                    text = diners.toString(),
                    modifier = Modifier.width(40.dp),
                    style = AppTypography.title().copy(color = AppColors.textPrimary()),
                )
                // Plus is always enabled and reports only to onQuantityChange, e.g. 0 becomes 1.
                CountButton("+", enabled = true) { onQuantityChange(diners + 1) } // from no count (null) too
            }
        }
        orderTypeSlot?.invoke()
        if (showNote) {
            Text(
                text = stringResource(R.string.common_remark),
                style = AppTypography.body().copy(color = AppColors.textSecondary()),
            )
        }
        // The customer prompt is composed on every pass; whether it shows anything is up to the
        // composable passed in.
        showPickCustomerDialog()
        // The last action's error appears only while errorMsg is non-empty.
        if (errorMsg.isNotEmpty()) {
            Text(text = errorMsg, style = AppTypography.body().copy(color = AppColors.error()))
        }
    }
}

@Composable
private fun CountButton(text: String, enabled: Boolean, onClick: () -> Unit) {
    // The 32dp square uses the primary colour when enabled and the divider colour when not, with
    // the text in the background colour on top.
    Text(
        text = text,
        modifier = Modifier
            .size(32.dp)
            .background(if (enabled) AppColors.primary() else AppColors.divider(), AppShapes.small())
            .clickableNoIndication(enabled = enabled) { onClick() },
        style = AppTypography.title().copy(color = AppColors.background()),
    )
    // The spacer is emitted into the caller's Row, so each button is followed by a 4dp gap.
    Spacer(Modifier.width(4.dp))
}
