/*
 * Shows an order's cancellation details as a panel, or nothing at all when no cancel info is
 * given. A section title sits above an inner column of four label and value rows built with
 * billRow: total amount, server, reason and cancel time. Both columns space their children 12dp
 * apart and align them to the start edge.
 */
package app.order.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.order.format.formatPrice
import app.util.DateFormatter
import com.fensaren.module_common.ext.capitalizeWords
import com.fensaren.module_delivery.common.model.OrderCancelInfoVO
import com.fensaren.module_delivery.common.ui.order_detail.CommonOrderPanelTitle
import com.fensaren.module_order_list.R

@Composable
fun CancelInfoView(cancelInfo: OrderCancelInfoVO?) {
    // A null cancelInfo returns before any layout is emitted, so the panel leaves no space behind.
    if (cancelInfo == null) return
    Column(
        verticalArrangement = Arrangement.spacedBy(12.dp),
        horizontalAlignment = Alignment.Start
    ) {
        CommonOrderPanelTitle(
            stringResource(R.string.cancel_info)
        )
        Column(
            verticalArrangement = Arrangement.spacedBy(12.dp),
            horizontalAlignment = Alignment.Start
        ) {
            billRow(
                stringResource(R.string.total_amount),
                formatPrice(cancelInfo.totalAmount)
            )
            billRow(
                stringResource(R.string.server),
                cancelInfo.server
            )
            billRow(
                capitalizeWords(stringResource(R.string.order_cancel_reason)),
                cancelInfo.reason.toString().let { if (it.isEmpty()) "-" else it }
            )
            billRow(
                capitalizeWords(stringResource(R.string.delivery_detail_cancel_time)),
                cancelInfo.cancelTime?.let { DateFormatter.formatDate(it, "yyyy-MM-dd HH:mm") }
            )
        }
    }
}
