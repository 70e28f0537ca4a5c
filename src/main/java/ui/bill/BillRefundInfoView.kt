/*
 * Shows an order's refund details as a titled column of label/value rows, or nothing at all when
 * no refund info is given. Each row goes through CommonBillDetailRow, which shows "-" when a value
 * is null. Three known reason codes map to localized strings, and any other reason is shown as it
 * arrives. The refund time is formatted as "yyyy-MM-dd HH:mm" only when it is present.
 */
package ui.bill

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import app.order.format.formatPrice
import app.util.DateFormatter

import com.fensaren.module_common.ext.capitalizeWords
import com.fensaren.module_delivery.common.model.OrderRefundInfoVO

@Composable
fun BillRefundInfoView(
    refundInfo: OrderRefundInfoVO?,
) {
    // Returning early on null means not even the title is emitted, so the panel disappears rather
    // than showing empty rows.
    refundInfo ?: return
    // Rows appear top to bottom in call order, 12dp apart.
    Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
        // title
        CommonBillPanelTitle(
            title = stringResource(com.fensaren.module_order_list.R.string.refund_info),
        )
        // content
        // server
        CommonBillDetailRow(
            label = stringResource(com.fensaren.module_order_list.R.string.server),
            value = refundInfo.server
        )
        // refund amount
        CommonBillDetailRow(
            label = stringResource(com.fensaren.module_order_list.R.string.print_refund_amount),
            value = refundInfo.amount.formatPrice()
        )
        // reason
        val reason = when (refundInfo.reason) {
            "order_wrong" -> stringResource(com.fensaren.module_order_list.R.string.order_refund_order_wrong)
            "service_time_too_long" -> stringResource(com.fensaren.module_order_list.R.string.order_refund_serving_too_long)
            "do_not_wanna_eat" -> stringResource(com.fensaren.module_order_list.R.string.order_refund_dont_wanna_eat)
            else -> refundInfo.reason
        }
        // Only this label goes through capitalizeWords; the other labels are shown as the resource
        // returns them.
        CommonBillDetailRow(
            label = stringResource(com.fensaren.module_order_list.R.string.order_refund_reason).capitalizeWords(),
            value = reason
        )
        // refund time
        CommonBillDetailRow(
            label = stringResource(com.fensaren.module_order_list.R.string.bill_number_refund_time),
            value = refundInfo.time?.let { DateFormatter.format(it, "yyyy-MM-dd HH:mm") }
        )
    }
}
