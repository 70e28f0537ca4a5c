/*
 * Shows five label and value rows of an OrderDetailModel in a common dialog that has only a close
 * icon and no buttons. A MutableState flag controls visibility: the caller sets it to open the
 * dialog, and dismissing sets it back to false, which removes the dialog on the next
 * recomposition.
 */
package orderinfo

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.common.util.MoneyFormatter
import com.fensaren.data.order.model.detail_v2.OrderDetailModel
import com.fensaren.module_common.ui.view.NewButtonArrangement
import com.fensaren.module_common.ui.view.NewCommonDialog
import com.fensaren.module_order_list.R

/**
 * The order information of the detail page (id, type, status, who ordered, total) while [visible]
 * is set; closing clears it.
 */
@Composable
fun OrderInfoDialog(visible: MutableState<Boolean>, orderInfo: OrderDetailModel) {
    // Returning here composes nothing, so the dialog leaves the composition whenever the flag is
    // false. That is why show is passed as a constant true.
    if (!visible.value) return
    NewCommonDialog(
        show = true,
        title = stringResource(R.string.order_info),
        arrangement = NewButtonArrangement.None,
        showCloseIcon = true,
        onDismissRequest = { visible.value = false },
        content = {
            Column(modifier = Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(12.dp)) {
                // The status and order_by values fall back to an empty string, so a missing value
                // shows its label next to a blank.
                listOf(
                    stringResource(R.string.order_info_order_id) to orderInfo.orderId,
                    stringResource(R.string.order_info_order_type) to orderInfo.orderType,
                    stringResource(R.string.order_info_status) to orderInfo.status.orEmpty(),
                    stringResource(R.string.order_info_order_by) to (orderInfo.order_by ?: ""),
                    stringResource(R.string.order_info_total) to MoneyFormatter.formatMoney(orderInfo.fare.receivable_total),
                ).forEach { (label, value) ->
                    Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
                        // With SpaceBetween, each label sits at the left edge and its value at the
                        // right edge.
                        Text(text = label)
                        Text(text = value)
                    }
                }
            }
        },
    )
}
