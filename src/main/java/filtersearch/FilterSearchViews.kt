/*
 * Renders the count line under the history, third-party and transaction lists, and the order
 * summary of a delivery refund. FilterSearchResultCount and FilterSearchHeader only forward to
 * FilterSearchCount, so the three count lines look the same. FilterSearchView stacks two label and
 * value rows built from the order detail model.
 */
package filtersearch

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.common.util.MoneyFormatter
import com.fensaren.data.delivery.common.model.DeliveryOrderDetailModel
import com.fensaren.module_order_list.R
import theme.AppColors
import theme.AppTypography

/** The number of orders a history list shows, under the list. */
@Composable
fun FilterSearchCount(count: Int) {
    // The count fills the string resource's format argument. The line spans the full width, with
    // 12dp above and below, in secondary text colour.
    Text(
        text = stringResource(R.string.order_list_result_count, count),
        modifier = Modifier.fillMaxWidth().padding(vertical = 12.dp),
        style = AppTypography.bodySmall().copy(color = AppColors.secondaryText()),
    )
}

/** The number of orders the third-party history list shows. */
@Composable
fun FilterSearchResultCount(count: Int) {
    // Any change to FilterSearchCount also changes this line.
    FilterSearchCount(count = count)
}

/** The number of transactions the transaction list shows. */
@Composable
fun FilterSearchHeader(count: Int) {
    // Any change to FilterSearchCount also changes this line.
    FilterSearchCount(count = count)
}

/** The order a delivery refund is asked for: its number and total. */
@Composable
fun FilterSearchView(orderDetail: DeliveryOrderDetailModel) {
    // There are two rows with 8dp between them, first the order number and then the total.
    Column(modifier = Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        // SpaceBetween keeps the label at the left edge and the value at the right.
        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
            Text(text = stringResource(R.string.order_info_order_id), style = AppTypography.bodyMedium())
            // An empty platformOrderId falls back to orderId. For example, "" with orderId "A1"
            // shows "A1".
            Text(text = orderDetail.platformOrderId.ifEmpty { orderDetail.orderId }, style = AppTypography.bodyMedium())
        }
        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
            Text(text = stringResource(R.string.order_info_total), style = AppTypography.bodyMedium())
            // MoneyFormatter formats the fare's total price for display.
            Text(text = MoneyFormatter.formatMoney(orderDetail.fare.totalPrice), style = AppTypography.bodyMedium())
        }
    }
}
