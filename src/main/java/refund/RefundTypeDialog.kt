/*
 * Shows a choice of refund type in a common dialog that has no standard buttons. It is left
 * through the close icon, an outside dismissal, or one of the two full-width choices. Because show
 * is always true, the caller controls whether it appears by composing it or not.
 */
package refund

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.ui.button.CommonButton
import com.fensaren.module_common.ui.view.NewButtonArrangement
import com.fensaren.module_common.ui.view.NewCommonDialog
import com.fensaren.module_order_list.R

/** Asks how an order is refunded: bill by bill or as a whole. Each choice closes the dialog. */
@Composable
fun RefundTypeDialog(
    onRefundBills: () -> Unit,
    onRefundOrder: () -> Unit,
    onDismiss: () -> Unit,
) {
    // Showing is fixed on, so the dialog goes away only when the caller stops composing it.
    NewCommonDialog(
        show = true,
        title = stringResource(R.string.bill_number_refund),
        arrangement = NewButtonArrangement.None,
        showCloseIcon = true,
        onDismissRequest = onDismiss,
        content = {
            Column(modifier = Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(20.dp)) {
                // onDismiss runs first, so the caller clears its visibility state before the
                // refund flow starts. The second button follows the same order.
                CommonButton(
                    modifier = Modifier.fillMaxWidth().height(60.dp),
                    text = stringResource(R.string.refund_type_by_bills),
                    onClick = {
                        onDismiss()
                        onRefundBills()
                    },
                )
                CommonButton(
                    modifier = Modifier.fillMaxWidth().height(60.dp),
                    text = stringResource(R.string.refund_type_whole_order),
                    onClick = {
                        onDismiss()
                        onRefundOrder()
                    },
                )
            }
        },
    )
}
