package emptystate

import androidx.compose.runtime.Composable
import app.orderlist.ui.OrderListEmptyView
import com.fensaren.module_common.R

/**
 * The order lists' empty state (OrderListEmptyView.EmptyContent) under the names its callers use
 * for the message resource: textRes, msg or emptyMsg.
 */
@Composable
fun EmptyContent(
    textRes: Int? = null,
    msg: Int? = null,
    emptyMsg: Int? = null,
    iconRes: Int = R.drawable.ic_empty_list,
) {
    OrderListEmptyView.EmptyContent(
        iconRes = iconRes,
        textRes = textRes ?: msg ?: emptyMsg ?: R.string.common_no_data_yet,
    )
}
